/*
 * Map info-window view that shows a point's name and thumbnail from a JSON record. The constructor
 * inflates the layout into itself and calls reloadData, which calls reloadCell to set the name and
 * start loading the image. The image URL carries the login token. When the image arrives, the
 * stored marker is asked to show its info window again so the map redraws the view with the image.
 * setMarker must be given the current marker for that redraw to happen.
 */
package com.seltara.sections.checkstar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.DCAccountManager;
import com.google.android.gms.maps.model.Marker;
import com.seltara.sections.journal.photo.util.ImageCacheManager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckStarMapInfoWindow extends LinearLayout{

    /**
     * Set through setMarker; while it is null, a loaded image does not refresh the map.
     */
    Marker marker;
    private Context mContext;
    private JSONObject infoDataJsonObject;
    private Bitmap bitmap;
    private static final int rMainLayout = R.layout.checkstar_map_info_window;

    public CheckStarMapInfoWindow(Context context,JSONObject infoDataObject) {
        super(context);
        mContext= context;
        LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(rMainLayout,this,true);
        infoDataJsonObject = infoDataObject;
        this.reloadData();
    }

    /**
     * Does nothing when the record is null. After reloadCell it starts a second load into the same
     * view; getString throws when ThumbnailUrl is missing, leaving the URL null.
     */
    public void reloadData(){
        if (infoDataJsonObject!=null){
            reloadCell();

            String thumbnailUrl = null;
            try {
                thumbnailUrl = infoDataJsonObject.getString("ThumbnailUrl")+"&loginToken="+ DCAccountManager.getInstance().getLoginToken();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.default_journal_background);

            ImageView photoImageView = (ImageView)findViewById(R.id.checkstar_photoView);
            UrlImageViewHelper.setUrlDrawable(photoImageView,thumbnailUrl,R.drawable.default_journal_background,new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    bitmap = loadedBitmap;
                    // The map shows a static rendering of this view, so showing the window again
                    // is what makes the loaded image appear.
                    if (marker!=null)
                        marker.showInfoWindow();
                }
            });
        }
    }


    public void setMarker(Marker marker){
        this.marker = marker;
    }

    /**
     * Reloads only the name and image; the bitmap field keeps its earlier value.
     */
    public void setInfoData(JSONObject info){
        this.infoDataJsonObject = info;

        Log.d("TAG", "Checkstar info" + info.toString());

        reloadCell();
    }

    public JSONObject getData(){
        return this.infoDataJsonObject;
    }


    private void reloadCell() {

       TextView checkstarName = (TextView)findViewById(R.id.checkstarName);
        checkstarName.setText(this.infoDataJsonObject.optString("PoiName"));

        ImageView photoImageView = (ImageView)findViewById(R.id.checkstar_photoView);
        // optString gives an empty string for a missing URL, so the request URL then starts with
        // "&loginToken=".
        String thumbnailUrl = infoDataJsonObject.optString("ThumbnailUrl")+"&loginToken="+ DCAccountManager.getInstance().getLoginToken();
        UrlImageViewHelper.setUrlDrawable(photoImageView,thumbnailUrl,R.drawable.default_journal_background,new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                // The image is cached under the plain ThumbnailUrl, without the token suffix.
                ImageCacheManager.getInstance(mContext).putBitmapToCache(infoDataJsonObject.optString("ThumbnailUrl"), loadedBitmap);
                if (marker!=null)
                    marker.showInfoWindow();
            }
        });

    }
}
