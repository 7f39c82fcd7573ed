/*
 * Shows an image from a URL or a local path, trying sources in this order: the UrlImageViewHelper
 * memory cache, a local file, the ImageCacheManager disk cache, the data directory while offline,
 * and last a network download. Keys for UrlImageViewHelper carry the current login token as a
 * query parameter, while disk cache entries use the plain path. mImagePath and lastDrawable
 * remember the current image so that a repeated URL is not reloaded, and loadImageTask holds the
 * pending file decode, which is cancelled whenever the path changes. clearCache removes an image
 * from both caches and deletes a matching local file.
 */
package com.elrevik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.toolbox.ImageLoader;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.seltara.sections.journal.photo.util.ImageCacheManager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.util.Date;

public class TBNetworkImageView extends RecyclingImageView {

    /**
     * Path of the image now shown. Empty means the default image is showing, and null, set by
     * clearCache, forces the next setImageUrl call to reload.
     */
    private String mImagePath = "";
    private int defaultImageResId = 0;
    /**
     * Set by setImageDrawable and reused when setImageUrl receives the same path again.
     */
    private Drawable lastDrawable = null;
    private ImageCacheManager imageCacher;
    private LoadImage loadImageTask = null;

    public TBNetworkImageView(Context context) {
        super(context);
    }

    public TBNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clearing mImagePath and lastDrawable first means the next setImageUrl call with this url
     * skips the equal-path shortcut and fetches the image again.
     */
    public void clearCache(String url){

        mImagePath = null;
        lastDrawable = null;


        // Joins the token with '&' or '?', the same way setImageUrl builds its key.
        String newUrlString = url + (url.contains("?") ? "&" : "?") + "LoginToken="
                + (DCAccountManager.getInstance().getLoginToken() == null ? ""
                : DCAccountManager.getInstance().getLoginToken());

        //Remove from UrlImageViewHelper cache
        UrlImageViewHelper.remove(newUrlString);
        //Remove from Bitmap cache file
        ImageCacheManager.getInstance(getContext()).deleteFromCache(url);

        //Remove the local image file if it exists
        File file = new File(url);
        // The url is also tried as a file path, and for a remote URL no such file exists, so
        // nothing is deleted.
        if (file.exists())
            file.delete();
    }

