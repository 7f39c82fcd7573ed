/*
 * Holds the parsed data for one directions route: the path points, total distance and duration,
 * and per-step instruction text, distance and duration in parallel lists that share one index. A
 * caller fills the public fields directly and reads steps back through the indexed getters.
 */
package com.elrevik.core.data.googlemapmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectionsData{

	/**
	 * Each map is one path point; the overlay code reads its "lat" and "lng" entries as decimal
	 * strings.
	 */
	public List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
	public List<String> html_instructions = new ArrayList<String>();
	public String distance = new String();
	public String duration = new String();
	public List<String> instruction_distance = new ArrayList<String>();
	public List<String> instruction_duration = new ArrayList<String>();
	/**
	 * Counter that callers bump with addCount; nothing else in this class changes it.
	 */
	public int count =0;
	
	public void addCount(){
		count++;
	}
	public int getCount(){
		return count;
	}
	/**
	 * An index outside the list throws IndexOutOfBoundsException; the distance and duration
	 * getters behave the same way.
	 */
	public String getInstruction(int i){
		return html_instructions.get(i);
	}
	public String getInstructionDistance(int i){
		return instruction_distance.get(i);
	}
	public String getInstructionDuration(int i){
		return instruction_duration.get(i);
	}
}
