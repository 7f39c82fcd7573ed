/*
 * Holds one photo or video entry: its status, ids, server, local and asset paths, selection flag,
 * name and an optional bitmap, and passes it between components as a Parcelable. writeToParcel and
 * the private Parcel constructor must write and read fields in exactly the same order. The bitmap
 * travels as JPEG bytes preceded by their length, where 0 means no bitmap. equals matches two
 * items on a shared non-empty assetUrl or localPath, and otherwise on serverPath.
 */
package com.seltara.sections.journal.photo.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class MediaItem implements Parcelable {
	
	/**
	 * Values stored in isVideo.
	 */
	public static final int IS_IMAGE = 0;
	public static final int IS_VIDEO = 1;

	/**
	 * Values stored in status.
	 */
	public static final int STATUS_NEW = 0;
	public static final int STATUS_UNCHANGE = 1;
	public static final int STATUS_REMOVE = 2;

	public int status;
	public String photoId;
	public String serverPath;
	public String localPath;

	public String assetUrl;
	public int isVideo;

	public boolean isSelected;
	public String mediaName;
	public Bitmap mediaFile;
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    
	    dest.writeInt(status);
	    dest.writeString(photoId);
	    dest.writeString(serverPath);
	    dest.writeString(localPath);
	    dest.writeString(assetUrl);
	    dest.writeInt(isVideo);
	    // The boolean is written as 1 or 0 because the reader compares it with 1.
	    dest.writeInt(isSelected ? 1 : 0);
	    dest.writeString(mediaName);
	    
	    if (mediaFile != null) {
   			ByteArrayOutputStream stream = new ByteArrayOutputStream();   
   			// The bitmap is re-encoded as JPEG at quality 100, so the receiver decodes new JPEG
   			// data and any alpha channel is lost.
   			mediaFile.compress(Bitmap.CompressFormat.JPEG, 100, stream);   
   			byte[] byteArray = stream.toByteArray();
   			// The explicit length lets the reader size its array. readByteArray needs an array
   			// whose length matches the one writeByteArray stored.
   			dest.writeInt(byteArray.length);
   			dest.writeByteArray(byteArray);
		} else {
			// A length of 0 tells the reader there is no bitmap.
			dest.writeInt(0);
		}
	}

    private MediaItem(Parcel in) {	    
	    status = in.readInt();
	    photoId = in.readString();
	    serverPath = in.readString();
	    localPath = in.readString();
	    assetUrl = in.readString();
	    isVideo = in.readInt();
	    isSelected = in.readInt() == 1;
	    mediaName = in.readString();
	    // A zero length, whether from a null bitmap or from empty compressed output, gives a null
	    // mediaFile.
	    int length = in.readInt();
	    if (length != 0) {
            byte[] byteArray = new byte[length];
   			in.readByteArray(byteArray);
   			mediaFile = BitmapFactory.decodeByteArray(byteArray, 0, length);
		} else {
			mediaFile = null;
		}
    }
    
    /**
     * Android uses this CREATOR to rebuild items from a Parcel, including for
     * getParcelableArrayListExtra.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
    
	public MediaItem() {
		super();
	}
	
	@Override
	public boolean equals(Object o) {
		try {
			// Passing anything other than a MediaItem makes the cast throw; the exception is
			// caught and the method returns false. A null argument also returns false.
			MediaItem items = (MediaItem) o;
			if (items != null) {
				// For example, two items with assetUrl "a" are equal even if their serverPaths
				// differ. serverPath decides only when neither the asset nor the local path
				// matches, and both serverPaths must be non-empty.
				if ((!TextUtils.isEmpty(assetUrl) && !TextUtils.isEmpty(items.assetUrl) && assetUrl.equals(items.assetUrl))
						|| (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(items.localPath) && localPath.equals(items.localPath))) {
					return true;
				}
				else if (!TextUtils.isEmpty(serverPath) && !TextUtils.isEmpty(items.serverPath)) {
					return serverPath.equals(items.serverPath);
				}
			}
		} catch (Exception e) {}
		
		return false;
	}
	
	@Override
	public String toString() {
		// Locale.US keeps the number formatting the same whatever the device locale is.
		String result = String.format(Locale.US, "MediaItem - mediaName: %s, photoId: %s, localPath: %s, assetUrl: %s, serverPath: %s, status: %d", mediaName, photoId, localPath, assetUrl, serverPath, status);
				
		return result;
	}
}