    /**
     * Static form for callers without a view: it removes both the plain url and the token-tagged
     * url from both caches, then deletes a file at that path if one exists.
     */
    public static void clearCache(Context context, String url){
        String newUrlString = url + (url.contains("?") ? "&" : "?") + "LoginToken="
                + (DCAccountManager.getInstance().getLoginToken() == null ? ""
                : DCAccountManager.getInstance().getLoginToken());

        //Remove from UrlImageViewHelper cache
        UrlImageViewHelper.remove(url);
        //Remove from Bitmap cache file
        ImageCacheManager.getInstance(context).deleteFromCache(url);


        //Remove from UrlImageViewHelper cache
        UrlImageViewHelper.remove(newUrlString);
        //Remove from Bitmap cache file
        ImageCacheManager.getInstance(context).deleteFromCache(newUrlString);

        //Remove the local image file if it exists
        File file = new File(url);
        if (file.exists())
            file.delete();
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    /**
     * An empty url cancels any pending decode and shows defaultImageResId. A url equal to the
     * current path only re-applies lastDrawable, so setting the same path twice does not start a
     * second load.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {

        if (TextUtils.isEmpty(url)) {

            if (loadImageTask != null) {
                loadImageTask.cancel(true);
                loadImageTask = null;
            }
            this.mImagePath = "";
            Log.d(this.getClass().getName(), "TBNetworkImageView:url empty");
            setImageResource(defaultImageResId);
        } else if (url.equals(this.mImagePath)) {
            Log.d(this.getClass().getName(), "TBNetworkImageView:url equal");
            if (lastDrawable != null) {
                setImageDrawable(lastDrawable);
            }
        } else {
            // A new path replaces any decode still running for the previous one.
            if (loadImageTask != null) {
                loadImageTask.cancel(true);
                loadImageTask = null;
            }

            this.mImagePath = url;

            imageCacher = ImageCacheManager.getInstance(getContext());
            Log.i("ImageCache", "mImagePath" + mImagePath);

            String newUrlString = url
                    + (url.contains("?") ? "&" : "?") + "LoginToken="
                    + (DCAccountManager.getInstance().getLoginToken() == null ? ""
                    : DCAccountManager.getInstance().getLoginToken());

            Log.i("ImageCache", "newUrlString" + maskLoginToken(newUrlString));

            Bitmap bm = UrlImageViewHelper.getCachedBitmap(newUrlString);

            // On a miss, retries with a language-tagged key: mImagePath plus &LCID=, the
            // GlobalGetLanguage string, and then the token, with its separator still chosen from
            // the original url.
            if (bm == null) {
                String tmpString = mImagePath + "&LCID="
                        + getContext().getString(R.string.GlobalGetLanguage);

                tmpString = tmpString
                        + (url.contains("?") ? "&" : "?") + "LoginToken="
                        + (DCAccountManager.getInstance().getLoginToken() == null ? ""
                        : DCAccountManager.getInstance().getLoginToken());

                Log.i("ImageCache", "tmpString:" + maskLoginToken(tmpString));
                bm = UrlImageViewHelper.getCachedBitmap(tmpString);
            }



            if (bm != null) {
                Log.i("ImageCache", "TBNetworkImageView bm != null");
                setImageBitmap(bm);
            } else if (!mImagePath.contains("http")) {
                Log.i("ImageCache", "TBNetworkImageView url exten:"
                        + mImagePath);

                File file = new File(mImagePath);
                if (file.exists()) {
                    Log.i("ImageCache", "TBNetworkImageView url exist:"
                            + mImagePath);
                    loadImageTask = new LoadImage(this, file, defaultImageResId);
                    loadImageTask.execute();
                } else {
                    Log.i("ImageCache",
                            "TBNetworkImageView url not exist:" + mImagePath);
                    loadImageTask = new LoadImage(this, imageCacher.getFileFromCache(mImagePath), defaultImageResId);
                    loadImageTask.execute();
                }

            } else if (imageCacher.contains(mImagePath)) {
                Log.i("ImageCache",
                        "TBNetworkImageView url local cache exist");
                //Load on an AsyncTask so the UI thread is not blocked
                loadImageTask = new LoadImage(this, imageCacher.getFileFromCache(mImagePath), defaultImageResId);
                loadImageTask.execute();

            } else if ((getFileNameFromUri(mImagePath) != null)
                    && (imageCacher
                    .containsInDataDir(getFileNameFromUri(mImagePath)))
                    && !DCGlobal.DCData.isNetworkConnected(getContext())) {
                // Reached only for a url with a fileName query parameter whose file is in the data
                // directory, and only while the network is down; when online, the image is
                // downloaded instead.
                Log.i("ImageCache",
                        "TBNetworkImageView url check in file from data dir");

                loadImageTask = new LoadImage(this, imageCacher.getFileFromDataDir( getFileNameFromUri(mImagePath)), defaultImageResId);
                loadImageTask.execute();
            } else {

                // Loaded urls start with mImagePath because newUrlString is built from it, so a
                // url that no longer starts with the current path comes from a replaced request
                // and is ignored. A match stores the bitmap in the disk cache under the plain
                // path, where imageCacher.contains finds it on the next call, and a null bitmap
                // shows the default image.
                UrlImageViewCallback callback = new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                        {

                            if (url.startsWith(TBNetworkImageView.this.mImagePath)){
                                if(loadedBitmap !=null) {
                                    Log.d("ImageCache", "TBNetworkImageView image url match:" + maskLoginToken(url));
                                    imageCacher.putBitmapToCache(mImagePath, loadedBitmap);
                                } else {
                                    imageView.setImageResource(defaultImageResId);

                                }
                            } else
                            {
                                Log.d("ImageCache", "TBNetworkImageView image url not match:" + maskLoginToken(url));

                            }


                        }


                    }
                };
                // Downloads under the token-tagged key, the same key checked first above.
                UrlImageViewHelper.setUrlDrawable(this, newUrlString, null, callback);
            }
        }
    }

    // Hides the login token value so it does not end up in the log
    private static String maskLoginToken(String url) {
        // Example: ...?id=1&LoginToken=abc&x=2 becomes ...?id=1&LoginToken=***&x=2, because the
        // match stops at the next &.
        if (url == null) {
            return null;
        }
        return url.replaceAll("LoginToken=[^&]*", "LoginToken=***");
    }

    public String getFileNameFromUri(String sourceUri) {

        Uri imagePathUri = Uri.parse(sourceUri);
        String fileName = imagePathUri.getQueryParameter("fileName");

        Log.d("ImageCache", "ImageCachedName:" + fileName);

        return fileName;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        //set last drawable
        lastDrawable = drawable;

    }

    /**
     * Decodes a file into a bitmap off the UI thread. Each task stamps the view's tag with its
     * creation time, and onPostExecute applies the result only if the tag still holds that time,
     * so a task started later for the same view wins over an earlier one.
     */
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private ImageView imv;
        private File file;
        private long time;

        public LoadImage(ImageView imv, File file, int defaultImage) {
            super();
            this.imv = imv;
            this.file = file;

            this.time = new Date().getTime();
            imv.setTag(this.time);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;

            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            long _time = (Long) imv.getTag();

            if (_time == this.time) {
                imv.setImageBitmap(result);
            }
        }
    }
}
