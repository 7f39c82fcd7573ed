/*
 * Holds a merchant's image path and name, set once by the constructor, with no getters.
 */
package com.seltara.sections.ecoupon;

public class EcouponMerchant {

	private String imgpath;
	private String name;
	
	public EcouponMerchant(String imgpathStr, String nameStr) {
		this.imgpath = imgpathStr;
		this.name = nameStr;
	}
}
