/*
 * Turns a category id string into the display resources for that category: an icon, a title
 * string, a banner image, up and down arrow mask drawables and two packed colours. The constructor
 * hands the id straight to initCategory. That method compares the id case-insensitively against
 * every id constant in turn and lets the matching block fill the fields and RGB locals. It then
 * sets isInitSuccess from imageId and packs the two colours last. Two static lists give the ids in
 * a fixed order, one for offline content and one for plain categories.
 */
package com.elrevik.core.data;

import android.graphics.Color;

import com.DiscoverHongKong.MyHKGuide.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CategoryData {

	/**
	 * Each category has a plain id and an _IMAGE id formed by appending "_image"; initCategory
	 * gives the plain id full resources but the _IMAGE id only a title.
	 */
	public static String CAT_ID_HIGHLIGHTATTRACTIONS = "9d7bcb4b-a4e5-4279-a1ff-7ce7dd068e80";
	public static String CAT_ID_HIGHLIGHTATTRACTIONS_IMAGE = "9d7bcb4b-a4e5-4279-a1ff-7ce7dd068e80_image";
	public static String CAT_ID_EVENTS = "89625645-d4a9-4231-b40b-34856ced00cc";
	public static String CAT_ID_EVENTS_IMAGE = "89625645-d4a9-4231-b40b-34856ced00cc_image";
	public static String CAT_ID_ARTSPERFORMANCE = "a3b93a0b-c7b2-4ff9-a854-814705f8e6a4";
	public static String CAT_ID_ARTSPERFORMANCE_IMAGE = "a3b93a0b-c7b2-4ff9-a854-814705f8e6a4_image";
	public static String CAT_ID_CULTUREHERITAGE = "ab10d8ad-8c98-4949-b6f8-e9711046b6d7";
	public static String CAT_ID_CULTUREHERITAGE_IMAGE = "ab10d8ad-8c98-4949-b6f8-e9711046b6d7_image";
	public static String CAT_ID_GREATOUTDOOR = "7ab5068c-ceae-45a4-bb47-07290c23b18e";
	public static String CAT_ID_GREATOUTDOOR_IMAGE = "7ab5068c-ceae-45a4-bb47-07290c23b18e_image";
	public static String CAT_ID_TOURSWALKS = "33832c90-c7d7-4346-b250-b59544b27aee";
	public static String CAT_ID_TOURSWALKS_IMAGE = "33832c90-c7d7-4346-b250-b59544b27aee_image";
	public static String CAT_ID_DINEDRINK = "cfb23566-974e-4ea7-8389-bc2b046bd2ac";
	public static String CAT_ID_DINEDRINK_IMAGE = "cfb23566-974e-4ea7-8389-bc2b046bd2ac_image";
	public static String CAT_ID_SHOP = "2ab2a546-aa24-4662-9860-eb732bc21da2";
	public static String CAT_ID_SHOP_IMAGE = "2ab2a546-aa24-4662-9860-eb732bc21da2_image";
	
	/**
	 * initCategory has no branch for these three ids, so an instance built from one keeps every
	 * default: title 0, icon 0, opaque black colours and isInitSuccess false.
	 */
	public static String CAT_ID_BOB = "9c6d56f7-978f-4146-b692-331127f6f921";
    public static String CAT_ID_MICHELIN = "e3ba5d70-102f-4296-b6cf-379413f49bab";
    public static String CAT_ID_OPENRICE = "7d2701c5-2750-4be5-8751-4f2a3d2237a5";
	
    /**
     * These two ids are upper case, which still matches because the comparison ignores case; their
     * branches reuse the highlight attraction icon, title, banner and main colour.
     */
    public static String CAT_ID_ATTRACTIONS = "3531ACB2-4137-4D12-814B-93DF4A05ECF4";
    public static String CAT_ID_HIGHLIGHT = "D7D4E34B-ADE9-483B-8335-A1E216CF610B";
    
	public int catTitleId;
	/**
	 * colorCode and subColorCode are packed ARGB ints from Color.rgb, always fully opaque.
	 */
	public int colorCode;
	public int subColorCode;
    /**
     * Zero means no matched branch set an icon; initCategory turns that into isInitSuccess false,
     * overriding the true default.
     */
    public int imageId = 0;
    public Boolean isInitSuccess = true;
    public int bigImageId = 0;
    /**
     * Drawable ids for the arrow masks; left 0 when the matched branch does not set them.
     */
    public int topArrowMask;
    public int botArrowMask;
    
   	/**
   	 * Fourteen ids: the seven _IMAGE ids first, then the same seven plain ids in the same order.
   	 * Wrapping Arrays.asList in a new ArrayList gives a growable list.
   	 */
   	public static ArrayList<String> OFFLINECONTENT_CAT_ID_LIST = new ArrayList<String>(Arrays.asList(
    		CAT_ID_HIGHLIGHTATTRACTIONS_IMAGE, 
    		CAT_ID_EVENTS_IMAGE,
    		CAT_ID_ARTSPERFORMANCE_IMAGE,
    		CAT_ID_CULTUREHERITAGE_IMAGE,
    		CAT_ID_GREATOUTDOOR_IMAGE,
    		CAT_ID_DINEDRINK_IMAGE,
    		CAT_ID_SHOP_IMAGE,
    		CAT_ID_HIGHLIGHTATTRACTIONS, 
    		CAT_ID_EVENTS,
    		CAT_ID_ARTSPERFORMANCE,
    		CAT_ID_CULTUREHERITAGE,
    		CAT_ID_GREATOUTDOOR,
    		CAT_ID_DINEDRINK,
    		CAT_ID_SHOP));
   	
   	/**
   	 * The seven plain category ids, in the same order as the second half of
   	 * OFFLINECONTENT_CAT_ID_LIST.
   	 */
   	public static ArrayList<String> CAT_ID_LIST = new ArrayList<String>(Arrays.asList(
    		CAT_ID_HIGHLIGHTATTRACTIONS,
    		CAT_ID_EVENTS,
    		CAT_ID_ARTSPERFORMANCE,
    		CAT_ID_CULTUREHERITAGE,
    		CAT_ID_GREATOUTDOOR,
    		CAT_ID_DINEDRINK,
    		CAT_ID_SHOP));
		
	public CategoryData(String catId)
	{
		initCategory(catId);
	}
	
	/**
	 * The ifs are not chained with else, so every comparison runs, but the ids differ even
	 * ignoring case, so at most one block matches. Fields a block does not assign keep their
	 * current values. Calling this again on a used instance can therefore mix the old icon, title
	 * or masks with new colours, which are always rebuilt from the locals. A null catId throws
	 * NullPointerException at the first comparison.
	 */
	public void initCategory(String catId) {
		
    	// Init color code
    	int red = 0;
    	int green = 0;
    	int blue = 0;
    	int redMask = 0;
    	int greenMask = 0;
    	int blueMask = 0;
    	
    	// Example: this id gives colorCode Color.rgb(28, 176, 3), which packs to 0xFF1CB003, and
    	// subColorCode 0xFFC6EBC0.
    	if (catId.equalsIgnoreCase(CAT_ID_GREATOUTDOOR)) {
    		imageId = R.drawable.icon_great_outdoor;
    		
			red = 28;
			green = 176;
			blue = 3;
			catTitleId = R.string.CatGreatOutdoor;
			bigImageId = R.drawable.banner_discover_great_outdoor;
			redMask = 198;
			greenMask = 235;
			blueMask = 192;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_7;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_7;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_DINEDRINK)) {
    		imageId = R.drawable.icon_dine_and_drink;
    		
			red = 99;
			green = 0;
			blue = 110;
			catTitleId = R.string.CatDineAndDrinks;
			bigImageId = R.drawable.banner_discover_dine_drink;
			redMask = 216;
			greenMask = 191;
			blueMask = 219;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_8;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_8;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_SHOP)) {
    		imageId = R.drawable.icon_shop;
    		
			red = 210;
			green = 94;
			blue = 9;
			catTitleId = R.string.CatShop;
			bigImageId = R.drawable.banner_discover_shop;
			redMask = 240;
			greenMask = 232;
			blueMask = 192;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_2;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_2;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_HIGHLIGHTATTRACTIONS)) {
    		imageId = R.drawable.icon_highlight_attraction;
    		
			red = 17;
			green = 143;
			blue = 197;
			catTitleId = R.string.CatHighlightAttraction;
			bigImageId = R.drawable.banner_discover_highlight_attraction;
			redMask = 195;
			greenMask = 227;
			blueMask = 240;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_1;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_1;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_TOURSWALKS)) {
    		imageId = R.drawable.icon_tours_and_walks;
    		
			red = 168;
			green = 80;
			blue = 0;
			catTitleId = R.string.CatTours;
			bigImageId = R.drawable.banner_discover_tour;
			redMask = 244;
			greenMask = 215;
			blueMask = 193;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_6;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_6;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_CULTUREHERITAGE)) {
    		imageId = R.drawable.icon_culture_heritage;
    		
			red = 197;
			green = 163;
			blue = 5;
			catTitleId = R.string.CatCultureHeritage;
			bigImageId = R.drawable.banner_discover_culture_heritage;
			redMask = 233;
			greenMask = 241;
			blueMask = 191;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_5;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_5;
    	}
    	
    	// Unlike the highlight attraction block, this one and the next set no mask channels or
    	// arrow masks. As a result subColorCode is opaque black and both arrow masks stay as they
    	// were, 0 on a new instance.
    	if (catId.equalsIgnoreCase(CAT_ID_HIGHLIGHT)) {
    		imageId = R.drawable.icon_highlight_attraction;
    		
			red = 17;
			green = 143;
			blue = 197;
			catTitleId = R.string.CatHighlightAttraction;
			bigImageId = R.drawable.banner_discover_highlight_attraction;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_ATTRACTIONS)) {
    		imageId = R.drawable.icon_highlight_attraction;
    		
			red = 17;
			green = 143;
			blue = 197;
			catTitleId = R.string.CatHighlightAttraction;
			bigImageId = R.drawable.banner_discover_highlight_attraction;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_EVENTS)) {
    		imageId = R.drawable.icon_events;
    		
			red = 236;
			green = 0;
			blue = 94;
			catTitleId = R.string.CatEvents;
			bigImageId = R.drawable.banner_discover_events;
			redMask = 250;
			greenMask = 191;
			blueMask = 215;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_4;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_4;
    	}
    	
    	if (catId.equalsIgnoreCase(CAT_ID_ARTSPERFORMANCE)) {
    		imageId = R.drawable.icon_art_performance;
    		
			red = 42;
			green = 46;
			blue = 139;
			catTitleId = R.string.CatArtPerformance;
			bigImageId = R.drawable.banner_discover_arts_performance;
			redMask = 233;
			greenMask = 211;
			blueMask = 191;
		    topArrowMask = R.drawable.qts_arrow_place_arrow_up_mask_3;
		    botArrowMask = R.drawable.qts_arrow_place_arrow_down_mask_3;
    	}
    	
    	// _IMAGE ids set only the title, so imageId stays 0 and isInitSuccess comes out false even
    	// though a title was found.
    	if (catId.equalsIgnoreCase(CAT_ID_ARTSPERFORMANCE_IMAGE)) 
			catTitleId = R.string.CatArtPerformance_Image;
			
    	if (catId.equalsIgnoreCase(CAT_ID_CULTUREHERITAGE_IMAGE)) 
    			catTitleId = R.string.CatCultureHeritage_Image;
    			
    	if (catId.equalsIgnoreCase(CAT_ID_DINEDRINK_IMAGE)) 
    			catTitleId = R.string.CatDineAndDrinks_Image;
    			
    	if (catId.equalsIgnoreCase(CAT_ID_EVENTS_IMAGE)) 
    			catTitleId = R.string.CatEvents_Image;
    			
    	if (catId.equalsIgnoreCase(CAT_ID_GREATOUTDOOR_IMAGE)) 
    			catTitleId = R.string.CatGreatOutdoor_Image;
    			
    	if (catId.equalsIgnoreCase(CAT_ID_HIGHLIGHTATTRACTIONS_IMAGE)) 
    			catTitleId = R.string.CatHighlightAttraction_Image;
    			
    	if (catId.equalsIgnoreCase(CAT_ID_TOURSWALKS_IMAGE)) 
    			catTitleId = R.string.CatTours_Image;
    			
       	if (catId.equalsIgnoreCase(CAT_ID_SHOP_IMAGE)) 
			catTitleId = R.string.CatShop_Image;
       	
       	if (this.imageId != 0)
       		this.isInitSuccess = true;
       	else 
       		this.isInitSuccess = false;
    	
    	// Packed last, after all branches, so the colours reflect the one branch that matched, or
    	// black if none did.
    	this.colorCode = Color.rgb(red, green, blue);
    	this.subColorCode = Color.rgb(redMask, greenMask, blueMask);
	}
	
}
