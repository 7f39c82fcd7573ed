/*
 * Maps an e-coupon category id to its icon, title string, banner and arrow mask drawables, with no
 * colours. initCategory, called from the constructor, compares the id case-insensitively against
 * each constant and lets the matching block fill the fields. It then sets isInitSuccess from
 * imageId. The static lists give the ids in a fixed order for offline content and for plain
 * categories.
 */
package com.elrevik.core.data;

import com.DiscoverHongKong.MyHKGuide.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EcouponCategoryData {

	/**
	 * Ids are the digit strings "1" to "6", and each _IMAGE id is its digit plus "_image";
	 * CAT_ID_LIST orders them 5, 2, 4, 1, 3, 6.
	 */
	public static String CAT_ID_ATTRACTIONS = "5";
	public static String CAT_ID_ATTRACTIONS_IMAGE = "5_image";
	public static String CAT_ID_FLIGHTSANDTOURS = "2";
	public static String CAT_ID_FLIGHTSANDTOURS_IMAGE = "2_image";
	public static String CAT_ID_HOTELS = "4";
	public static String CAT_ID_HOTELS_IMAGE = "4_image";
	public static String CAT_ID_QTSMERCHANT = "1";
	public static String CAT_ID_QTSMERCHANT_IMAGE = "1_image";
	public static String CAT_ID_SHOPPINGMALLS = "3";
	public static String CAT_ID_SHOPPINGMALLS_IMAGE = "3_image";
	public static String CAT_ID_OTHERS = "6";
	public static String CAT_ID_OTHERS_IMAGE = "6_image";
	
	public int catTitleId;
    public int imageId = 0;
    public Boolean isInitSuccess = true;
    public int bigImageId = 0;
    public int topArrowMask;
    public int botArrowMask;
    
   	/**
   	 * Twelve ids: the six _IMAGE ids, then the six plain ids in the same order, copied into a
   	 * growable ArrayList.
   	 */
   	public static ArrayList<String> OFFLINECONTENT_CAT_ID_LIST = new ArrayList<String>(Arrays.asList(
    		CAT_ID_ATTRACTIONS_IMAGE, 
    		CAT_ID_FLIGHTSANDTOURS_IMAGE,
    		CAT_ID_HOTELS_IMAGE,
    		CAT_ID_QTSMERCHANT_IMAGE,
    		CAT_ID_SHOPPINGMALLS_IMAGE,
    		CAT_ID_OTHERS_IMAGE,
    		CAT_ID_ATTRACTIONS, 
    		CAT_ID_FLIGHTSANDTOURS,
    		CAT_ID_HOTELS,
    		CAT_ID_QTSMERCHANT,
    		CAT_ID_SHOPPINGMALLS,
    		CAT_ID_OTHERS));
   	
   	public static ArrayList<String> CAT_ID_LIST = new ArrayList<String>(Arrays.asList(
    		CAT_ID_ATTRACTIONS,
    		CAT_ID_FLIGHTSANDTOURS,
    		CAT_ID_HOTELS,
    		CAT_ID_QTSMERCHANT,
    		CAT_ID_SHOPPINGMALLS,
    		CAT_ID_OTHERS));
		
	public EcouponCategoryData(String catId)
	{
		initCategory(catId);
	}
	
	/**
	 * At most one block matches, since the ids differ even ignoring case. Every plain-id block
	 * sets the same icon and arrow masks and differs only in title and banner. Fields a block
	 * skips keep their current values, and a null catId throws NullPointerException.
	 */
	public void initCategory(String catId) {
		
    	if (catId.equalsIgnoreCase(CAT_ID_ATTRACTIONS)) {
    		imageId = R.drawable.icon_events;
			catTitleId = R.string.MyEcoupon_Title_Attractions;
			bigImageId = R.drawable.banner_ecoupon_attraction;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_4;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_4;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_FLIGHTSANDTOURS)) {
    		imageId = R.drawable.icon_events;
			catTitleId = R.string.MyEcoupon_Title_FlightsAndTours;	
			bigImageId = R.drawable.banner_ecoupon_flighttour;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_4;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_4;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_HOTELS)) {
    		imageId = R.drawable.icon_events;
			catTitleId = R.string.MyEcoupon_Title_Hotels;	
			bigImageId = R.drawable.banner_ecoupon_hotel;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_4;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_4;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_QTSMERCHANT)) {
    		imageId = R.drawable.icon_events;
			catTitleId = R.string.MyEcoupon_Title_QtsMerchant;	
			bigImageId = R.drawable.banner_ecoupon_qts;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_4;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_4;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_SHOPPINGMALLS)) {
    		imageId = R.drawable.icon_events;
			catTitleId = R.string.MyEcoupon_Title_ShoppingMalls;	
			bigImageId = R.drawable.banner_ecoupon_shoppingmall;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_4;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_4;
    	}
    	   	
    	if (catId.equalsIgnoreCase(CAT_ID_OTHERS)) {
    		imageId = R.drawable.icon_events;
			catTitleId = R.string.MyEcoupon_Title_Others;	
			bigImageId = R.drawable.banner_ecoupon_other;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_4;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_4;
    	}
    	
    	
    	// _IMAGE ids set only the title, so imageId stays 0 and isInitSuccess is false for them,
    	// as it is for any unknown id such as "7".
    	if (catId.equalsIgnoreCase(CAT_ID_ATTRACTIONS_IMAGE)) 
			catTitleId = R.string.MyEcoupon_Title_Attractions_Image;
    	
		if (catId.equalsIgnoreCase(CAT_ID_FLIGHTSANDTOURS_IMAGE))
			catTitleId = R.string.MyEcoupon_Title_FlightsAndTours_Image;

		if (catId.equalsIgnoreCase(CAT_ID_HOTELS_IMAGE))
			catTitleId = R.string.MyEcoupon_Title_Hotels_Image;

		if (catId.equalsIgnoreCase(CAT_ID_QTSMERCHANT_IMAGE))
			catTitleId = R.string.MyEcoupon_Title_QtsMerchant_Image;

		if (catId.equalsIgnoreCase(CAT_ID_SHOPPINGMALLS_IMAGE))
			catTitleId = R.string.MyEcoupon_Title_ShoppingMalls_Image;

		if (catId.equalsIgnoreCase(CAT_ID_OTHERS_IMAGE))
			catTitleId = R.string.MyEcoupon_Title_Others_Image;

    	   	
       	// Success means an icon was set, which only the six plain ids do.
       	if (this.imageId != 0)
       		this.isInitSuccess = true;
       	else 
       		this.isInitSuccess = false;
    	
	}
	
}
