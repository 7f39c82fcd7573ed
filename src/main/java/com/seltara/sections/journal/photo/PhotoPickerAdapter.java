/*
 * A grid adapter over a list of MediaItems that keeps a selected count capped at MAX_SELECT_ITEM.
 * setItemList must be called before the grid asks for rows, since getCount reads the list
 * directly. Thumbnails come from ImageCacheManager or from a BitmapWorkerTask that shows a
 * placeholder while it loads. A tap on a cell is forwarded to that cell's checkbox, and a long
 * press passes the cell's image view to the listener set by the owner.
 */
package com.seltara.sections.journal.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.sections.journal.photo.entity.MediaItem;
import com.seltara.sections.journal.photo.util.AsyncDrawable;
import com.seltara.sections.journal.photo.util.BitmapWorkerTask;
import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.ImageCacheManager;
import com.seltara.sections.journal.photo.util.Log;
import com.seltara.sections.journal.photo.util.MediaUtil;
import com.seltara.sections.journal.photo.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the photo picker
 */
public class PhotoPickerAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = PhotoPickerAdapter.class.getName();
	/**
	 * Also read by PhotoPicker.saveNewPhoto to decide whether new camera photos start selected.
	 */
	public static final int MAX_SELECT_ITEM = 5;
	private View.OnLongClickListener longClickListener;

	private List<MediaItem> mMediaItems;
	private Context mContext;
	private int mThumbSize;
	private int mGridSize;
	private ImageCacheManager mImageCache;
	private Bitmap mPlaceHolderBitmap;
	/**
	 * Recomputed in setItemList and then adjusted by checkbox clicks and addSelectedItem; it is
	 * not derived again from the items on each call.
	 */
	private int selectedCountInt = 0;
	/**
	 * A boxed Boolean that getView unboxes, so setIsGuestMode must run before any cell is built.
	 */
	private Boolean isGuestMode;

	public PhotoPickerAdapter(Context c) {
		mContext = c;
		// Four cells per row; on a 1080-pixel-wide screen each cell and its decoded thumbnail are
		// 270 pixels square.
		mGridSize = (int) (DeviceUtil.getScreenWidth() / 4.0);
		mThumbSize = mGridSize;

		mImageCache = ImageCacheManager.getInstance(mContext);
		mPlaceHolderBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.empty_photo);
	}

	public int getCount() {
		return mMediaItems.size();
	}

	public Object getItem(int position) {
		return mMediaItems.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public int getSelectedItemsCount() {
		return selectedCountInt;
	}

	/**
	 * Returns a new list of the same item objects, in list order.
	 */
	public List<MediaItem> getSelectedItems() {
		List<MediaItem> itemList = new ArrayList<MediaItem>();
		for (MediaItem item : mMediaItems) {
			if (item.isSelected) {
				itemList.add(item);
			}
		}
		Log.d(TAG, "selected " + itemList.size() + " item");
		return itemList;
	}

	/**
	 * Ignored when the position is past the end or the count has already reached MAX_SELECT_ITEM.
	 */
	public void addSelectedItem(int position) {
		if (position < mMediaItems.size() && selectedCountInt < MAX_SELECT_ITEM) {
			MediaItem item = mMediaItems.get(position);
			item.isSelected = true;
			mMediaItems.set(position, item);
			selectedCountInt++;
			notifyDataSetChanged();
		}
	}

	/**
	 * Kept as the tag of each cell view; onClick and onLongClick read it back from there.
	 */
	class ViewHolder {
		ImageView		image;
		CheckedTextView	checkBox;
		ProgressBar		progressBar;
		ImageView		cloud;
		int				id;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it, and recounts the selected items
	 * from scratch.
	 */
	public void setItemList(List<MediaItem> mediaItems) {
		mMediaItems = mediaItems;
		selectedCountInt = 0;
		for (MediaItem item : mMediaItems) {
			if (item.isSelected)
				selectedCountInt++;
		}
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_item, null);

			holder.image = (ImageView) convertView.findViewById(R.id.thumbImage);
			holder.cloud = (ImageView) convertView.findViewById(R.id.cloud);
			holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.itemCheckBox);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.marker_progress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MediaItem item = mMediaItems.get(position);

		String imageUrlString = "";

		if (null != holder.image) {
			try {

				// show item
				if (TextUtils.isEmpty(item.assetUrl)) {
					if (TextUtils.isEmpty(item.localPath)) {
						imageUrlString = item.serverPath;
					} else {
						imageUrlString = item.localPath;
					}
				} else {
					imageUrlString = item.assetUrl;
				}

				holder.image.setId(position);
				// PhotoPicker.onLongClick reads this tag as the image path to edit.
				holder.image.setTag(imageUrlString);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(mGridSize, mGridSize));

				Bitmap value = null;

				if (mImageCache != null) {
					value = mImageCache.getBitmapFromCache(imageUrlString);
				}

				// On a cache hit the image is shown at once. Otherwise a task is started only when
				// cancelPotentialWork returns true, and the AsyncDrawable shows the placeholder
				// while tying the view to its task.
				if (value != null) {
					holder.image.setImageBitmap(value);
				} else if (MediaUtil.cancelPotentialWork(imageUrlString, holder.image)) {
					final BitmapWorkerTask task = new BitmapWorkerTask(holder.image);
					final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mPlaceHolderBitmap, task);

					holder.image.setImageDrawable(asyncDrawable);
					task.execute(imageUrlString, String.valueOf(mThumbSize), String.valueOf(mThumbSize));

				}

			} catch (Exception e) {
				// A loading failure is only logged; the checkbox and cloud icon are still bound
				// below.
				Log.e(TAG, "getView", e);
			}
		}

		if (null != holder.checkBox) {
			
			if (isGuestMode) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			
			// The id carries the position into the click listener below; a new listener is
			// attached on every bind.
			holder.checkBox.setId(position);
			holder.checkBox.setChecked(item.isSelected);

			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					((CheckedTextView) v).toggle();
					int position = v.getId();
					MediaItem item = mMediaItems.get(position);
					if (item.isSelected) {
						selectedCountInt--;
						item.isSelected = false;

					} else if (selectedCountInt < MAX_SELECT_ITEM) {
						selectedCountInt++;
						item.isSelected = true;

					} else {
						Utils.showAlertDialog(v.getContext(), mContext.getString(R.string.Camera_Alert_MaxPhotoTitle),
								mContext.getString(R.string.Camera_Alert_MaxPhoto));

						((CheckedTextView) v).setChecked(false);
						item.isSelected = false;

					}

					mMediaItems.set(position, item);
				}
			});
		}

		if (holder.cloud != null) {
			// Show cloud
			if (!TextUtils.isEmpty(imageUrlString) && imageUrlString.toUpperCase(Locale.US).startsWith("HTTP")) {
				holder.cloud.setVisibility(View.VISIBLE);
			} else {
				holder.cloud.setVisibility(View.GONE);
			}
		}

		holder.id = position;

		convertView.setLongClickable(true);
		// The whole cell gets the click listeners, so tapping anywhere on it toggles the checkbox
		// through onClick.
		convertView.setOnLongClickListener(this);
		convertView.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.checkBox.performClick();

	}

	@Override
	public boolean onLongClick(View v) {
		Log.d("CameraFlow", "Long Click item:" + v.getTag());

		if (longClickListener != null) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// The image view is passed rather than the cell, because its tag holds the source
			// path.
			longClickListener.onLongClick(holder.image);
		}

		return false;
	}

	public void setLongClickListener(View.OnLongClickListener lc) {
		this.longClickListener = lc;
	}

	public void setIsGuestMode(Boolean isGuest) {
		this.isGuestMode = isGuest;
	}
}
