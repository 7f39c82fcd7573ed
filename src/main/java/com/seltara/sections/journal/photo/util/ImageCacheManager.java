/*
 * A process-wide bitmap file cache. Files in cacheDir, under the external cache directory, are
 * named by the MD5 hex of the source string, so the same URL or path always maps to the same file
 * for reads, writes, deletes and lookups. dataDir, under internal files, is addressed by the raw
 * filename with no hashing. Read and write failures are swallowed or logged rather than thrown, so
 * a miss or a failed write only shows as a null or missing file.
 */
package com.seltara.sections.journal.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class ImageCacheManager {	
	public static final String TAG = ImageCacheManager.class.getName();
		
	private File cacheDir;
	private File dataDir;
	
	private Context mContext;
	
	/**
	 * Created on the first getInstance call. Later calls ignore their context and keep the first
	 * one.
	 */
	private static ImageCacheManager mImageCacheManager;

	private ImageCacheManager(Context context) {
		this.mContext = context;
		this.cacheDir = new File(this.mContext.getExternalCacheDir(), "imageCache");
		if (!cacheDir.exists()) {
			this.cacheDir.mkdirs();
		}
		// The internal directory is created once here; unlike cacheDir, nothing recreates it
		// later.
		this.dataDir = new File(this.mContext.getFilesDir(), "imageCache");
		if (!dataDir.exists()) {
			this.dataDir.mkdirs();
		}		
	}
	
	public static ImageCacheManager getInstance(Context context) {
		if (mImageCacheManager == null) {
			mImageCacheManager = new ImageCacheManager(context);
		}
		
		return mImageCacheManager;
	}
	
	/**
	 * A missing file throws FileNotFoundException, which is swallowed and gives null. A file
	 * BitmapFactory cannot decode also gives null.
	 */
	public Bitmap getBitmapFromCache(String filename) {
        String key = hashKeyForDisk(filename);
		File cacheFile = new File(cacheDir, key);
		Bitmap mBitmap = null;
		try {
		    FileInputStream fis = new FileInputStream(cacheFile);
			try {
				mBitmap = BitmapFactory.decodeStream(fis);
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
				
		return mBitmap;
	}
	  	
	/**
	 * Returns the hashed path whether or not the file exists.
	 */
	public File getFileFromCache(String filename) {
		String key = hashKeyForDisk(filename);
		File cacheFile = new File(cacheDir, key);
	    return cacheFile;
	}
	
	/**
	 * Uses the name as given, without hashing, unlike the cacheDir methods.
	 */
	public File getFileFromDataDir(String filename) {
	    File dataFile = new File(dataDir, filename);
	    return dataFile;
	}
	
	/**
	 * PNG is chosen when the name ends in ".png" in any case, such as "a.PNG", or when isPng is
	 * true. Because of short-circuiting, a null isPng throws on unboxing only when the name is not
	 * a PNG.
	 */
	public void putBitmapToCache(String filename, Bitmap image, Boolean isPng) {
		Bitmap.CompressFormat pictureType = Bitmap.CompressFormat.JPEG;
		
		if (filename.toLowerCase(Locale.US).endsWith(".png") || isPng) {
			pictureType = Bitmap.CompressFormat.PNG;
		}
		
        String key = hashKeyForDisk(filename);
        
        // The directory is created again in case it was removed after construction.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        
        
    	File file = new File(cacheDir, key);
    	try {
			OutputStream outputStream = new FileOutputStream(file);
			try {
				// The quality value only affects JPEG; PNG output is lossless.
				image.compress(pictureType, 100, outputStream);
				
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} catch (IOException e) {
			// Errors are logged and not rethrown, so a caller cannot tell that the write failed.
			Log.e("ExternalStorage", "Error writing " + file, e);
		} catch (Exception e) {
			Log.e(TAG, "putBitmapToCache(String filename, Bitmap image)", e);
		}
	}
	
	/**
	 * Same as the three-argument version, but the format depends only on the file extension.
	 */
	public void putBitmapToCache(String filename, Bitmap image) {
		Bitmap.CompressFormat pictureType = Bitmap.CompressFormat.JPEG;
		
		if (filename.toLowerCase(Locale.US).endsWith(".png")) {
			pictureType = Bitmap.CompressFormat.PNG;
		}
		
        String key = hashKeyForDisk(filename);
        
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        
        
    	File file = new File(cacheDir, key);
    	try {
			OutputStream outputStream = new FileOutputStream(file);
			try {
				image.compress(pictureType, 100, outputStream);
				
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} catch (IOException e) {
			Log.e("ExternalStorage", "Error writing " + file, e);
		} catch (Exception e) {
			Log.e(TAG, "putBitmapToCache(String filename, Bitmap image)", e);
		}
	}
	
	public void deleteFromCache(String filename) {
		final String key = hashKeyForDisk(filename);
		File file = new File(cacheDir, key);
        if (file != null) {
        	// The delete result is ignored, so a missing file passes silently.
        	file.delete();
        	System.gc();
        }
	}
	
	public boolean containsInDataDir(String filename) {
	    try {
            File file = new File(dataDir, filename);
            if (file != null) {
                return file.exists();
            }
        } catch (Exception e) {
            System.gc();
        }
	    
	    return false;
	}
	
	/**
	 * Hashes the name the same way as putBitmapToCache, so it reports whether that method's file
	 * is present.
	 */
	public boolean contains(String filename) {
		final String key = hashKeyForDisk(filename);
		
		try {
		    File file = new File(cacheDir, key);
		    if (file != null) {
		        return file.exists();
		    }
		} catch (Exception e) {
		    System.gc();
		}
		
		return false;
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for using as a disk filename.
	 * 
	 * @param key
	 *            The key used to store the file
	 * @return A {@link String} containing hex numbers of the MD5 hash of the
	 *         key.
	 */	
	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so keys are consistent only while that
			// charset stays the same.
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// The fallback is the decimal String hashCode, which can be negative, for example
			// "-123".
			cacheKey = String.valueOf(key.hashCode());
		}
		
		return cacheKey;
	}

	/**
	 * @return The hex representation of the given byte array.
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a signed byte into 0–255, so byte -1 becomes "ff". A single
			// digit such as "a" is padded to "0a", which gives 32 characters for an MD5 digest.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		
		return sb.toString();
	}
}
