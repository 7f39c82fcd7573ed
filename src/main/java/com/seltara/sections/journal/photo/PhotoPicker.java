/*
 * Shows the device's images in a grid, merged with a caller-supplied list of media items, and
 * returns the user's picks. onCreate reads the intent extras and caches any missing sticker
 * bitmaps. It then queries the MediaStore, merges in the input items and hands the list to
 * PhotoPickerAdapter, which owns the selection flags and count. The camera and edit screens are
 * started for a result, and any photo paths they return are inserted at the front of the full
 * list. On confirm, getReturnMediaItems folds unselected input items back in, rewrites each
 * status, and the list is returned under MEDIA_ITEM_LIST.
 */
package com.seltara.sections.journal.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.Response;
import com.elrevik.core.data.APIExecutor;
import com.seltara.sections.journal.photo.entity.MediaItem;
import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.ImageCacheManager;
import com.seltara.sections.journal.photo.util.Log;
import com.seltara.sections.journal.photo.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main entrance of the photo picker<br />
 * <br />
 * Required Input: <br />
 * ArrayList<String>: "STICKER_PARAM" = sticker URLs, if existed<br />
 * ArrayList<MediaItem>: "MEDIA_ITEM_LIST" = List of MediaItem<br />
 * Action String: ACTION_SELECT_PHOTO (Default) or ACTION_OPEN_CAMERA<br />
 * Boolean: "SMARTTIPS" = (true ? false) <br />
 * <br />
 * Output:<br />
 * MEDIA_ITEM_LIST result with modified isSelected and status fields.
 */
