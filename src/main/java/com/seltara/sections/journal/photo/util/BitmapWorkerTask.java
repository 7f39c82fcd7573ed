/*
 * Loads one image for an ImageView on a background thread. It first tries the disk cache; on a
 * miss it either downloads an "HTTP"-prefixed source through APIExecutor, or decodes a local file
 * with optional target dimensions, then caches the result. The view is held weakly, and every
 * update checks that MediaUtil still reports this task as the view's task, so a task whose view
 * has been reused does nothing. Downloads set the view from their own callback, while cache hits
 * and local decodes reach the view through onPostExecute.
 */
package com.seltara.sections.journal.photo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.elrevik.core.data.APIExecutor;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	
	private static final String TAG = BitmapWorkerTask.class.getSimpleName();
	
	private final WeakReference<ImageView> imageViewReference;
	
	/**
	 * The source string; it is both the path or URL and the cache key.
	 */
	private String data;
	private ImageCacheManager mImageCache;
	private Context mContext;
	
	public BitmapWorkerTask(ImageView imageView) {
		// The view's context is later cast to Activity on the download path, so a non-Activity
		// context would throw there.
		this.mContext = imageView.getContext();
        // 使用WeakReference确保ImageView可以被垃圾回收
        imageViewReference = new WeakReference<ImageView>(imageView);
        
        this.mImageCache = ImageCacheManager.getInstance(this.mContext);
    }
	
	/**
	 * Replaces the singleton cache with the given one. If it is null, the cache read and the write
	 * after a local decode are skipped.
	 */
	public BitmapWorkerTask(ImageView imageView, ImageCacheManager imageCache) {
        this(imageView);
        this.mImageCache = imageCache;
    }

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		
		// params holds the source, width and height. Indexes 1 and 2 are read whenever index 0 is
		// non-empty, so callers must pass all three.
		if (!TextUtils.isEmpty(params[0])) {
			this.setData(params[0]);
			
			int tempWidth = 0;
			int tempHeight = 0;
			
			// Both sizes are used only if both are non-empty digit strings, so ("200", "abc")
			// leaves both at 0. A digit string beyond int range makes Integer.valueOf throw.
			if (!TextUtils.isEmpty(params[1]) 
					&& !TextUtils.isEmpty(params[2])
						&& TextUtils.isDigitsOnly(params[1]) 
				  	 		&& TextUtils.isDigitsOnly(params[2])) {
				tempWidth = Integer.valueOf(params[1]);
				tempHeight = Integer.valueOf(params[2]);
			}						
			
			
		    final ImageView imageView = getAttachedImageView();
		    if (mImageCache != null && !isCancelled() && imageView != null) {
		    	bitmap = mImageCache.getBitmapFromCache(getData());
		    }
			if (bitmap == null && !isCancelled() && imageView != null) {
				// The uppercase comparison also accepts "http" and "https" sources.
				if (getData().toUpperCase(Locale.US).startsWith("HTTP")) {
					APIExecutor aPIExecutor = new APIExecutor(((Activity) this.mContext).getApplication());
			        // The download is asynchronous, so bitmap stays null and doInBackground
			        // returns null. The listener sets the view and caches the response itself.
			        aPIExecutor.downloadImage(getData(), new Response.Listener<Bitmap>() {
			            @Override
			            public void onResponse(Bitmap response) {
			                if (response != null) {
			                	ImageView imageView = getAttachedImageView();
			                	if (imageView != null) {
			                		imageView.setImageBitmap(response);
			                	}
			                	mImageCache.putBitmapToCache(getData(), response);
			                }
			            }
			        }, tempWidth != 0 ? tempWidth : imageView.getWidth(), tempHeight != 0 ? tempHeight : imageView.getHeight());
				} else {
					// If either size is 0, both are replaced by Integer.MAX_VALUE.
					if (tempWidth != 0 && tempHeight != 0) {
						bitmap = MediaUtil.decodeSampledBitmapFromPath(getData(), tempWidth, tempHeight);
					}
					else {
						bitmap = MediaUtil.decodeSampledBitmapFromPath(getData(), Integer.MAX_VALUE, Integer.MAX_VALUE);
					}
				}
				
                
				// Only a freshly decoded local bitmap is written here; a cache hit skips this
				// whole block.
				if (bitmap != null && mImageCache != null) {						
					mImageCache.putBitmapToCache(getData(), bitmap);
				}
			}
		}
		
		return bitmap;
	}
	
	// 运行在UI线程里
    @Override
    protected void onPostExecute(Bitmap value) {
        // 如果task已经被取消，释放掉bitmap
        if (isCancelled()) {
            value = null;
        }
        
        final ImageView imageView = getAttachedImageView();
        // The view is checked again on the UI thread because it may have been given to another
        // task since the background step.
        if (value != null && imageView != null) {
        	imageView.setImageBitmap(value);
        }
    }
    
    private ImageView getAttachedImageView() {
        ImageView imageView = imageViewReference.get();
        BitmapWorkerTask bitmapWorkerTask = MediaUtil.getBitmapWorkerTask(imageView);
        
        // Identity comparison: the view counts as attached only while it still points at this
        // exact task.
        if (this == bitmapWorkerTask) {
            return imageView;
        }
        
        return null;
    }
    
    public String getData() {
 		return data;
 	}

 	public void setData(String data) {
 		this.data = data;
 	}

	
}
