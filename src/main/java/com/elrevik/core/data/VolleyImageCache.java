package com.elrevik.core.data;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.elrevik.core.AbstractApplication;

/**
 * One Volley ImageLoader for the app, on the application's request queue, with the decoded
 * bitmaps kept in memory up to an eighth of the heap.
 */
public class VolleyImageCache implements ImageLoader.ImageCache {

	private static VolleyImageCache instance;
	private final LruCache<String, Bitmap> cache;
	private final ImageLoader imageLoader;

	public static VolleyImageCache getInstance() {
		if (instance == null) {
			instance = new VolleyImageCache();
		}
		return instance;
	}

	private VolleyImageCache() {
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		imageLoader = new ImageLoader(AbstractApplication.getInstance().getRequestQueue(), this);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
