/*
 * Static geometry helpers for two-point touch input: the distance between points, the angle of a
 * point around a center in degrees, the change in that angle from a start point to an end point,
 * and the scale given by the ratio of their distances from the center.
 */
package com.seltara.sections.journal.photo.util;

public class MathUtil {
	public static float getTwoPointsDistance(float startX, float startY, float endX, float endY) {
		// For example, (0,0) to (3,4) gives sqrt(9+16) = 5.
		float halfBtmHeight = (float) Math.sqrt(Math.pow((endX - startX), 2) + Math.pow((endY - startY), 2));
		
		return halfBtmHeight;
	}
	
	public static float getOffsetDegree(float offsetX, float offsetY, float startX, float startY) {
		float startOffsetX = startX - offsetX;
		float startOffsetY = startY - offsetY;
	    // atan2 takes y first and returns degrees in the range -180 to 180. With screen y pointing
	    // down, positive angles turn clockwise on screen.
	    double degree1 = Math.toDegrees(Math.atan2(startOffsetY, startOffsetX));
		
	    return (float) degree1;
	}
	
	public static float getTwoPointsDegree(float offsetX, float offsetY, float startX, float startY, float endX, float endY) {
		float startOffsetX = startX - offsetX;
		float startOffsetY = startY - offsetY;
	    double degree1 = Math.toDegrees(Math.atan2(startOffsetY, startOffsetX));
				
		float endOffsetX = endX - offsetX;
		float endOffsetY = endY - offsetY;
	    double degree2 = Math.toDegrees(Math.atan2(endOffsetY, endOffsetX));
	    
	    // The difference is not wrapped, so moving from 170 to -170 degrees gives -340 instead of
	    // 20.
	    double degree = degree2 - degree1;
	    
	    Log.d("MathUtil", "degree: " + degree + " | " + degree1 + " , " + degree2);
	    	    
	    return (float) degree;
	}
	
	public static float getTwoPointsScale(float offsetX, float offsetY, float startX, float startY, float endX, float endY) {
		float startOffsetX = startX - offsetX;
		float startOffsetY = startY - offsetY;
				
		float endOffsetX = endX - offsetX;
		float endOffsetY = endY - offsetY;
	        
		double distance1 = Math.sqrt((startOffsetX * startOffsetX) + (startOffsetY * startOffsetY));
		double distance2 = Math.sqrt((endOffsetX * endOffsetX) + (endOffsetY * endOffsetY));
		
	    // This reduces to distance2 / distance1, so 100 to 150 gives 1.5. A start point on the
	    // center makes distance1 0, which gives Infinity or NaN rather than an exception.
	    double scale = (1.0000 - ((distance1 - distance2) / distance1));

	    return (float) scale;
	}
	
	public static float getScaleByDistance(float baseDistance, float currentDistance) {
		// Reduces to currentDistance / baseDistance, so base 200 and current 100 give 0.5.
		float scale = (1.0000f - (baseDistance - currentDistance) / baseDistance);

	    return scale;
	}
}
