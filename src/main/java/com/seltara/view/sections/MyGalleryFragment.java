/*
 * Lists the photos and videos saved under a fixed folder in the public Pictures directory, grouped
 * into one section per formatted day, and opens a tapped image in the full-image screen or a
 * tapped video in an external player. initMediaCursor queries MediaStore into the shared cursor.
 * initMediaItem then walks that cursor newest first, building a date header, a four-column grid
 * and a divider for each day through addFragment, while it fills imageList with the images only.
 * The build runs from viewDidAppear once storage permission is granted, and again from
 * onActivityResult when the full-image screen returns RESULT_FIRST_USER. renewStencil separately
 * downloads the user's stencil list into shared preferences while the device is online.
 */
package com.seltara.view.sections;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.permission.PermissionHelper;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.sections.journal.manage.JournalManageActivity;
import com.seltara.sections.journal.photo.entity.MediaItem;
import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.mygallery.ExpandableHeightGridView;
import com.seltara.sections.mygallery.FullImageActivity;
import com.seltara.sections.mygallery.GalleryAdapter;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGalleryFragment extends AbstractFragment {

	/**
	 * Kept as a float but cast to int in addFragment, so every grid has 4 columns.
	 */
	public static final float NUM_COLUMNS = 4.0f;
	private static final int rTitle = R.string.Title_MyGallery;
	/**
	 * Spacing in pixels used for the header padding, the grid spacing and the grid's bottom
	 * padding: 10 scaled by DeviceUtil.scaleFactor, e.g. 20 px at a factor of 2.0.
	 */
	public static final int	PADDING = (int)(10*DeviceUtil.scaleFactor);

	/**
	 * MediaStore result over the folder's media, opened by initMediaCursor, read by initMediaItem,
	 * and closed on a requery or in onDestroy.
	 */
	private Cursor cursor;
	private ScrollView scrollView;
	/**
	 * Uri of every listed row, images and videos alike, appended in cursor order.
	 */
	private List<Uri> imagePaths = new ArrayList<Uri>();
	/**
	 * Images only, across all day sections, in cursor order; it is passed whole to the full-image
	 * screen, so a tapped item's index is looked up here rather than taken from its grid position.
	 */
	private List<MediaItem> imageList = new ArrayList<MediaItem>();

	/**
	 * Set once the gallery has been built with permission granted, so later appearances don't
	 * append a second copy of the sections.
	 */
	private boolean inited = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CameraFlow", "[Gallery]Activity Result" + requestCode);
		// RESULT_FIRST_USER triggers a full rebuild: both lists are replaced and every child of
		// rootView, including the placeholder text, is removed before requerying, otherwise the
		// sections would be appended twice.
		if(resultCode == Activity.RESULT_FIRST_USER) {
			scrollView.smoothScrollTo(0, 0);
			imagePaths = new ArrayList<Uri>();
			imageList = new ArrayList<MediaItem>();
			ViewGroup rootView = (ViewGroup)scrollView.findViewById(R.id.rootView);
			rootView.removeAllViews();
			initMediaCursor();
			initMediaItem();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtil.init(getActivity());
	}

	@Override
	public void onDestroy() {
		// The cursor stays null when permission was never granted, hence the check.
		if (cursor != null) cursor.close();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated ScrollView is kept across view recreations, so the query runs only the
		// first time a view is requested.
		if(scrollView == null) {
			scrollView = (ScrollView)inflater.inflate(R.layout.gallery_activity, container, false);
			initMediaCursor();
		}
		return scrollView;
	}

	private void initActionBar() {
		Global.ActionBarUtils.setActionBarTitle(getActivity(), R.string.Title_MyGallery);
		Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
		Global.AppGlobal.toggleWeatherBar(false, false);
	}

	@Override
	public void viewDidLoad(View view) {
		super.viewDidLoad(view);
		initActionBar();
		// The stencil list is refreshed only while online; offline, the previously saved list is
		// left in place.
		if (DCGlobal.DCData.isNetworkConnected(getActivity())) {
			renewStencil();
		}
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		if (!inited){
			// Without storage permission only the placeholder text changes and inited stays false,
			// so the next appearance tries again.
			if (!PermissionHelper.hasExternalStoragePermission(getActivity())) {
				TextView textView = (TextView) getView().findViewById(R.id.photo_not_exist_textview);
				textView.setText(R.string.request_storage_permission);
			} else {
				// onCreateView may have run before permission was granted, leaving no cursor to
				// read.
				if (cursor == null) initMediaCursor();
				initMediaItem();
				scrollView.smoothScrollTo(0, 0);
				inited = true;
			}
		}
	}

	/**
	 * Initialize the MediaItem and separate it via different date.
	 */
	private void initMediaItem() {
		// Initialize the media image according to the path of folder
		String curDateString = "";
		ViewGroup rootView = (ViewGroup)scrollView.findViewById(R.id.rootView);

		int pStart = 0;
		// moveToFirst fails on an empty result, so a folder with no media leaves the placeholder
		// visible.
		if(cursor != null && cursor.moveToFirst())
		{
			View v = rootView.findViewById(R.id.photo_not_exist_textview);
			// After onActivityResult has cleared rootView the placeholder no longer exists, hence
			// the null check.
			if (v != null) {
				v.setVisibility(View.INVISIBLE);
			}
			Log.d(AbstractFragment.class.getSimpleName(), "Media Item loading");
			// A local list of MediaItem that shadows the Uri field of the same name;
			// this.imagePaths below refers to the field.
			List<MediaItem> imagePaths = new ArrayList<MediaItem>();
			int mediaTypeColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
			int mediaDataColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
			int mediaDateColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);

			SimpleDateFormat fmt = new SimpleDateFormat(getString(R.string.date_format_string));
			int pCount = 0;
			do
			{
				MediaItem item = new MediaItem();
				try {
					// DATE_ADDED is in seconds, so it is scaled to milliseconds; the long factor
					// keeps the product from overflowing int, e.g. 1,500,000,000 s becomes
					// 1,500,000,000,000 ms.
					Date date = new Date(cursor.getInt(mediaDateColumnIndex)*1000L);
					// Rows arrive newest first, so equal day strings are adjacent and a change of
					// string closes the previous section. curDateString starts empty, so the first
					// row only records its day. Example with days A, A, B: at the third row pCount
					// is 2, subList(0, 2) becomes section A and pStart moves to 2.
					if (!curDateString.equals(fmt.format(date)))
					{
						//save date date and next start point
						if (pCount > 0)
						{
							addFragment(rootView,curDateString, new ArrayList<MediaItem>(imagePaths.subList(pStart, pCount)));
						}
						pStart = pCount;
						curDateString = fmt.format(date);
						Log.d("GalleryFragment", "date: "+ curDateString);
					}
					fmt.parse(fmt.format(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Counted even if the date step threw, so that row joins the current section.
				pCount++;
				String absolutePathOfImage = cursor.getString(mediaDataColumnIndex);
				item.assetUrl = absolutePathOfImage;
				int mediaType = (cursor.getInt(mediaTypeColumnIndex));
				// Videos are left unselected, so they never enter imageList, the list handed to the
				// full-image screen.
				if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				{
					item.isVideo = MediaItem.IS_VIDEO;
					item.isSelected = false;
				}
				else
				{
					item.isVideo = MediaItem.IS_IMAGE;
					item.isSelected = true;
				}
				Uri newUri = Uri.parse(absolutePathOfImage);
				this.imagePaths.add(newUri);
				imagePaths.add(item);
				Log.d("GalleryFragment", "path: "+ absolutePathOfImage);
			}while(cursor.moveToNext());
			// The last day never meets a change of string, so it is emitted here; in the example
			// above, subList(2, 3) becomes section B.
			addFragment(rootView,curDateString, new ArrayList<MediaItem>(imagePaths.subList(pStart, pCount)));

			for(Iterator<MediaItem> i = imagePaths.iterator(); i.hasNext(); ) {

				MediaItem imageItem = i.next();
				if (imageItem.isSelected)
				{
					this.imageList.add(imageItem);
				}
			}

		}
		else
		{
			Log.d("AbstractFragment", "photo not exist");
		}
	}

	private void initMediaCursor() {
		if (PermissionHelper.hasExternalStoragePermission(getActivity())) {
			ContentResolver cr = getActivity().getContentResolver();
			String[] projection = {
					MediaStore.Files.FileColumns._ID, 
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.DATE_ADDED,
					MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE, 
					MediaStore.Files.FileColumns.TITLE
			};
			String saveFolderName = "My Hong Kong Guide";
			// Media is matched by file path under this folder in the public Pictures directory.
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saveFolderName);
			// The LIKE argument is the folder path plus "/%", so files in the folder and in any
			// subfolder match; only the image and video media types pass.
			final String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? "
					+ " AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE+ "= ? "
					+ " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE+ "= ? " +")";
			Uri queryUri = MediaStore.Files.getContentUri("external");
			// The previous cursor is closed before it is replaced, as happens on a rebuild from
			// onActivityResult.
			if (cursor != null) cursor.close();
			cursor = cr.query( 
					queryUri, 
					projection, 
					selection, 
					new String[] { mediaStorageDir.getAbsolutePath() + "/%" , String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
					MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		}
	}

	/**
	 * Appends one day section to rootView: a header with the day string, a grid over the given
	 * items and a 1-pixel dark divider. The caller passes a new ArrayList copied from a subList,
	 * so each grid keeps its own items while later rows are still being added.
	 */
	private void addFragment(ViewGroup rootView, String curDateString, List<MediaItem> imagePaths){
		TextView textView = new TextView(getActivity());
		textView.setPadding(PADDING, PADDING, PADDING, PADDING);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font26));
		textView.setText(curDateString);
		rootView.addView(textView);

		GridView gridView = new ExpandableHeightGridView(getActivity());	
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView.setHorizontalSpacing(PADDING);
		gridView.setVerticalSpacing(PADDING);
		gridView.setNumColumns((int)NUM_COLUMNS);
		GalleryAdapter adapter = new GalleryAdapter(getActivity());
		adapter.setItemList(imagePaths);
		gridView.setAdapter(adapter);
		((ExpandableHeightGridView)gridView).setExpanded(true);
		rootView.addView(gridView);
		gridView.setPadding(0, 0, 0, PADDING);
		View grayLine = new View(getActivity());
		grayLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		grayLine.setBackgroundColor(Color.rgb(51, 51, 51));
		rootView.addView(grayLine);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Both stencil lists are read on each tap and passed to the full-image screen as
				// extras.
				ArrayList<String> stickerPaths = JournalManageActivity.getStencilArrayList(getActivity(), false);
				ArrayList<String> stickerNewArrayList = JournalManageActivity.getStencilArrayList(getActivity(),true);

				Log.d("GalleryFragment", "onItemClick");
				Global.DCDialog.showLoadingDialog(getActivity());
				// The grid position indexes this section's list, which can hold videos; for an
				// image the extra id is its index in imageList instead. For example, a first
				// section holding a video and then an image gives position 1 but id 0.
				if(imagePaths.get(position).isVideo == MediaItem.IS_IMAGE)
				{
					Intent i = new Intent(getActivity(), FullImageActivity.class);
					i.putExtra("image", (Serializable)imageList);
					i.putExtra("id", imageList.indexOf(imagePaths.get(position)));
					i.putExtra("ImagePath", imagePaths.get(position).assetUrl);
					i.putStringArrayListExtra("STICKER_PARAM", stickerPaths);
					i.putStringArrayListExtra("IS_NEW_STICKER", stickerNewArrayList);
					// Request code 1; the result comes back through onActivityResult, which
					// rebuilds only on RESULT_FIRST_USER.
					startActivityForResult(i, 1);					
				}
				else
				{
					// open the video in an external player
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String videoType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(imagePaths.get(position).assetUrl));
					// The file is shared through FileProvider under the package name plus
					// ".fileprovider", and the read grant lets the external player open that
					// content URI.
					intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", new File(imagePaths.get(position).assetUrl)), videoType != null ? videoType : "video/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// When no app can play the video, the exception is only logged.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
				// The loading dialog is hidden right after the launch, in both branches.
				Global.DCDialog.hideLoadingDialog();
			}
		});
	}


	/**
	 * Posts the login token and, when a location is known, its coordinates to GetUserStencilList,
	 * then saves the returned StencilList array under "StencilList_" plus the user id. The key
	 * uses "guest" unless a non-empty login token exists, and it is fixed in userId at call time.
	 * False results and error responses are ignored.
	 */
	private void renewStencil() {
		JSONObject params = new JSONObject();
		try {
			String tmpString = "guest";
			if(DCAccountManager.getInstance().getLoginToken() != null && !DCAccountManager.getInstance().getLoginToken().isEmpty()) {
				tmpString = DCAccountManager.getInstance().getUserId();
			}
			final String userId = tmpString;
			params.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
			Location userLocation = TBLocationHelper.getLocation();

			if (userLocation != null) {
				params.put("Latitude", userLocation.getLatitude());
				params.put("Longitude", userLocation.getLongitude());
			}

			TBDataManager.callOnlineAPI("GetUserStencilList", params, new TBResponse() {
				@Override
				public void resultFalseHandler(String errorCode) { }

				@Override
				public void onResponse(JSONObject response) {
					DCGlobal.DCLog.logJSONObject(response, "Stencil");
					try {
						Log.d("PhotoPicker", "[Set]UserId:" + userId);
						// A response without StencilList throws JSONException, which is only
						// logged, so the saved list stays as it was.
						DCSharedPreferences.saveJSONArray("StencilList_" + userId, response.getJSONArray("StencilList"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) { }
			}, this);
		} catch (JSONException e) {
			e.printStackTrace();
			Global.DCDialog.showErrorAlertDialog(e, getActivity(), null);
		}
	}

}
