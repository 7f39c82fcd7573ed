/*
 * Shows the images and videos stored under the app's folder in the public Pictures directory as a
 * scrolling list of grids, newest first, with one grid per formatted date. initData reads the
 * media store rows, splits them into runs that share the same formatted date and passes each run
 * to addFragment. addFragment adds a date label, a four-column grid and a black spacer for that
 * run. Tapping an image opens FullImageActivity with the list of images only, and tapping a video
 * hands it to another app. When FullImageActivity returns result 1, onActivityResult clears both
 * lists and all views and rebuilds them.
 */
package com.seltara.sections.mygallery;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.seltara.sections.journal.photo.entity.MediaItem;
import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.Log;
import com.seltara.sections.journal.photo.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryFragment extends Fragment{

	/**
	 * Kept as a float but cast to int when it is given to the grid.
	 */
	public static final float NUM_COLUMNS = 4;
	/**
	 * Ten units scaled by DeviceUtil.scaleFactor, evaluated once when the class is initialised,
	 * and used for label padding and grid spacing.
	 */
	public static final int PADDING = (int)(10*DeviceUtil.scaleFactor);
	ScrollView rootScrollView;
	/**
	 * Holds a Uri for every row read, both images and videos.
	 */
	List<Uri> imagePaths = new ArrayList<Uri>(); // currently viewing image paths
	/**
	 * Holds only rows marked isSelected, which initData sets for images, so indexes here count
	 * images alone.
	 */
	List<MediaItem> imageList = new ArrayList<MediaItem>(); //full image list
	/**
	 * Used both as the request code for FullImageActivity and as the result code that triggers a
	 * reload.
	 */
	final int RESULT_FIRST_USER = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d("CameraFlow", "Activity Result");
		// The lists are emptied before reloading so the rows are not appended a second time.
		if(resultCode == RESULT_FIRST_USER){
			imagePaths = new ArrayList<Uri>();
			imageList = new ArrayList<MediaItem>();
			((ViewGroup)rootScrollView.findViewById(R.id.rootView)).removeAllViews();
			initData(rootScrollView);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
		DeviceUtil.init(getActivity());

	    // Inflated without attaching, because the fragment manager attaches the returned view
	    // itself.
	    rootScrollView = (ScrollView)inflater.inflate(R.layout.gallery_activity, container, false);

	    initData(rootScrollView);
	    rootScrollView.smoothScrollTo(0,0);
	    return rootScrollView;
	}
	

	private void initData(ScrollView scrollView) {
		ViewGroup rootView = (ViewGroup)scrollView.findViewById(R.id.rootView);
		ContentResolver cr =  getActivity().getContentResolver();
	    String APP_FOLDER;

	    String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED,
	        MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE };

	    // The folder is named after the app_name string from the social media library's resources.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(com.prisavex.socialmedialibrary.R.string.app_name));
	    APP_FOLDER = mediaStorageDir.getAbsolutePath();

	    // Matches rows whose path starts with the app folder and whose media type is image or
	    // video.
	    String selection = MediaColumns.DATA + " LIKE ?  AND (" +

	        FileColumns.MEDIA_TYPE + "= ?  OR " +
	        FileColumns.MEDIA_TYPE + "= ? )";

	    // The trailing "/%" makes the LIKE match any file inside the folder, including files in
	    // subfolders.
	    String[] selectionArgs = { APP_FOLDER + "/%", String.valueOf(FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(FileColumns.MEDIA_TYPE_VIDEO) };

	    Uri contentUri = MediaStore.Files.getContentUri("external");

	    // Sorting by DATE_ADDED keeps rows with the same date next to each other, so each date
	    // forms a single run.
	    String sortOrder = MediaColumns.DATE_ADDED + " DESC";
	    Cursor cursor = cr.query(contentUri, projection, selection, selectionArgs, sortOrder);
	     
		String curDateString = "";
	    // An empty result adds no views and leaves both lists empty.
	    if (cursor.moveToFirst()) {
	        String data;
	        List<MediaItem> itemList = new ArrayList<MediaItem>();

	        int mediaTypeColumn = cursor.getColumnIndex(FileColumns.MEDIA_TYPE);
	        int dataColumn = cursor.getColumnIndex(MediaColumns.DATA);
	        int dateAddedColumn = cursor.getColumnIndex(MediaColumns.DATE_ADDED);
	        // i counts the rows read so far, and startIndex marks where the current date run began
	        // in itemList.
	        int i = 0;
	        int startIndex = 0;
	        
			
			SimpleDateFormat sd = new SimpleDateFormat(getString(R.string.date_format_string));
	        do {
	        	
	        	MediaItem item = new MediaItem();
	        	
	        	
	        		try {
		    			// DATE_ADDED is in seconds, and the long multiplier converts it to
		    			// milliseconds without int overflow.
		    			Date date = new Date(cursor.getInt(dateAddedColumn)*1000L);
		    			
		    			// curDateString starts empty, so the first row always opens a run. For
		    			// rows dated A, A, B, the change at i=2 emits subList(0,2) and sets
		    			// startIndex to 2.
		    			if(!curDateString.equals(sd.format(date))){
		    				if(i> 0){
		    					addFragment(rootView, curDateString, new ArrayList<MediaItem>(itemList.subList(startIndex, i)));
		    					
		    				}
		    				startIndex = i;
		    				curDateString = sd.format(date);
		    				Log.d("GalleryFragment", "date: "+curDateString);
		    			}

		    			sd.parse(sd.format(date));
		        			    			
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
				

	        	data = cursor.getString(dataColumn);
	        	
	        	item.assetUrl = data;
	        	
	        	int m = cursor.getInt(mediaTypeColumn);
	        	// Videos are marked unselected, which keeps them out of imageList.
	        	if(m == FileColumns.MEDIA_TYPE_VIDEO){
	        		item.isVideo = MediaItem.IS_VIDEO;
	        		item.isSelected = false;
	        	}else{
	        		item.isVideo = MediaItem.IS_IMAGE;
	        		item.isSelected = true;
	        	}
	        	
	        	Uri myUri = Uri.parse(data);
	         	imagePaths.add(myUri);
	        	itemList.add(item);
	        	
	        	i++;
	        	
	            Log.d("GalleryFragment", "path: "+data);

	        } while (cursor.moveToNext());
            // Emits the last run, which the loop never closes. The cursor had at least one row, so
            // this run is never empty.
            addFragment(rootView, curDateString, new ArrayList<MediaItem>(itemList.subList(startIndex, i)));
            
	        for (MediaItem list : itemList) {
	        	if(list.isSelected){
	        		imageList.add(list);
	        	}
	        }
	        
	    }
	    // Closed on both paths, whether or not any rows were found.
	    cursor.close();
		
	}
	
	/**
	 * This imagePaths parameter is the run's MediaItem list and shadows the field of Uris.
	 */
	private void addFragment(ViewGroup rootView, String curDateString, final List<MediaItem> imagePaths){
		//Init date title
		TextView dateBar = new TextView(getActivity());
		dateBar.setPadding(PADDING, PADDING, PADDING, PADDING);
		dateBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		dateBar.setText(curDateString);
		rootView.addView(dateBar);
		
		//Init Grid View
		final GridView gridView = new ExpandableHeightGridView(getActivity());
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView.setHorizontalSpacing(PADDING);
		gridView.setVerticalSpacing(PADDING);
		gridView.setNumColumns((int) NUM_COLUMNS);
		
		GalleryAdapter adapter = new GalleryAdapter(getActivity());
		adapter.setItemList(imagePaths);
		
		gridView.setAdapter(adapter);
		((ExpandableHeightGridView) gridView).setExpanded(true);
		
		rootView.addView(gridView);
		
		
		//add EXTRA space at the end
        FrameLayout view = new FrameLayout(this.getActivity());
        
        // A black strip as tall as the padding separates one date group from the next.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(10*DeviceUtil.scaleFactor));

        view.setLayoutParams(params);
        view.setBackgroundColor(this.getResources().getColor(R.color.black));
						
		rootView.addView(view);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("GalleryFragment", "onItemClick");
				Utils.showProgressDialog(getActivity());
								
				// position indexes the run's list, not the full list.
				if(imagePaths.get(position).isVideo == MediaItem.IS_IMAGE){
					Intent intent = new Intent(getActivity(), FullImageActivity.class);

					intent.putExtra("image", (Serializable) imageList);
					// imageList holds the same MediaItem objects, so indexOf gives the tapped
					// image's place among all images. For example, an image that is third overall
					// gets index 2.
					intent.putExtra("id", imageList.indexOf(imagePaths.get(position)));
					startActivityForResult(intent, RESULT_FIRST_USER);					
				} else {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					// The file path is wrapped in a FileProvider content URI. Its MIME type comes
					// from the extension, so clip.mp4 becomes video/mp4.
					myIntent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(imagePaths.get(position).assetUrl)), "video/"
					    + MimeTypeMap.getFileExtensionFromUrl(imagePaths.get(position).assetUrl));
					// Lets the receiving player read the content URI.
					myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(myIntent);
				}
				DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
				// The dialog is dismissed as soon as the next screen has been started.
				Utils.dismissProgressDialog();
			}
		});
	}
	
	@Override
	public void onPause() {
		// Makes sure a progress dialog left open does not outlive the fragment's visible state.
		Utils.dismissProgressDialog();
		super.onPause();
	}
}
