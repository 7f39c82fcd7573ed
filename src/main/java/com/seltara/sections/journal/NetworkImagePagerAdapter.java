/*
 * Supplies a ViewPager with one network image page per journal photo. The constructor drops photos
 * whose Status is 2 or cannot be read, and getCount sizes the pager from that filtered list.
 * instantiateItem builds a TBNetworkImageView for a page and takes its URL from the photo's
 * LocalPath or ServerPath, or from the check-in POI's ThumbnailUrl when no photo is left. Each
 * page's key object is the view itself.
 */
package com.seltara.sections.journal;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.ui.TBNetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private JSONArray mImageList;
    private JSONObject mCheckinPoi;

    public NetworkImagePagerAdapter(Context context, JSONArray aImageURLs, JSONObject aCheckinPoi) {
        mContext = context;
        mImageList = aImageURLs;
        // mImageList stays null only when no list is passed. Otherwise it is replaced by the
        // filtered copy: three photos with Status 1, 2 and 0, for example, leave two pages.
        if (aImageURLs != null) {
            // keep only photos whose status is not 2
            JSONArray tList = new JSONArray();
            for (int i = 0; i < aImageURLs.length(); i++) {
                try {
                    JSONObject json = aImageURLs.getJSONObject(i);
                    if (json.getInt("Status") != 2) {
                        tList.put(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mImageList = tList;
        }
        // This logs the list as it was passed in, not the filtered copy.
        DCGlobal.DCLog.logJSONArray(aImageURLs, 0, "PhotoList");
        mCheckinPoi = aCheckinPoi;
    }

    @Override
    public int getCount() {
        // At least one page is always reported, so an empty or missing photo list still yields one
        // page for the check-in thumbnail or the default image.
        int count = 1;
        if (mImageList != null && mImageList.length() != 0) {
            count = mImageList.length();
        } else if (mCheckinPoi != null && mCheckinPoi.isNull("ThumbnailUrl")) {
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as the page key, so comparing references is enough.
        return view == ((TBNetworkImageView) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((TBNetworkImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TBNetworkImageView imageView = new TBNetworkImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setDefaultImageResId(R.drawable.default_journal_background);
        // This branch is taken only when no list was passed and there is no POI; the page keeps
        // the default image and gets no URL.
        if (mImageList == null && mCheckinPoi == null) {
            container.addView(imageView);
        } else {
            try {
                String tImagePath = null;
                Log.i("TAG", "image list:" + mImageList);
                // position is below getCount, which equals this list's length whenever the list is
                // non-empty, so the index stays in range.
                if (mImageList != null && mImageList.length() > 0) {
                    JSONObject obj = mImageList.getJSONObject(position);
                    // getString throws when ServerPath is missing. The view is then
                    // added without a URL and keeps the default image.
                    if (!obj.getString("ServerPath").isEmpty()) {
                        tImagePath = obj.getString("ServerPath");
                    }
                    // a local path takes precedence over the server path
                    if (!obj.optString("LocalPath").isEmpty()) {
                        tImagePath = obj.optString("LocalPath");
                    }
                } else {
                    if (mCheckinPoi != null && !mCheckinPoi.isNull("ThumbnailUrl")) {
                        tImagePath = mCheckinPoi.getString("ThumbnailUrl");
                    }
                }
                Log.i("TAG", "load image:" + tImagePath);
                imageView.setImageUrl(tImagePath, VolleyImageCache.getInstance().getImageLoader());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            container.addView(imageView);
        }
        return imageView;
    }
}
