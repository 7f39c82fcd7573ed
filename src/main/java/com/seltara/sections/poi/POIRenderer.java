/*
 * Draws map markers for PoiCluster items using the maps clustering library. A single item gets its
 * own icon with no label. A group of two or more gets a category icon labelled with the item
 * count. A group whose items all share one category id uses that category's icon, and a group with
 * mixed categories uses the collection icon.
 */
package com.seltara.sections.poi;

import android.content.Context;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.CategoryData;
import com.elrevik.ui.MapTapGenerator;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class POIRenderer extends DefaultClusterRenderer<PoiCluster> {
     /**
      * Created once per renderer and reused for every marker icon.
      */
     private MapTapGenerator mapTapGenerator;

     public POIRenderer(Context context, GoogleMap map, ClusterManager<PoiCluster> mClusterManager) {
         super(context, map, mClusterManager);
         mapTapGenerator = new MapTapGenerator(context);
     }

     @Override
     protected void onBeforeClusterItemRendered(PoiCluster POI, MarkerOptions markerOptions) { 
         //Icon of marker
    	 markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mapTapGenerator.makeIcon(POI.iconResource,"")));
     }
     
     @Override
     protected void onBeforeClusterRendered(Cluster<PoiCluster> cluster, MarkerOptions markerOptions) { 
    	 Boolean isCollection = false;
    	 String catId ="";
    	 
    	 //Determine icon type
    	 int rIcon=0; 
    	 // Takes the first item's catId and stops at the first item whose catId differs from it,
    	 // ignoring case.
    	 for (PoiCluster POI : cluster.getItems()){
    		 if(catId == ""){catId = POI.catId;}
    		 if(!POI.catId.equalsIgnoreCase(catId)){
    			 isCollection = true;
    			 break;
    		 }
    	 }
    	 
    	 if(isCollection){
    		 rIcon = R.drawable.icon_map_tap_collect;
    	 }else{
    		 // A single category that matches none of these ids leaves rIcon at 0, and that value
    		 // is passed to makeIcon as is.
    		 if(catId.equalsIgnoreCase(CategoryData.CAT_ID_HIGHLIGHTATTRACTIONS)){
    			 rIcon = R.drawable.icon_map_tap_highlight;
    		 }else if(catId.equalsIgnoreCase(CategoryData.CAT_ID_EVENTS)){
    			 rIcon = R.drawable.icon_map_tap_events;
    		 }else if(catId.equalsIgnoreCase(CategoryData.CAT_ID_ARTSPERFORMANCE)){
    			 rIcon = R.drawable.icon_map_tap_art;
    		 }else if(catId.equalsIgnoreCase(CategoryData.CAT_ID_CULTUREHERITAGE)){
    			 rIcon = R.drawable.icon_map_tap_culture;
    		 }else if(catId.equalsIgnoreCase(CategoryData.CAT_ID_GREATOUTDOOR)){
    			 rIcon = R.drawable.icon_map_tap_great;
    		 }else if(catId.equalsIgnoreCase(CategoryData.CAT_ID_TOURSWALKS)){
    			 rIcon = R.drawable.icon_map_tap_tour;
    		 }else if(catId.equalsIgnoreCase(CategoryData.CAT_ID_DINEDRINK)){
    			 rIcon = R.drawable.icon_map_tap_dine;
    		 }else if(catId.equalsIgnoreCase(CategoryData.CAT_ID_SHOP)){
    			 rIcon = R.drawable.icon_map_tap_shop;
    		 }
    	 }    	 
    	 String countStr;
    	 // Counts above ten are capped: a group of 11 shows "10+" and a group of 10 shows "10".
    	 if(cluster.getSize()>10){
    		 countStr = "10+";
    	 }else{
    		 countStr = String.valueOf(cluster.getSize());
    	 }

    	 markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mapTapGenerator.makeIcon(rIcon,countStr)));
     }
     
      /**
       * Any group of two or more items is drawn as a group marker, and a lone item is drawn as
       * itself.
       */
      @Override
      protected boolean shouldRenderAsCluster(Cluster cluster)
    {
         //start clustering if at least 2 items overlap
         return cluster.getSize() > 1;
    }
}
