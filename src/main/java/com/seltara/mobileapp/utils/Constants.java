/*
 * Holds one public, non-final static int, so any code can reassign it.
 */
package com.seltara.mobileapp.utils;

public class Constants
{
	public static int ECOUPON_TARGET_PLATFORM = 2;
}
