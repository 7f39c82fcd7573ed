/*
 * Coupon kinds with integer codes 0 to 2; getFromInt maps a code to its constant, and any other
 * code, such as 7, maps to UNKNOWN.
 */
package com.seltara.sections.ecoupon;

public enum EcouponType {
	UNKNOWN(0), UNLIMITED(1), LIMITED(2);
	
	private int value;
	
	private EcouponType(int value) {
	    this.value = value;
	}
	
	public static EcouponType getFromInt(int value) {
		
		switch(value) {
		case 0:
			return UNKNOWN;
		case 1:
			return UNLIMITED;
		case 2:
			return LIMITED;
		default:
			return UNKNOWN;
		}		
	}
}