public class PhotoPicker extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = PhotoPicker.class.getName();

	public static final String ACTION_OPEN_CAMERA = "ACTION_OPEN_CAMERA";
	public static final String ACTION_SELECT_PHOTO = "ACTION_SELECT_PHOTO";
	public static final String MEDIA_ITEM_LIST = "MEDIA_ITEM_LIST";
	public static final String SMARTTIPS = "SMARTTIPS";
	
	/**
	 * The edit screen in onLongClick is started with the literal 1, which equals REQUEST_CAMERA,
	 * so its results go through the REQUEST_CAMERA branch of onActivityResult.
	 */
	private final int REQUEST_CAMERA = 1;
	private final int REQUEST_DIRECT_CAMERA = 2;

	/**
	 * fullMediaItemList holds the device images plus the merged input items; inputMediaItemList
	 * keeps the caller's items so getReturnMediaItems can fold them back into the result.
	 */
	private List<MediaItem> fullMediaItemList, inputMediaItemList;
	private PhotoPickerAdapter mPhotoPickerAdapter;
	private GridView mGridView;

	private String newPhotoPathString;
	/**
	 * Instance field, so the setup block in onCreate runs once per activity instance.
	 */
	private boolean viewLoaded;
	private boolean smartTipsFlag ;


	private ArrayList<String> specialStickerPaths;
	private ArrayList<String> specialStickerIsNew;
	
	/**
	 * Hides the selector, the Selected filter and every checkbox; protected so subclasses can read
	 * it.
	 */
	protected boolean isGuestMode;


	private static final int	rSelector = R.id.selector;

	private static final int rBtnAll = R.id.btn_all;
	private static final int rBtnSelected = R.id.btn_selected;
	private static final int rBtnCancel = R.id.btn_cancel;
	private static final int rBtnConfirm = R.id.btn_confirm;

	/**
	 * Protected so a subclass can swap the layout and buttons; onClick compares view ids against
	 * these values.
	 */
	protected int rLayout = R.layout.picture_picker;
	protected int rBtnTakePhoto = R.id.take_photo;
	protected int rBtnJournal = R.id.btn_journal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("PerformanceTesting", "[PhotoPicker][onCreate]");

		super.onCreate(savedInstanceState);
		setContentView(rLayout);

		// Reset before the intent is read, so a missing "isGuestMode" extra means normal mode.
		isGuestMode = false;

		if (!viewLoaded) {
			DeviceUtil.init(this);

			Intent msg = getIntent();
			ArrayList<MediaItem> inputList = null;

			if (msg != null) {
				Log.d(TAG, "msg:" + msg);

				if (msg.getExtras() != null) {
					Log.d(TAG, "extra:" + msg.getExtras());
				}

				// When the extra is absent, inputMediaItemList stays null, which skips both the
				// merge below and the fold-in in getReturnMediaItems.
				if ((inputList = msg.getParcelableArrayListExtra(MEDIA_ITEM_LIST)) != null) {
					inputMediaItemList = msg.getParcelableArrayListExtra(MEDIA_ITEM_LIST);
				}

				specialStickerPaths = msg.getStringArrayListExtra("STICKER_PARAM");
				specialStickerIsNew = msg.getStringArrayListExtra("IS_NEW_STICKER");
				smartTipsFlag = msg.getBooleanExtra(SMARTTIPS, false);
				isGuestMode = msg.getBooleanExtra("isGuestMode", false);

				// Only sticker URLs not already in ImageCacheManager are fetched, each at 450x450,
				// and each response is cached under its own URL as the key.
				if (null != specialStickerPaths && specialStickerPaths.size() > 0) {
					Log.d(TAG, "sticker: " + specialStickerPaths.toString());
					Log.d(TAG, "Sticker not null");

					// special sticker pre downloaded
					APIExecutor executor = new APIExecutor(this.getApplication());
					final ImageCacheManager imageCacher = ImageCacheManager.getInstance(this);
					for (final String sticker : specialStickerPaths) {
						if (!imageCacher.contains(sticker)) {
							Log.d(TAG, "Sticker:" + sticker);
							executor.downloadImage(sticker, new Response.Listener<Bitmap>() {

								@Override
								public void onResponse(Bitmap response) {
									Log.d(TAG, "Sticker response");
									// Add bitmap into cache
									imageCacher.putBitmapToCache(sticker, response);
								}
							}, 450, 450);
						}
					}
				}

				// Any other action, or none, just shows the grid.
				String actionString = msg.getAction();
				if (actionString != null) {
					if (actionString.equals(ACTION_OPEN_CAMERA)) {
						// This runs before the adapter exists; it works because the direct-camera
						// path of openCamera never touches mPhotoPickerAdapter. Setup below still
						// completes, and the camera result later finishes this picker.
						openCamera(REQUEST_DIRECT_CAMERA);
					} else if (actionString.equals(ACTION_SELECT_PHOTO)) {
						// Empty here; a hook for subclasses.
						hideAction();
					}
				}
			}

			findViewById(rSelector).setVisibility(isGuestMode? View.GONE : View.VISIBLE);
			findViewById(rBtnTakePhoto).setOnClickListener(this);
			findViewById(rBtnAll).setOnClickListener(this);
			findViewById(rBtnSelected).setOnClickListener(this);
			findViewById(rBtnCancel).setOnClickListener(this);

			// Device images are loaded first so that the merge can replace equal items in place or
			// put new input items at the front.
			fullMediaItemList = getImageMediaFiles();
			if (inputMediaItemList != null) {
				Log.d(TAG, "list merged");
				fullMediaItemList = mergeMediaItems(fullMediaItemList, inputMediaItemList);
			}

			mPhotoPickerAdapter = new PhotoPickerAdapter(this);
			mPhotoPickerAdapter.setLongClickListener(this);
			
			mPhotoPickerAdapter.setIsGuestMode(isGuestMode);

			// Goes through onClick, which marks All as selected and sets the full list on the
			// adapter. It must follow the adapter's creation, and it also comes before setAdapter,
			// so getCount never sees a null list.
			findViewById(rBtnAll).performClick();

			mGridView = ((GridView) findViewById(R.id.gridView1));
			mGridView.setAdapter(mPhotoPickerAdapter);

			viewLoaded = true;

		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == rBtnTakePhoto) {

			openCamera(REQUEST_CAMERA);

		} else if (v.getId() == rBtnConfirm || v.getId() == rBtnJournal) {

			setResultAndFinish();

		} else if (v.getId() == rBtnCancel) {

			setResult(RESULT_CANCELED);
			finish();

		} else if (v.getId() == rBtnAll) {

			findViewById(rBtnSelected).setSelected(false);

			findViewById(rBtnAll).setSelected(true);

			mPhotoPickerAdapter.setItemList(fullMediaItemList);

		} else if (v.getId() == rBtnSelected && !isGuestMode) {

			findViewById(rBtnSelected).setSelected(true);

			findViewById(rBtnAll).setSelected(false);

			// getSelectedItems returns a new list holding the same MediaItem objects, so toggling
			// a checkbox in this filtered view also changes the item inside fullMediaItemList.
			List<MediaItem> selectedList = mPhotoPickerAdapter.getSelectedItems();
			mPhotoPickerAdapter.setItemList(selectedList);

		}
	}

	@Override
	public boolean onLongClick(View v) {

		Log.d("CameraFlow", "ITEM:" + v.getTag());

		Intent mIntent = new Intent(PhotoPicker.this, EditPhotoActivity.class);
		mIntent.putExtra(SMARTTIPS, smartTipsFlag);
		if (specialStickerPaths != null) {
			mIntent.putExtra("STICKER_PARAM", specialStickerPaths);
		}

		if (specialStickerIsNew != null) {
			mIntent.putExtra("IS_NEW_STICKER", specialStickerIsNew);
		}

		mIntent.putExtra("ImagePath", v.getTag().toString());

		startActivityForResult(mIntent, 1);

		// Returning false leaves the long click unconsumed.
		return false;
	}

	/**
	 * Builds the result from the adapter's selected items. Input items that are not selected, have
	 * a non-empty photoId and are not STATUS_REMOVE are appended with isSelected false, so the
	 * status pass below marks them deleted. The contains check relies on MediaItem equality.
	 */
	private List<MediaItem> getReturnMediaItems() {
		Log.d("PerformanceTesting", "[PhotoPicker][getReturnMediaItems]");
		List<MediaItem> selected = mPhotoPickerAdapter.getSelectedItems();

		if (inputMediaItemList != null && inputMediaItemList.size() > 0) {

			for (MediaItem i : inputMediaItemList) {
				if (!selected.contains(i) && !TextUtils.isEmpty(i.photoId) && i.status != MediaItem.STATUS_REMOVE) {
					i.isSelected = false;
					selected.add(i);
				}
			}
		}

		// status 0: local, 1: new, 2: deleted
		for (int i = 0; i < selected.size(); i++) {
			MediaItem s = selected.get(i);
			// For example, a status-0 item left unchecked becomes 2, and a status-2 item checked
			// again becomes 1. Status values other than 0, 1 and 2 pass through unchanged.
			switch (s.status) {
			case 0:

				s.status = s.isSelected ? 0 : 2;

				break;
			case 1:
				s.status = s.isSelected ? 1 : 2;

				break;
			case 2:
				s.status = s.isSelected ? 1 : 2;

				break;
			default:
				break;
			}
			selected.set(i, s);
			Log.d(TAG, s.toString());
		}

		Log.d(TAG, "return " + selected.size() + " items");
		return selected;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CameraFlow", "requestCode:" + requestCode + " resultCode:" + resultCode);
		Log.d("PerformanceTesting", "[PhotoPicker][onActivityResult]");

		// Returned photos are added before the request code is examined, whatever the result code;
		// the direct-camera branch therefore returns a selection that already includes the new
		// photo.
		if (data != null) {
			// Add new photo to the full list
			saveNewPhoto(data, requestCode);
		}

		switch (requestCode) {
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {

			} else if (resultCode == RESULT_FIRST_USER) {

				Log.d("CameraFlow", "ScrollToTop");
				mGridView.smoothScrollToPosition(0, 0);
			}
			break;
		case REQUEST_DIRECT_CAMERA:

			if (resultCode == RESULT_OK) {
				setResultAndFinish();
			} else if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Reads the "NEW_PHOTO" string list from the result. Each path is inserted at index 0, so the
	 * last path in the list ends up first in the grid. With 5 items already selected the flag is
	 * false, and the new photos arrive unchecked.
	 */
	private void saveNewPhoto(Intent data, int requestCode) {
		Utils.showProgressDialog(this);

		// New photos start selected when they come from a camera, and only if fewer than 5
		// were selected beforehand. Every path in this result shares that one flag.
		boolean isSelected = ((requestCode == REQUEST_CAMERA || requestCode == REQUEST_DIRECT_CAMERA) && mPhotoPickerAdapter.getSelectedItemsCount() < PhotoPickerAdapter.MAX_SELECT_ITEM);

		final List<String> newPhotoPaths = data.getStringArrayListExtra("NEW_PHOTO");

		if (newPhotoPaths != null && newPhotoPaths.size() > 0) {
			Log.d(TAG, "newPhotoPaths.length: " + newPhotoPaths.size());

			for (String itemPath : newPhotoPaths) {
				MediaItem mMediaItem = new MediaItem();
				mMediaItem.assetUrl = itemPath;
				mMediaItem.isSelected = isSelected;
				mMediaItem.isVideo = MediaItem.IS_IMAGE;
				fullMediaItemList.add(0, mMediaItem);
			}

			// Update the picker
			mPhotoPickerAdapter.setItemList(fullMediaItemList);
			findViewById(rBtnAll).performClick();
			mGridView.smoothScrollToPosition(0, 0);
		}

		// onPause dismisses the dialog as well, in case the activity leaves before this point.
		Utils.dismissProgressDialog();

	}

	@Override
	protected void onPause() {
		Utils.dismissProgressDialog();
		super.onPause();
	}

	/**
	 * The cast holds because getReturnMediaItems builds on the ArrayList that getSelectedItems
	 * creates. Protected so a subclass's own button can finish with the same result.
	 */
	protected void setResultAndFinish() {
		Intent intent = new Intent();

		intent.putParcelableArrayListExtra(MEDIA_ITEM_LIST, (ArrayList<MediaItem>) getReturnMediaItems());

		setResult(RESULT_OK, intent);
		finish();
	}

	protected void hideAction() {
	}

	/**
	 * Take photo using access camera directly.
	 */
	public void openCamera() {
		openCamera(REQUEST_CAMERA);
	}

	/**
	 * A normal camera launch passes the current selected count under "SELECTED_COUNTER". A direct
	 * launch sets a flag instead and skips the adapter, which may not exist yet.
	 */
	private void openCamera(int requestCode) {

		System.gc();
		Intent mIntent = new Intent(PhotoPicker.this, CameraActivity.class);
		mIntent.putExtra(SMARTTIPS, smartTipsFlag);

		if (specialStickerPaths != null) {
			mIntent.putExtra("STICKER_PARAM", specialStickerPaths);
		}

		if (specialStickerIsNew != null) {
			mIntent.putExtra("IS_NEW_STICKER", specialStickerIsNew);
		}

		if (requestCode != REQUEST_DIRECT_CAMERA) {
			mIntent.putExtra("SELECTED_COUNTER", mPhotoPickerAdapter.getSelectedItemsCount());
		} else {
			mIntent.putExtra("REQUEST_DIRECT_CAMERA", true);
		}

		startActivityForResult(mIntent, requestCode);
	}

	/**
	 * Merge the new media list and old list
	 */
	private List<MediaItem> mergeMediaItems(List<MediaItem> itemlist, List<MediaItem> inputMediaList) {
		for (final MediaItem m : inputMediaList) {
			Log.d(TAG, "Input item: " + m.toString());
			switch (m.status) {
			case 0:

				m.isSelected = true;
				break;
			case 1:

				m.isSelected = true;
				break;
			case 2:

				m.isSelected = false;
				break;
			default:
				break;
			}
			if (!itemlist.contains(m)) {
				itemlist.add(0, m);
			} else {
				// update status
				int idx = itemlist.indexOf(m);
				itemlist.set(idx, m);
			}

		}

		return itemlist;
	}

	/**
	 * Get image files from device.
	 */
	private ArrayList<MediaItem> getImageMediaFiles() {

		ContentResolver cr = getContentResolver();

		String[] projection = {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns._ID };

		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

		ArrayList<MediaItem> itemlist = new ArrayList<MediaItem>();

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

				do {
					MediaItem mMediaItem = new MediaItem();

					String path = cursor.getString(dataColumn);

					if (newPhotoPathString != null && path.equals(newPhotoPathString)) {
						mMediaItem.isSelected = true;

					}
					mMediaItem.assetUrl = path;
					mMediaItem.isVideo = MediaItem.IS_IMAGE;
					mMediaItem.status = 0;
					itemlist.add(mMediaItem);

				} while (cursor.moveToNext());
			}
			cursor.close();

		}

		System.gc();
		return itemlist;
	}
	
	public Boolean getIsGuestMode() {
		return isGuestMode;
	}
}
