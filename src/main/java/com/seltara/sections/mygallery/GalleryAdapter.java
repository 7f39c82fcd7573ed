/*
 * A grid adapter that shows square thumbnails for a list of MediaItem entries and reuses row views
 * through a ViewHolder. Video items get a micro thumbnail created right away. Image items come
 * from the ImageCacheManager cache when present, or else from a BitmapWorkerTask started behind an
 * AsyncDrawable that shows a placeholder bitmap. setItemList must run before the list is shown,
 * because getCount reads mItemList directly.
 */
package com.seltara.sections.mygallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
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

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	private static final String TAG = GalleryAdapter.class.getName();

	private Context mContext;
	/**
	 * Four columns with five padding gaps: (screen width − 5 × PADDING) / 4, truncated. For
	 * example, 1080 px wide with PADDING 10 gives 1030 / 4 = 257.5, so 257.
	 */
	private int mGridSize = (int) ((DeviceUtil.getScreenWidth() - GalleryFragment.PADDING * 5) / 4.0f);
	private int mThumbSize = mGridSize;
	private Bitmap mPlaceHolderBitmap;
	private ImageCacheManager mImageCache;
	public List<MediaItem> mItemList;

	public GalleryAdapter(Context c) {
		mContext = c;
		mImageCache = ImageCacheManager.getInstance(mContext);
		mPlaceHolderBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.empty_photo);
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position returns id 0, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.thumbImage);
			holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.itemCheckBox);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.marker_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MediaItem item = mItemList.get(position);
		if (holder.image != null) {
			try {
				// A recycled view is fully reset here: id, tag, scale type and a square size of
				// mGridSize. The tag holds the asset path of the row now shown.
				holder.image.setId(position);
				holder.image.setTag(item.assetUrl);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(mGridSize, mGridSize));
				// Video thumbnails are created in the calling thread, and the progress bar is
				// hidden only in this branch.
				if (item.isVideo == MediaItem.IS_VIDEO) {
					holder.image.setImageBitmap(
						ThumbnailUtils.createVideoThumbnail(item.assetUrl, Thumbnails.MICRO_KIND)
					);
					holder.progressBar.setVisibility(View.GONE);
				} else {
					Bitmap value = null;
					if(mImageCache != null) {
						value = mImageCache.getBitmapFromCache(item.assetUrl);
					}
					if(value != null) {
						holder.image.setImageBitmap(value);
					} else {
						// A new load starts only when MediaUtil.cancelPotentialWork returns true.
						// Then the placeholder drawable holding the task is set before the task
						// runs, with the path and the thumbnail width and height passed as
						// strings.
						if(MediaUtil.cancelPotentialWork(item.assetUrl, holder.image)) {
							BitmapWorkerTask task = new BitmapWorkerTask(holder.image);
							AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mPlaceHolderBitmap, task);
							holder.image.setImageDrawable(asyncDrawable);
							task.execute(
								item.assetUrl,
								String.valueOf(mThumbSize),
								String.valueOf(mThumbSize)
							);
						}
					}
				}
			} catch (Exception e) {
				// Any failure while filling the image is logged, and the row is still returned.
				Log.e(TAG, "getView", e);
			}
		}
		if (holder.checkBox != null) {
			// The checkbox is always hidden in this adapter.
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.id = position;
		return convertView;
	}

	public List<MediaItem> getItemList() {
		return mItemList;
	}

	/**
	 * Replaces the whole list and tells the grid to rebuild its rows.
	 */
	public void setItemList(List<MediaItem> itemList) {
		mItemList = itemList;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView image;
		int id;
		CheckedTextView checkBox;
		ProgressBar progressBar;
	}
}
