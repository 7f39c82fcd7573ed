/*
 * Builds a home-screen greeting card with a time-of-day title, a status line about the user's
 * trips and a rotating strip of weather warnings. A caller first runs initData, which hides the
 * card, picks the title and body text, and builds one warning cell per JSON entry. The caller then
 * runs startCustomAnimation to fade and slide the parts in. When that finishes with more than one
 * warning, the cells cross-fade in turn every five seconds through a Handler and a single shared
 * Runnable. Attach and detach callbacks pause and resume that cycle.
 */
package com.seltara.sections.home;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.TBConstant;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.seltara.sections.home.component.HomeWeatherWarningCell;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeGreetingCell extends RelativeLayout{

    //layout
    private RelativeLayout _rrWeatherWarningContainer;
    
    /**
     * Set to this cell itself, because the layout is inflated with attachToRoot true.
     */
    private View _mView;
    //variables
    private Context _cContext;
    /**
     * Created in onDelayStart; while it is null, attaching to a window does not restart the
     * warning cycle.
     */
    private Handler _animHandler;
    /**
     * Rebuilt by every initData call, and always the only callback posted to _animHandler, so
     * removeCallbacks cancels any pending step.
     */
    private Runnable _animRunnable;
    private HomeCellTitle _titleCell;
    private TextView _tvContent;
    /**
     * One view per weather warning; index 0 starts visible and the others start transparent.
     */
    private HomeWeatherWarningCell[] _arrCells;
    /**
     * Online planned-POI data; used instead of local data only when _onlineMyGuideList is set.
     */
    private JSONObject _onlinePoiObject = null;
    private JSONObject _onlineMyGuideList = null;

    /**
     * Index into _arrCells of the warning now shown; it wraps to 0 after the last cell.
     */
    private int _currentWeather;
    /**
     * Holds the title from the last initData call, with the name placeholder already filled.
     */
    public String greetingTitle;
    //constructors
    public HomeGreetingCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //load attributes
        setAttributes(context, attrs);

        //init layout
        inflateLayout(context);
    }
    public HomeGreetingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        //load attributes
        setAttributes(context, attrs);
        //init layout
        inflateLayout(context);
    }
    /**
     * Unlike the other two constructors, this one skips setAttributes.
     */
    public HomeGreetingCell(Context context) {
        super(context);
        inflateLayout(context);
    }
    
    //0 load attributes
    private void setAttributes(Context context, AttributeSet attrs) {
    }
    
    //1 inflate layout
    private void inflateLayout(Context context)
    {
        // Kept so that warning cells created later and the browser intent use the same context.
        _cContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mInflater != null) {
            _mView = mInflater.inflate(R.layout.home_greeting_cell, this, true);
             //declare and set views
            _titleCell = (HomeCellTitle) _mView.findViewById(R.id.greetingTitleCell);
            _tvContent = (TextView) _mView.findViewById(R.id.tvGreetingContent);
            _rrWeatherWarningContainer = (RelativeLayout) _mView.findViewById(R.id.WeatherWarningContainer);
		}
    }

    //2 init view with data
    public String initData(Activity activity, JSONArray weatherWarningArray , JSONObject onlineGuideList, JSONObject onlinePlannedPoiList)
    {
        _onlinePoiObject = onlinePlannedPoiList;
        _onlineMyGuideList = onlineGuideList;
        // Stores the online lists first, because getGuideToShow reads these fields during this
        // call.
        return initData(activity, weatherWarningArray);
    }
    public String initData(final Activity activity, JSONArray weatherWarningArray)
    {
        //init vars
        float titleCenterY = _titleCell.getY()+(_titleCell.getHeight()/2);

        // Stops any pending cycle step before the runnable is replaced; otherwise the old one
        // could still fire against cells about to be rebuilt.
        if(_animHandler != null && _animRunnable != null)
        {
            _animHandler.removeCallbacks(_animRunnable);
        }

        _animRunnable = new Runnable() {
            @Override
            public void run() {
                onWeatherWarningAnimationChange();
            }
        };

        //hide view
        setAlpha(0.0f);
        // All three start transparent so that startCustomAnimation can fade them in.
        _titleCell.setAlpha(0.0f);
        _tvContent.setAlpha(0.0f);

        String tempString;

        switch(Global.AppGlobal.getTimePeriod())
        {
            // MIDNIGHT and NIGHT both use the evening title; any unlisted period falls back to the
            // afternoon title.
            case MIDNIGHT:
                tempString =  activity.getResources().getString(R.string.Home_Greeting_Title_Evening);
                break;
            case AFTERNOON:
            {
                tempString =  activity.getResources().getString(R.string.Home_Greeting_Title_Afternoon);
                break;
            }
            case MORNING:
            {
                tempString =  activity.getResources().getString(R.string.Home_Greeting_Title_Morning);
                break;
            }
            case NIGHT:
            {
                tempString =  activity.getResources().getString(R.string.Home_Greeting_Title_Evening);
                break;
            }
            default:
            {
                tempString =  activity.getResources().getString(R.string.Home_Greeting_Title_Afternoon);
                break;
            }
        }

        String tempUserName = "";
         //check if login
        Log.d("Home","HomeGreetingCell - "+DCAccountManager.getInstance().getUserFullName());
        if(DCAccountManager.getInstance().getIsLoggedIn())
        {
            tempUserName = DCAccountManager.getInstance().getUserFullName();
            Log.d("Home","HomeGreetingCell - 1"+DCAccountManager.getInstance().getUserFullName());
        }
        else
        {
            // A logged-out user gets the title with its %s placeholder removed, e.g. a format
            // "Good morning, %s" becomes "Good morning, ".
            tempString = tempString.replace("%s", "");
            Log.d("Home","HomeGreetingCell - "+tempString);
        }

        // Guards against a logged-in user whose full name is null; in that case the placeholder is
        // blanked instead.
        if(tempUserName != null)
        {
            tempString = tempString.replace("%s", tempUserName);
            _titleCell.initData(tempString, true);
        }
        else
        {
            tempString = tempString.replace("%s", "");
            _titleCell.initData(tempString, true);
        }
        greetingTitle = tempString;
        Boolean isActivated = true;
        if(!DCAccountManager.getInstance().getIsLoggedIn())
        {
            _tvContent.setText(activity.getResources().getString(R.string.Home_Msg_NoLogin));
        }
        else if(!isActivated){
            _tvContent.setText(activity.getResources().getString(R.string.Home_Msg_NoActivate));
        }
        else{
            // Only a logged-in user gets the trip-based message from getGuideToShow.
            _tvContent.setText(getGuideToShow(activity));
        }
        if(weatherWarningArray != null)
        {
            // A null array leaves the existing warning cells as they are and only calls
            // redrawRibbon.
            initWeatherWarning(weatherWarningArray);
        }
        else
        {
            redrawRibbon();
        }

        // Returns the body text that was just set, not the title.
        return _tvContent.getText().toString();
    }

    /**
     * Scans the guide list and returns one message, with priority current trip, then a trip
     * starting within three days, then a trip that ended within the last seven days, then a random
     * generic greeting.
     */
    public String getGuideToShow(Activity activity) {
        JSONArray tempGuideList = new JSONArray();

        if(_onlineMyGuideList != null){
            // Online data comes from the "Items" array; otherwise the locally stored guide list is
            // used.
            tempGuideList = _onlineMyGuideList.optJSONArray("Items");
        } else {
            tempGuideList = TBDataManager.getMyGuideList();
        }
        Calendar cal = Calendar.getInstance();
        Boolean havePastGuide = false;
        Boolean haveCurrentGuide = false;
        Boolean haveFutureGuide = false;
        Boolean havePlannedPOI = false ;
        int dayDifference = 0;

        for (int i = 0; i < tempGuideList.length(); i++) {
            try {
                JSONObject guide = tempGuideList.getJSONObject(i);

                // Guides without an arrival date are skipped and cannot set any flag.
                if (guide.isNull("ArrivalDate")) {
                    continue;
                } else {
                    String arrivalDate = guide.getString("ArrivalDate");
                    Date date = DCGlobal.DCData.getDateFromJSONDate(arrivalDate);

                    final long time1 = date.getTime();
                    final Date date2 = new Date();
                    final long time2 = date2.getTime();
                    final int duration = guide.getInt("Duration");
                    // Trip end equals arrival plus Duration days, computed as a long; Duration 3
                    // adds 259,200,000 ms.
                    long time3 = time1 +  (duration * 24L * 60 * 60 * 1000);
                    // Current means now falls between arrival and trip end, both ends included.
                    if ((time2 >= time1) && (time2 <= time3)) {                        //current guide
                        haveCurrentGuide = true;
                    } else {
                        // Compares arrival with the time taken once before the loop, not with
                        // date2.
                        int dayDifferent = date.compareTo(cal.getTime());
                        if(dayDifferent > 0){//future guide
                            // Three days is 259,200,000 ms, which still fits in an int before
                            // being added to the long.
                            time3 = time2 + (3*24*60*60*1000);//time add to 3 days
                            if((time1 >= time2) && (time1 <= time3)) {
                                float timeDifference = ((time1 - time2) / 86400000F);
                                Log.d(getClass().getName(), "time difference:"+ (time1 - time2)+",Ceil:"+ Math.ceil(timeDifference));
                                // Rounds up partial days, e.g. an arrival 36 hours away gives 1.5,
                                // shown as 2 days; with several such guides the last one in list
                                // order decides the number.
                                dayDifference = (int) Math.ceil(timeDifference);
                                haveFutureGuide = true;
                            }
                        } else if(dayDifferent < 0){//backward 7days
                            //past travel
                            long time4 = time2 - 7 * 24 * 60 * 60 *1000;
                            // Past trips count only if their end (arrival plus Duration days)
                            // falls within the last seven days up to now.
                            long time5 = time1 + duration * 24L * 60 * 60 * 1000;
                            if((time5 >= time4) && (time5 <= time2)){
                                havePastGuide = true;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A guide with a malformed field, e.g. a missing Duration, is skipped without
                // stopping the scan.
                e.printStackTrace();
            }
        }

        if(haveCurrentGuide){//chenck POI
            JSONObject poiObject;
            Log.d("HomeGreetingCell", "HomeGreetingCell - " + _onlinePoiObject);
            // The choice between online and local POI data follows whether an online guide list
            // was supplied; the online POI object may still be null.
            if(_onlineMyGuideList != null){
                Log.d("HomeGreetingCell", "HomeGreetingCell - !=null");
                poiObject =  _onlinePoiObject;
            } else {
                poiObject = TBDataManager.getTodayPlannedPoiList();
            }
            Log.d("HomeGreetingCell", "HomeGreetingCell poiObject - " + poiObject);
            if (poiObject == null) {
                Log.d("Offline", "no Offline Data");
            } else {
                try {
                    // A POI counts only if the array for the current period is non-empty; MIDNIGHT
                    // and any other period never set havePlannedPOI, and a missing array throws
                    // and ends up false.
                    if ((poiObject != null)
                            && ((Global.AppGlobal.getTimePeriod() == TBConstant.TB_TIME_PERIOD.MORNING && poiObject.getJSONArray("Morning").length() != 0)
                            || (Global.AppGlobal.getTimePeriod() == TBConstant.TB_TIME_PERIOD.AFTERNOON && poiObject.getJSONArray("Afternoon").length() != 0)
                            || ((Global.AppGlobal.getTimePeriod() == TBConstant.TB_TIME_PERIOD.NIGHT) && poiObject.getJSONArray("Evening").length() != 0))) {
                        havePlannedPOI = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    havePlannedPOI = false;
                }
            }
            Log.d("HomeGreetingCell", "HomeGreetingCell havePoi - " + havePlannedPOI);

        }
        String guideText;

        if(haveCurrentGuide) {
            if(havePlannedPOI){
                guideText = activity.getResources().getString(R.string.Home_Msg_InHk_HavePlannedGuide);
            } else {
                guideText = activity.getResources().getString(R.string.Home_Msg_InHK_HavePlannedGuideNoPoi);
            }
        } else if(haveFutureGuide){
            // Fills the day count from the future-trip check into the string resource.
            guideText = String.format(activity.getResources().getString(R.string.Home_Msg_InHk_WillHavePlannedGuide), dayDifference);
        } else if(havePastGuide) {
            guideText = activity.getResources().getString(R.string.Home_Msg_InHk_NoPlannedGuide) ;
        } else {
            // Math.random()*10 truncates to 0–9, so remainders 0, 1 and 2 come from four, three
            // and three values respectively, making message A slightly more likely.
            Double randomValue = Math.random() * 10;
            int randomIndex = randomValue.intValue();
            switch(randomIndex % 3 )
            {
                case 0:
                {
                    guideText = activity.getResources().getString(R.string.Home_GreetingSumA);
                    break;
                }
                case 1:
                {
                    guideText = activity.getResources().getString(R.string.Home_GreetingSumB);
                    break;
                }
                case 2:
                {
                    guideText = activity.getResources().getString(R.string.Home_GreetingSumC);
                    break;
                }
                default:
                {
                    guideText = activity.getResources().getString(R.string.Home_GreetingSum_FirstTime_HK_NoPlan);
                    break;
                }
            }
        }
        return guideText;
    }

    //3 init more views with data - warningcell
    public void initWeatherWarning(JSONArray weatherWarningArray)
    {
        //redraw
        _rrWeatherWarningContainer.removeAllViews();

        //stop handler
        if(_animHandler != null && _animRunnable != null)
        {
            // Stops a pending cycle step, since it would index into cells that are being
            // discarded.
            _animHandler.removeCallbacks(_animRunnable);
        }

        //check if exist cells
        if(_arrCells != null)
        {
            for(int i = 0; i < _arrCells.length; i++)
            {
                // The listener is cleared before cancel, so that cancelling cannot run an end
                // callback that would schedule another cycle step on a discarded cell.
                _arrCells[i].animate().setListener(null);
                _arrCells[i].animate().cancel();
                _arrCells[i].clearAnimation();
                _arrCells[i] = null;
            }
            _arrCells= null;
        }
        _currentWeather = 0;

        //init boxes
        _arrCells = new HomeWeatherWarningCell[weatherWarningArray.length()];

        for(int i = 0; i < weatherWarningArray.length(); i++)
        {
            //init view
            HomeWeatherWarningCell tempCell = new HomeWeatherWarningCell(_cContext);
            _arrCells[i] = tempCell;
            //add to container
            _rrWeatherWarningContainer.addView(_arrCells[i]);

            //init view with data
            try {
                _arrCells[i].initData(weatherWarningArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //hide view
            if(i != 0){_arrCells[i].setAlpha(0.0f);}
        }

        _currentWeather = 0;

        //wait for the container's layout before attaching the click listener and redrawing the ribbon
        ViewTreeObserver vto = _rrWeatherWarningContainer.getViewTreeObserver();
        // Runs once after the container has been laid out, then unregisters itself so it does not
        // fire again on every later layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                _rrWeatherWarningContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopUp();
                    }
                });
                redrawRibbon();

                ViewTreeObserver obs = _rrWeatherWarningContainer.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from API 16; older versions need the
                // earlier method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }



    public  void showPopUp(){
        String _sURL = getContext().getResources().getString(R.string.Home_Msg_WeatherLink);
        if(_sURL != null){
            if (!_sURL.startsWith("http://") && !_sURL.startsWith("https://")) {
                _sURL = "http://" + _sURL;
            }
            Intent browse = new Intent(Intent.ACTION_VIEW,Uri.parse(_sURL));
            _cContext.startActivity(browse);
        }
    }


    //5 update ribbon shape
    public void redrawRibbon(){}

    //6 on animate
    public void onWeatherWarningAnimationChange()
    {
        //hide current
        _arrCells[_currentWeather].animate().setDuration(300).alpha(0.0f).start();

        //next view
        _currentWeather++;
        // Wraps from the last warning back to the first, e.g. with 3 cells the index goes 0, 1, 2,
        // 0.
        if(_currentWeather >= _arrCells.length)
        {
            _currentWeather = 0;
        }

        //anim
        _arrCells[_currentWeather].animate().setDuration(300).alpha(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the listener on this view's shared animator so that later fades on the
                // same cell do not call onDelayStart again.
                _arrCells[_currentWeather].animate().setListener(null);
                _arrCells[_currentWeather].animate().cancel();
                _arrCells[_currentWeather].clearAnimation();
                Log.d("HomeGreetingCell", "onAnimationEnd" + _currentWeather);
                // Chains the next step after a 5-second pause, which keeps the cycle running with
                // no outside trigger.
                onDelayStart();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }).start();


    }

    //7 on delay start
    private void onDelayStart()
    {
        if(_animHandler != null && _animRunnable != null)
        {
            _animHandler.removeCallbacks(_animRunnable);
        }

        // A null window token means the view is detached; the cycle then stops until
        // onAttachedToWindow resumes it.
        if(getWindowToken() == null)
        {
            return;
        }

        // The Handler binds to the calling thread's Looper; here that is the thread that runs the
        // animation callbacks.
        _animHandler = new Handler();
        _animHandler.postDelayed(_animRunnable, 5000);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Resumes the cycle only if it was already scheduled once and there is more than one
        // warning to rotate.
        if(_animHandler != null && _animRunnable != null && _arrCells != null && _arrCells.length > 1)
        {
            onDelayStart();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if(_animHandler != null && _animRunnable != null)
        {
            // Prevents a step from running while detached; the cycle state stays as it is, ready
            // for reattachment.
            _animHandler.removeCallbacks(_animRunnable);
        }
    }

    //8 parent interacts
    public void startCustomAnimation()
    {
        Log.d("HomeGreetingCell", "startCustomAnimation, onAnimationEnd");

        //animate self
        animate().setDuration(300).alpha(1.0f).start();

        //animate title
        _titleCell.setY(_titleCell.getY()+20);
        // Moving the view down and then animating translationY to 0 makes it slide back up to its
        // laid-out position.
        _titleCell.animate().setDuration(1000).translationY(0).setInterpolator(new DecelerateInterpolator()).start();
        _titleCell.animate().setDuration(300).alpha(1.0f).start();

        //animate content
        _tvContent.setY(_tvContent.getY()+30);
        // Starts 200 ms later than the title, so the body follows it in.
        _tvContent.animate().setDuration(1000).translationY(0).setStartDelay(200).setInterpolator(new DecelerateInterpolator()).start();
        _tvContent.animate().setDuration(300).alpha(1.0f).start();

        //animate weather warning cell
        _rrWeatherWarningContainer.setY(_rrWeatherWarningContainer.getY()+30);
        // The 400 ms delay makes the warning strip arrive last; its end listener is what starts
        // the warning cycle.
        _rrWeatherWarningContainer.animate().setDuration(1000).translationY(0).alpha(1.0f).setStartDelay(400).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //start weather warning row cycle
                if(_arrCells != null && _arrCells.length > 1)
                {
                    // A single warning has nothing to rotate, so the cycle starts only with two or
                    // more cells.
                    onWeatherWarningAnimationChange();
                }


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }).start();
    }
}
