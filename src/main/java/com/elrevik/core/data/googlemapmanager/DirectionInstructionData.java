package com.elrevik.core.data.googlemapmanager;

/**
 * One step of a route as the routing list shows it.
 */
public class DirectionInstructionData {
	public String instruction;
	public String distance;
	public String duration;
}
