/*
 * Callback base whose empty response and reset methods subclasses override.
 */
package com.elrevik.ui;

public class SliderListener {
	public void onResponse(Boolean isComplete)
	{
		
	}
	public void onReset()
	{
		
	}
}
