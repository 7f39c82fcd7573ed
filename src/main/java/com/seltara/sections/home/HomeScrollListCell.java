/*
 * A RelativeLayout cell for a home-screen scroll list that fills itself from one JSON object and
 * reacts to taps on its "more" area. The constructors inflate the cell layout and cache its child
 * views, so one of the two fill methods must be called afterwards. initData shows either an event
 * or place (isPOI true) or a guide, and its tap handler passes the same JSON to the listener.
 * initEvent shows a promotion; its tap handler logs tracking, splits the TargetType number into a
 * type and an action, then opens a screen, a browser or an error dialog. The listener stored by
 * the fill methods is shared with isLogin, which uses it to ask for a login alert.
 */
package com.seltara.sections.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.CategoryData;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDateFormatter;
import com.elrevik.core.data.VolleyImageCache;
import com.elrevik.ui.TBNetworkImageView;
import com.seltara.sections.home.component.HomeResponseListener;
import com.seltara.sections.usefulinfo.component.FixedSizeRelativeLayout;
import com.seltara.view.sections.EcouponFragment;

import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScrollListCell extends RelativeLayout {
	/**
	 * Set by each fill method; it gets tapped item data and, from isLogin, the login-alert
	 * request.
	 */
	private HomeResponseListener _listener;
    private TextView _tvTitle;
    private TextView _tvContent;
    private TBNetworkImageView _mainImageView;
    private LinearLayout _textContainer;
    /**
     * Holds the parent of the button view, not the button itself, so a tap anywhere in that parent
     * area triggers the click handlers set in the fill methods.
     */
    private FixedSizeRelativeLayout _btnMore;
    /**
     * Countdown limit in days; a countdown is written only when the rounded number of days left is
     * at most this value, because the test is dayDiff < maxDayLeft + 1.
     */
    private int maxDayLeft = 5;

	/**
	 * This constructor has no attribute set, so setAttributes is skipped.
	 */
	public HomeScrollListCell(Context context) {
		super(context);
        inflateLayout(context);
	}

	public HomeScrollListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
        setAttributes(context, attrs);
        inflateLayout(context);
	}

	public HomeScrollListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setAttributes(context, attrs);
        inflateLayout(context);
	}

	private void setAttributes(Context context, AttributeSet attrs) {
	}
	
	/**
	 * Attaches the layout to this cell (attachToRoot is true) and caches child views; if no
	 * inflater is returned, every cached view field stays null.
	 */
	private void inflateLayout(Context context) {
		// INFLATE LAYOUT
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(mInflater != null) {
            View mView = mInflater.inflate(R.layout.home_scroll_list_cell, this, true);
            this._tvTitle = (TextView)mView.findViewById(R.id.tvScrollListCellGuideTitle);
            this._tvContent = (TextView)mView.findViewById(R.id.tvScrollListCellGuideContent);
            this._mainImageView = (TBNetworkImageView)mView.findViewById(R.id.bgImageViewTBNetworkImageView);
            this._textContainer = (LinearLayout)mView.findViewById(R.id.textContainerOfScrollCell);
            this._btnMore = (FixedSizeRelativeLayout) mView.findViewById(R.id.btnMoreOfScrollListCell).getParent();
   		}
	}

    /**
     * Throws JSONException when a key read with getString or getInt is missing, such as PoiName,
     * GuideName, Duration, PoiCount, FaveCount or AuthorName.
     */
    public void initData(final JSONObject dataObj, final Boolean isPOI, HomeResponseListener listener) throws JSONException {
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

    	_listener = listener;
    	// Skipped in the layout editor preview, which has no data or network images.
    	if (!isInEditMode()) {
            _mainImageView.setDefaultImageResId(R.drawable.default_guide_image);
            if (isPOI) {
                try {
                    CategoryData poiCategory = new CategoryData(dataObj.getString("CategoryId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LinearLayout ll = (LinearLayout)findViewById(R.id.scrollListCellDistrictLayout);
                RelativeLayout rl = (RelativeLayout)findViewById(R.id.scrollListCellContentLayout);
                // Without both event dates the item is a plain place: with no district, the
                // district and content layouts are removed; with a district, it is shown and the
                // content text view is removed. Removed views are not added back by this code.
                if(dataObj.isNull("EventStartDate") || dataObj.isNull("EventEndDate")){
                    if(dataObj.isNull("DistrictName")){
                        _textContainer.removeView(ll);
                        _textContainer.removeView(rl);
                    } else {
                        ll.setVisibility(VISIBLE);
                        TextView tvDistrict = (TextView)findViewById(R.id.tvScrollListCellDistrict);
                        tvDistrict.setText(dataObj.getString("DistrictName"));
                        _textContainer.removeView(_tvContent);
                    }

                }else {
                    Date stratDate = DCGlobal.DCData.getDateFromJSONDate(dataObj.getString("EventStartDate"));
                    Date endDate = DCGlobal.DCData.getDateFromJSONDate(dataObj.getString("EventEndDate"));
                        String startDateStr = TBDateFormatter.getEventDateFormat(getContext(), stratDate);
                        String endDateStr = TBDateFormatter.getEventDateFormat(getContext(), endDate);
                        // If both dates format to the same text, it is shown once; otherwise the
                        // result is "start", the resource word for "to", then "end".
                        String date = startDateStr.equals(endDateStr) ? startDateStr : startDateStr + " " + getResources().getString(R.string.Home_Event_Date_To) + " " + endDateStr;
                        _tvContent.setText(date);
                        Date now = new Date();

                        TextView tvDayLeft = (TextView)findViewById(R.id.tvDayLeft);
                        // Past end dates get no countdown, and tvDayLeft keeps whatever text it
                        // had.
                        if(now.before(endDate)){
                            Long diff = endDate.getTime() - now.getTime();
                            // Example: an end 2.6 days away gives 224,640,000 ms / 86,400,000 =
                            // 2.6, rounded to 3, so the countdown shows. 5.4 days rounds to 5 and
                            // shows; 5.6 days rounds to 6 and does not.
                            int dayDiff = (int)Math.round((diff.longValue() * 1.0) / (24 * 60 * 60 * 1000));
                            if(dayDiff < maxDayLeft + 1){
                                String dayLeftString = getResources().getString(R.string.Home_Event_Date_Last);
                                // The resource string's %d and %s are filled with replaceFirst
                                // rather than String.format; %s becomes "s" only for more than one
                                // day.
                                dayLeftString = dayLeftString.replaceFirst("%d",dayDiff + "");
                                if(dayDiff > 1){
                                    dayLeftString = dayLeftString.replaceFirst("%s","s");
                                } else {
                                    dayLeftString = dayLeftString.replaceFirst("%s","");
                                }
                                tvDayLeft.setText(dayLeftString);
                            }

                        }
                        // Event cells never show the district row.
                        _textContainer.removeView(ll);

                }


                // Html.fromHtml turns entities and tags in the name into plain text.
                this._tvTitle.setText(Html.fromHtml(dataObj.getString("PoiName")).toString());

                // With a null or empty URL the default image set above stays in place.
                if (dataObj.isNull("ThumbnailUrl") || dataObj.optString("ThumbnailUrl").isEmpty()) {

                } else {
                    this._mainImageView.setImageUrl(dataObj.getString("ThumbnailUrl"), VolleyImageCache.getInstance().getImageLoader());

                }

            } else {

                this._tvTitle.setText(Html.fromHtml(dataObj.getString("GuideName")).toString());
                int duration = dataObj.getInt("Duration");
                int activityCount =  dataObj.getInt("PoiCount");
                // Example: Duration 1 and PoiCount 3 give no day suffix and the "ies" activity
                // suffix; Duration 2 and PoiCount 1 give the day suffix and the "y" suffix.
                String dayExtendString = duration > 1 ? getResources().getString(R.string.MyGuide_Label_Duration_Content_s) : "";
                String s = activityCount > 1 ? getResources().getString(R.string.MyGuide_Label_Duration_Content_ies) : getResources().getString(R.string.MyGuide_Label_Duration_Content_y);
                String dayString = getResources().getString(R.string.MyGuide_Label_Duration_ContentA);
                dayString = dayString.replaceFirst("%d",duration+"");
                dayString = dayString.replaceFirst("%s",dayExtendString);
                String actString = getResources().getString(R.string.MyGuide_Label_Duration_ContentB);
                actString = actString.replaceFirst("%d",activityCount+"");
                actString = actString.replaceFirst("%s",s);
                this._tvContent.setText(dayString+actString);


                LinearLayout l = (LinearLayout)findViewById(R.id.homeScrollListCellFaveCountLayout);
                l.setVisibility(VISIBLE);
                TextView tvCount  = (TextView)findViewById(R.id.tvHomeScrollListCellFaveCount);
                tvCount.setText(String.valueOf(dataObj.getInt("FaveCount")));

                TextView tvAuthor  = (TextView)findViewById(R.id.tvScrollListCellGuideAuthor);

                tvAuthor.setText(getResources().getString(R.string.Home_Guide_Author)+" "+ dataObj.getString("AuthorName"));

                if (dataObj.isNull("ThumbnailUrl") || dataObj.optString("ThumbnailUrl").isEmpty()) {

                } else {
                    this._mainImageView.setImageUrl(dataObj.getString("ThumbnailUrl"), VolleyImageCache.getInstance().getImageLoader());

                }
                
            }
            
        }

        // Installed even in edit mode. The ad click is logged only when both event dates are
        // present, the same test that picks the event branch above; then the original JSON goes to
        // the listener.
        this._btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if (!dataObj.isNull("EventStartDate") && !dataObj.isNull("EventEndDate")) {
                    Global.AppGlobal.setWTAdClick("homepage_event", "homepage event", "home_event_click", "event", dataObj.optString("PoiName"));
                }
				HomeScrollListCell.this._listener.onScrollItemClick(dataObj);
			}
		});
    }

    /**
     * Unlike initData, no click handler is set in edit mode. PromotionName is required; other keys
     * are read with opt methods.
     */
    public void initEvent(final JSONObject dataObj, HomeResponseListener listener) throws JSONException {
        _listener = listener;
        if (!isInEditMode()) {
            _mainImageView.setDefaultImageResId(R.drawable.default_guide_image);
            _tvTitle.setText(dataObj.getString("PromotionName"));

            // The text is cleared after each entry that is not SubTitle, and the loop stops at the
            // first SubTitle entry. If Display is missing or empty, the loop never runs and
            // _tvContent keeps its earlier text.
            JSONArray arr = dataObj.optJSONArray("Display");
            for(int i = 0 ; arr != null && i < arr.length() ; ++i){
                JSONObject obj = arr.getJSONObject(i);
                if(obj.optString("Field").equals("SubTitle")){
                    _tvContent.setText(obj.optString("Content"));
                    break;
                }
                _tvContent.setText("");
            }
            if (dataObj.isNull("ThumbnailUrl") || dataObj.optString("ThumbnailUrl").isEmpty()) {

            } else {
                Log.d("promotion",dataObj.getString("ThumbnailUrl"));
                _mainImageView.setImageUrl(dataObj.getString("ThumbnailUrl"), VolleyImageCache.getInstance().getImageLoader());
            }

            // TargetData arrives as a JSON string. When it is absent, empty or unparsable, an
            // empty object remains, and its length of 0 later leads to the load-error dialog.
            JSONObject tmpTargetData = new JSONObject();
            try{
                if(!dataObj.optString("TargetData").isEmpty()){
                    tmpTargetData = new JSONObject(dataObj.optString("TargetData"));
                }
            } catch (JSONException e){
                Log.e("PromotionBox", e.getMessage());
            }

            // A final copy is needed so the anonymous click handler can capture it.
            final JSONObject targetData = tmpTargetData;

            _btnMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Global.AppGlobal.setWTAdClick("homepage_promotion", "homepage promotion", "home_promotion_click", "promotion", dataObj.optString("PromotionName"));
                    // Example: PromotionId 12 with a logged-in user gives
                    // "homepage_event_12_login"; a guest gives "homepage_event_12_guest".
                    String str = "homepage_event_"+dataObj.optString("PromotionId");
                    if( DCAccountManager.getInstance().getIsLoggedIn()) {
                        str += "_login";
                    } else {
                        str += "_guest";
                    }
                    Global.AppGlobal.setWTEventTracking("/TB/Home", "Home Event", str);

                    // Each branch below recomputes the type from TargetType; any type not matched
                    // falls to the "invalid type" log at the end.
                    if(getPromotionType(dataObj) == PromotionType.eCoupon){
                        switch(getPromotionAction(dataObj)){
                            // Opening the coupon category list needs neither target data nor a
                            // login.
                            case CategoryList:
                                Log.d("PromotionBox", "CategoryList - click");
                                EcouponFragment fragment = new EcouponFragment();
                                DCGlobal.FragmentActivityUtils.pushContentToStack(CoreActivity.getInstance(), fragment, DCGlobal.FragmentActivityUtils.AnimationType.SlideinFromRight);
                                break;
                            // Needs target data and a login; for a guest, isLogin asks the
                            // listener for a login alert and nothing opens.
                            case eCouponList:
                                if(targetData.length() == 0){
                                    Global.DCDialog.showAlertDialog(CoreActivity.getInstance(), getResources().getString(R.string.General_Alert_DataLoadError));
                                }else{
                                    if(isLogin()){
                                        String brandId = targetData.optString("Merchant_id");
                                        Global.AppGlobal.openEcouponCompanyDetailsActivity(CoreActivity.getInstance(), brandId, false);
                                    }
                                }
                                break;
                            // Same login rule as the list case, but reads CouponId from the target
                            // data.
                            case DetailView:
                                if(targetData.length() == 0){
                                    Global.DCDialog.showAlertDialog(CoreActivity.getInstance(), getResources().getString(R.string.General_Alert_DataLoadError));
                                }else {
                                    if(isLogin()){
                                        String couponId = targetData.optString("CouponId");
                                        Global.AppGlobal.openEcouponDetailsActivity(CoreActivity.getInstance(), couponId, false, false, false);
                                    }
                                }
                                break;
                            default:
                                Log.e("PromotionBox", "invalid action");
                            break;
                        }
                    }else if(getPromotionType(dataObj) == PromotionType.POI){
                        if(targetData.length() == 0){
                            Global.DCDialog.showAlertDialog(CoreActivity.getInstance(), getResources().getString(R.string.General_Alert_DataLoadError));
                        }else {
                            // DetailView is the only action handled for places.
                            switch (getPromotionAction(dataObj)) {
                                case DetailView:
                                    String poiID = targetData.optString("PoiId");
                                    String poiAddressId = targetData.optString("PoiAddressId");
                                    Global.AppGlobal.openPoiActivity(CoreActivity.getInstance(), poiID, poiAddressId);

                                    break;
                                default:
                                    Log.e("PromotionBox", "invalid action");
                                    break;
                            }
                        }
                    }else if(getPromotionType(dataObj) == PromotionType.Other){
                        if(targetData.length() == 0){
                            Global.DCDialog.showAlertDialog(CoreActivity.getInstance(), getResources().getString(R.string.General_Alert_DataLoadError));
                        }else {
                            switch (getPromotionAction(dataObj)) {
                                case ExternalLink:
                                    // optString gives "" when Url is absent, and that is shown
                                    // as a load error.
                                    if(targetData.optString("Url").isEmpty()){
                                        Global.DCDialog.showAlertDialog(CoreActivity.getInstance(), getResources().getString(R.string.General_Alert_DataLoadError));
                                        break;
                                    }
                                    // ACTION_VIEW hands the URI to whatever app handles it,
                                    // started from this view's context.
                                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(targetData.optString("Url")));
                                    getContext().startActivity(browse);
                                    break;
                                default:
                                    Log.e("PromotionBox", "invalid action");
                                    break;
                            }
                        }
                    }else{
                        Log.e("PromotionBox", "invalid type");
                    }
                }
            });

        }
    }

    // TargetType hundreds digit selects the promotion type
    private PromotionType getPromotionType(JSONObject dataObj){
        int type = dataObj.optInt("TargetType");
        Log.d("PromotionBox", "ReturnType:"+(int)Math.floor((float)type/100));
        PromotionType s = null;
        switch((int)Math.floor((float)type/100)){
            case 1:
                s = PromotionType.eCoupon;
                break;
            case 2:
                s = PromotionType.POI;
                break;
            case 3:
                s = PromotionType.Other;
                break;
            default:
                s = PromotionType.InvalidType;
                break;
        }

        return s;
    }

    // TargetType last two digits select the action
    private PromotionAction getPromotionAction(JSONObject dataObj){
        int type = dataObj.optInt("TargetType");
        Log.d("PromotionBox", "ReturnAction:"+type%100);
        PromotionAction s = null;
        switch(type%100){
            case 0:
                s = PromotionAction.ExternalLink;
                break;
            case 1:
                s = PromotionAction.CategoryList;
                break;
            case 4:
                s = PromotionAction.eCouponList;
                break;
            case 5:
                s = PromotionAction.DetailView;
                break;
            default:
                s = PromotionAction.InvalidAction;
                break;
        }
        return s;
    }

    /**
     * When logged out, this sends {"ShowLoginAlertBox": true} to the listener instead of item data
     * and returns false, so the listener must tell this object apart from tapped items. It relies
     * on _listener already being set by initEvent.
     */
    private boolean isLogin(){
        Log.d("PromotionBox", DCAccountManager.getInstance().getIsLoggedIn()+"");
        if(!DCAccountManager.getInstance().getIsLoggedIn()){
            JSONObject json = new JSONObject();
            try{
                json.put("ShowLoginAlertBox",true);
            }catch(JSONException e){
                Log.e("PromotionBox", e.getMessage());
            }
            _listener.onScrollItemClick(json);
            return false;
        }
        return true;
    }

	/**
	 * Measures exactly as RelativeLayout does.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    /**
     * A dialog button listener whose onClick takes no action; it holds a reference to the cell it
     * was made for.
     */
    static class NoOpDialogListener implements DialogInterface.OnClickListener {
        final HomeScrollListCell cell;

        NoOpDialogListener(final HomeScrollListCell homeScrollListCell) {
            cell = homeScrollListCell;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int id) {
        }
    }
	
}
