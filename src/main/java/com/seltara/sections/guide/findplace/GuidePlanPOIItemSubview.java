/*
 * Shows one point of interest as a row with name, district, address, phone, opening hours and a
 * thumbnail, plus a detail area that expands and collapses by animating its height. After
 * construction the caller must call init to look up the child views and wire the detail click,
 * then update to fill the fields and start a background thumbnail download. updateSize stores the
 * detail area's measured height and collapses it to zero. showDetails and hideDetails then animate
 * between zero and that stored height, tracking the state in isOpen.
 */
package com.seltara.sections.guide.findplace;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class GuidePlanPOIItemSubview extends RelativeLayout {

    private Context _context;

    public int itemIdx;

    public JSONObject data;

    /**
     * Receives taps on the show-detail area; it is passed this whole subview rather than the
     * tapped child, so it can read public fields such as itemIdx or data.
     */
    public OnClickListener viewDetailListener;

    private TextView poiNameTextView;
    private TextView poiDistrictTextView;
    private ImageView poiPhotoImageView;
    private TextView poiAddressTextView;
    private TextView poiTelTextView;
    private TextView poiHoursTextView;

    private ImageView poiDistrictIconImageView;

    private RelativeLayout detailRelativeLayout;

    private RelativeLayout viewDetailRelativeLayout;

    /**
     * Full height of the detail area, captured by updateSize; it is the end value for showDetails
     * and the start value for hideDetails. It stays 0 until updateSize runs, so expanding earlier
     * animates from 0 to 0.
     */
    public int detailViewHeightInt;

    /**
     * Flipped as soon as an animation starts, not when it ends.
     */
    public boolean isOpen = false;

    /**
     * Each constructor inflates the same layout with attachToRoot true, so its views become
     * children of this RelativeLayout; child lookups are deferred to init.
     */
    public GuidePlanPOIItemSubview(Context context) {
        super(context);
        _context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.guideplan_poi_item_subview, this, true);
    }

    public GuidePlanPOIItemSubview(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.guideplan_poi_item_subview, this, true);
    }

    public GuidePlanPOIItemSubview(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        _context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.guideplan_poi_item_subview, this, true);
    }

    /**
     * Must run before update, updateSize, showDetails or hideDetails, because those dereference
     * the fields looked up here, which are null until then.
     */
    public void init(int idx) {
        itemIdx = idx;
        detailRelativeLayout = (RelativeLayout) findViewById(R.id.guideplan_poi_item_detail_view);
        poiNameTextView = (TextView) findViewById(R.id.guideplan_poi_item_name);
        poiDistrictTextView = (TextView) findViewById(R.id.guideplan_poi_item_district);
        poiPhotoImageView = (ImageView) findViewById(R.id.guideplan_poi_item_photo);
        poiAddressTextView = (TextView) findViewById(R.id.guideplan_poi_item_address);
        poiTelTextView = (TextView) findViewById(R.id.guideplan_poi_item_tel);
        poiHoursTextView = (TextView) findViewById(R.id.guideplan_poi_item_hours);
        poiDistrictIconImageView = (ImageView) findViewById(R.id.guideplan_poi_item_district_icon);

        viewDetailRelativeLayout = (RelativeLayout) findViewById(R.id.guideplan_poi_item_show_detail);

        viewDetailRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until viewDetailListener is assigned.
                if (viewDetailListener != null)
                    viewDetailListener.onClick(GuidePlanPOIItemSubview.this);

            }
        });

    }

    /**
     * Must run after a layout pass: getMeasuredHeight returns 0 before the view is measured. The
     * height is saved first, then the area is collapsed to 0 so the row starts closed.
     */
    public void updateSize(){
        detailViewHeightInt = detailRelativeLayout.getMeasuredHeight();

        ViewGroup.LayoutParams rl = detailRelativeLayout.getLayoutParams();
        rl.height = 0;
        detailRelativeLayout.setLayoutParams(rl);

    }

    public void update(HashMap<String, String> data) {
        poiNameTextView.setText(data.get("PoiName"));
        poiDistrictTextView.setText(data.get("DistrictName"));
        // The district label and its icon are hidden when the text is exactly "N/A"; nothing here
        // makes them visible again, so a row reused for another place keeps them hidden.
        if (poiDistrictTextView.getText().equals("N/A")) {
            poiDistrictTextView.setVisibility(View.GONE);
            poiDistrictIconImageView.setVisibility(View.GONE);
        }
        poiAddressTextView.setText(data.get("Address"));
        poiTelTextView.setText(data.get("Tel"));
        poiHoursTextView.setText(data.get("OpeningHours"));

        String imgUrlString = data.get("ThumbnailUrl");

        // The download task reads the image URL from the view's tag.
        poiPhotoImageView.setTag(imgUrlString);
        DownloadImagesTask onetask = new DownloadImagesTask();
        onetask.execute(poiPhotoImageView);
    }

    public void hideDetails(){

        ValueAnimator scaleYDownAnimator;
        // Animates the height from the stored full height down to 0 over 200 ms, writing the
        // layout height on every frame; visibility is left unchanged.
        scaleYDownAnimator = ValueAnimator.ofInt(detailViewHeightInt, 0);
        scaleYDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = detailRelativeLayout.getLayoutParams();
                layoutParams.height = val;
                detailRelativeLayout.setLayoutParams(layoutParams);
            }
        });
        scaleYDownAnimator.setDuration(200);
        scaleYDownAnimator.start();
        isOpen = false;
    }

    public void showDetails(){

        // Visibility is set before growing the height from 0 to detailViewHeightInt, so the area
        // is shown even if it was hidden elsewhere.
        detailRelativeLayout.setVisibility(View.VISIBLE);
        ValueAnimator scaleYDownAnimator;
        scaleYDownAnimator = ValueAnimator.ofInt(0, detailViewHeightInt);
        scaleYDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = detailRelativeLayout.getLayoutParams();
                layoutParams.height = val;
                detailRelativeLayout.setLayoutParams(layoutParams);
            }
        });
        scaleYDownAnimator.setDuration(200);
        scaleYDownAnimator.start();

        isOpen = true;

        Log.i("TAG", "try to showDetails");

    }

    /**
     * doInBackground runs off the UI thread and reads the URL from the image view's tag.
     * onPostExecute runs on the UI thread and sets the bitmap only when it is non-null, so a
     * failed download leaves the previous image in place.
     */
    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            return download_Image((String) imageView.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                imageView.setImageBitmap(result);
            }
        }

        /**
         * Returns null when any step throws (malformed URL, connection or read failure) or when
         * BitmapFactory cannot decode the stream. The finally block closes the stream and
         * disconnects on every path.
         */
        private Bitmap download_Image(String url) {

            Bitmap bmp = null;
            HttpURLConnection con = null;
            InputStream is = null;
            try {
                URL ulrn = new URL(url);
                con = (HttpURLConnection) ulrn.openConnection();
                is = con.getInputStream();
                bmp = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return bmp;
        }
    }

}
