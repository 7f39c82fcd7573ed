/*
 * Builds a horizontally paged carousel from a JSON array, plus a greeting strip that follows it;
 * an item whose "Code" is null or absent becomes a POI cell, and any other item becomes a weather
 * warning cell. initData measures the screen and starts a chain of AsyncTasks that builds one cell
 * at a time. Each task's onPostExecute adds its cell and calls onAsynAddViewComplete, which adds a
 * page dot and a spacer, then starts the task for the next index until at most nine cells exist.
 * Scroll callbacks from the carousel snap it to whole pages and update the dots. They also move
 * the greeting strip, which ignores user touches, around dividerDist, the index where the item
 * type first changes.
 */
package com.seltara.sections.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.data.DCAccountManager;
import com.seltara.sections.home.component.HomeFragmentMainAnimationListener;
import com.seltara.sections.home.component.HomeHorizontalScrollViewListener;
import com.seltara.sections.home.component.HomeResponseListener;
import com.seltara.sections.home.component.HomeResponsiveHorizontalScrollView;
import com.seltara.sections.home.component.HomeWeatherWarningCell;

import org.json.JSONArray;
import org.json.JSONException;

public class HomePlannedPOIScrollList extends LinearLayout implements HomeHorizontalScrollViewListener,
        HomeFragmentMainAnimationListener {
    private Context _cContext;
    /**
     * Full item list; it is read by index from the tasks, so it must not shrink while cells are
     * still being built.
     */
    private JSONArray _dataObject;
    private HomeResponseListener _listener;
    private LinearLayout _cellContainer;
    private HomeCellTitle _titleCell;
    private int iListTotal;
    private HorizontalScrollView _scrollView;
    private LinearLayout _pageController;
    /**
     * Greeting-strip pixels moved per carousel pixel. It stays 0 until createGreetingTextView sets
     * it, so until then onScrollChanged moves the strip by 0.
     */
    private float scale = 0;
    /**
     * Page index chosen by the last snap in onScrollEnd; setPageControllerPage compares it with
     * dividerDist.
     */
    private int curDist = 0;
    /**
     * Index of the first item whose type differs from item 0. It stays 0 when every item has one
     * type, and 0 turns off the strip jumps in setPageControllerPage.
     */
    private int dividerDist = 0;
    private View _mView;
    private int _width;
    /**
     * 85% of the screen width, set in initData; every cell is laid out at this width.
     */
    private int _cellWidth;
    /**
     * Cells still to build, counted down once per added cell; it ends the task chain at 0.
     */
    private int _tempLoadingSize;
    private HomeResponsiveHorizontalScrollView _sView;
    private final int EXTENDS_SIZE = 9;
    /**
     * Set the first time a task of each type is constructed, so each greeting message is added
     * only once.
     */
    private Boolean isPoiExist = false;
    private Boolean isWeatherExist = false;
    /**
     * Text put back into tvGreetingMsg when only weather items turn up; set it through
     * setGreetingMsg before loading ends.
     */
    public String greetingMsg;
    private TextView tvGreetingMsg;

    public HomePlannedPOIScrollList(Context context) {
        super(context);
        inflateLayout(context);
    }

    public HomePlannedPOIScrollList(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAttributes(context, attrs);
        inflateLayout(context);
    }

    public HomePlannedPOIScrollList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setAttributes(context, attrs);
        inflateLayout(context);
    }

    private void setAttributes(Context context, AttributeSet attrs) {
    }

    private void inflateLayout(Context context) {
        _cContext = context;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (mInflater != null) {
            _mView = mInflater.inflate(R.layout.home_vertical_scroll_list, this, true);
            _titleCell = (HomeCellTitle) _mView.findViewById(R.id.scrollListhomeCellTitle1);

            _cellContainer = (LinearLayout) _mView.findViewById(R.id.scrollListCellContainer);

            _sView = (HomeResponsiveHorizontalScrollView) _mView.findViewById(R.id.horizontalScrollView);

            _pageController = (LinearLayout) _mView.findViewById(R.id.plannedPoiPageController);
            // Set TouchListener
            _scrollView = (HorizontalScrollView) findViewById(R.id.homePlannedPoiGreetingScrollView);
            _scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // consume all user touches; the greeting view is only scrolled from code
                    return true;
                }
            });
            tvGreetingMsg = (TextView) findViewById(R.id.tvHomePlannedPoiGreetingMessage);
            // Routes the carousel's scroll changes into onScrollChanged below.
            _sView.setOnScrollViewListener(this);
        }
    }

    /**
     * Handles scroll changes both from the carousel and from any other responsive scroll view that
     * reports here.
     */
    public void onScrollChanged(HomeResponsiveHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollView == _sView) {
            Log.d("HomePageTest", "Is _sView Changed:" + x);
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // The spacer width, which centres an 85% cell. One page stride is _cellWidth +
            // lastSize.
            int lastSize = (screenWidth - _cellWidth) / 2;
            // Gives floor(scrollX / stride) + 1 for non-negative scrolls. With stride 925, scrollX
            // 0 to 924 gives 1, and 925 gives 2.
            int dist = Math.round(_sView.getScrollX() / ((float) _cellWidth + lastSize) + (float) 0.5);

            if (dist == dividerDist) {
                // While the carousel moves between page dividerDist - 1 and page dividerDist, the
                // strip moves the same way, scaled down by scale.
                int dx = Math.round((oldx - x) * scale);
                _scrollView.setScrollX(_scrollView.getScrollX() - dx);
            }
        } else {
            // For other views, this fires when x equals the child width minus the screen width,
            // which is the right-hand end.
            if ((x -
                    (scrollView.getChildAt(0).getMeasuredWidth() - _width))
                    == 0) {
                loadMoreData();
            }

        }
    }

    /*
    Main method to handle initialization of this class
     */
    public void initData(String title, JSONArray dataObject, Activity activity, HomeResponseListener listener) {
        _dataObject = dataObject;
        _listener = listener;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        _width = displaymetrics.widthPixels;
        // For example, a 1080-pixel-wide screen gives cells 918 pixels wide.
        _cellWidth = (int) (_width * 0.85);

        // Kept invisible until startCustomAnimation fades it back in.
        setAlpha(0);
        _titleCell.initData(title, true);

        iListTotal = _dataObject.length();
        // Builds at most nine cells; a shorter list builds all of them.
        _tempLoadingSize = EXTENDS_SIZE;
        if (iListTotal < EXTENDS_SIZE)
            _tempLoadingSize = iListTotal;

        Boolean isPoi = false;
        try {
            // An empty array throws here, so the exception is caught and no task or cell is ever
            // started.
            isPoi = _dataObject.getJSONObject(0).isNull("Code");
            Log.d("HomePageTest", "[FirstItem]isPoi:" + isPoi);
            if (isPoi) {
                (new InitScrollViewTask(0)).execute();
            } else {
                (new InitScrollViewWeatherTask(0)).execute();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // find the first index where the item type differs from the first item
        Boolean lastType = isPoi;
        Boolean isWeather;
        for (int i = 0; i < _dataObject.length(); i++) {
            isPoi = !isPoi;
            try {
                isWeather = (_dataObject.getJSONObject(i).isNull("Code")) ? false : true;
                // lastType is true for a POI first item, and isWeather is true for a weather item,
                // so equality means the type has changed. For example, [POI, POI, weather] gives
                // dividerDist 2.
                if (lastType == isWeather) {
                    dividerDist = i;
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    public void setGreetingMsg(String grtMsg) {
        greetingMsg = grtMsg;
    }

    /**
     * Runs on the UI thread after the cell at index has been added. It chains the build in order:
     * each next task starts only after the previous cell is in place.
     */
    public void onAsynAddViewComplete(int index) {

        _tempLoadingSize--;

        ImageView iv = new ImageView(getContext());
        // The first dot starts highlighted; setPageControllerPage later moves the highlight.
        if (index == 0)
            iv.setImageDrawable(getResources().getDrawable(R.drawable.homepage_on));
        else
            iv.setImageDrawable(getResources().getDrawable(R.drawable.homepage_off));

        _pageController.addView(iv, 50, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (_tempLoadingSize > 0) {

            Boolean isPoi = true;
            try {
                // index + 1 is always within the array here, because the counter never starts
                // above the array length.
                isPoi = _dataObject.getJSONObject(index + 1).isNull("Code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("HomePageTest", "[NEW]Index:" + index + ", Total:" + _tempLoadingSize);
            if (isPoi) {
                (new InitScrollViewTask(index + 1)).execute();
            } else {
                (new InitScrollViewWeatherTask(index + 1)).execute();
            }
        } else {
            // Last cell built. With weather only, the plain greeting comes back; the strip shows
            // only when both types were found.
            _listener.viewInitializeEnd();
            if (!(isPoiExist) && isWeatherExist) {
                removeAllGreetingText();
            }
            if (isPoiExist && isWeatherExist) {
                _scrollView.setVisibility(View.VISIBLE);
            } else {
                _scrollView.setVisibility(View.GONE);
            }
        }
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int lastSize = (screenWidth - _cellWidth) / 2;
        // A spacer follows every cell, so cell positions step by _cellWidth + lastSize, the stride
        // used when snapping.
        View v = new View(getContext());
        v.setLayoutParams(new LinearLayout.LayoutParams(lastSize, LinearLayout.LayoutParams.WRAP_CONTENT));
        _cellContainer.addView(v);

        // Runs after the branch above, so on the last call the login state decides the strip's
        // final visibility.
        if (!DCAccountManager.getInstance().getIsLoggedIn()) {
            _scrollView.setVisibility(View.GONE);
        } else {
            _scrollView.setVisibility(View.VISIBLE);
        }
    }

    private void loadMoreData() {
    }

    /**
     * Called from task constructors. Each flag goes from false to true once, adding one greeting
     * TextView per item type.
     */
    private void setPoiWeatherExist(Boolean poiExist, Boolean weatherExist) {
        if (!(isPoiExist) && poiExist) {
            createGreetingTextView(getResources().getString(R.string.Home_Msg_InHk_HavePlannedGuide));
            isPoiExist = poiExist;
        }
        if (!(isWeatherExist) && weatherExist) {
            String str = getResources().getString(R.string.Home_today_weather_alert);
            // Plural "s" when the list holds more than one weather item.
            if (countWeatherItems() > 1) {
                // Fills the message's first %s placeholder with "s" or nothing, based on the
                // weather count across the whole array.
                str = str.replaceFirst("%s", "s");
            } else {
                str = str.replaceFirst("%s", "");
            }
            createGreetingTextView(str);
            isWeatherExist = weatherExist;

        }
    }

    /**
     * Counts every item with a non-null "Code", including items past the nine that get cells.
     */
    private int countWeatherItems() {
        int count = 0;
        for (int i = 0; i < _dataObject.length(); i++) {
            try {
                if (!_dataObject.getJSONObject(i).isNull("Code"))
                    count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Swaps the single default greeting for one more TextView in the strip. It also fixes scale,
     * so it needs _cellWidth from initData first.
     */
    private TextView createGreetingTextView(String msg) {
        tvGreetingMsg.setVisibility(View.GONE);
        LinearLayout greetingLayout = (LinearLayout) findViewById(R.id.homePlannedPoiGreetingScroll);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/avenir_next_condensed.ttf");
        TextView tvGreeting = new TextView(getContext());
        tvGreeting.setTextColor(getResources().getColor(R.color.tb_white));
        tvGreeting.setTextSize(18);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int lastSize = (screenWidth - _cellWidth) / 2;
        // Each message is at least about one page stride wide, so the strip moves from one message
        // to the next.
        tvGreeting.setMinWidth(_cellWidth + lastSize + 15);
        tvGreeting.setTypeface(tf);
        tvGreeting.setText(msg);
        greetingLayout.addView(tvGreeting, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // For example, a 1000-pixel screen gives cell 850 and lastSize 75, so scale = 850 / 935 ≈
        // 0.91.
        scale = (float) (1.0 * _cellWidth / (_cellWidth + lastSize + 10));
        return tvGreeting;
    }

    /**
     * Clears the added messages and shows greetingMsg in the default TextView again.
     */
    private void removeAllGreetingText() {
        LinearLayout greetingLayout = (LinearLayout) findViewById(R.id.homePlannedPoiGreetingScroll);
        greetingLayout.removeAllViews();
        //Restore to greeting message
        tvGreetingMsg.setText(greetingMsg);
        tvGreetingMsg.setVisibility(View.VISIBLE);
    }

    public void startCustomAnimation() {
        // Fades in from the alpha 0 set in initData.
        this.animate().setDuration(1000).alpha(1).start();

        _titleCell.setY(20);
        _titleCell.animate().setDuration(1000).translationY(0).setInterpolator(new DecelerateInterpolator()).start();

        // Starts the container 20 pixels lower via translation, then animates the translation back
        // to 0.
        _cellContainer.setY(_cellContainer.getY() + 20);
        _cellContainer.animate().setDuration(1000).translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).start();

    }

    /**
     * Snaps the carousel to the nearest page. A non-fling stop waits 100 ms on a Handler before
     * reading the scroll position; a fling snaps at once.
     */
    @Override
    public void onScrollEnd(Boolean isFling) {

        final int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        final int lastSize = (screenWidth - _cellWidth) / 2;
        if (!isFling) {
            Handler _animHandler = new Handler();
            _animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With stride 925, a scrollX of 1400 gives 1.51, which rounds to page 2, so it
                    // scrolls to 1850.
                    int dist = Math.round(_sView.getScrollX() / ((float) _cellWidth + lastSize));
                    curDist = dist;
                    _sView.smoothScrollTo((_cellWidth + lastSize) * dist, 0);
                    setPageControllerPage(dist);
                }
            }, 100);
        } else {
            int dist = Math.round(_sView.getScrollX() / ((float) _cellWidth + lastSize));
            curDist = dist;
            _sView.smoothScrollTo((_cellWidth + lastSize) * dist, 0);
            setPageControllerPage(dist);
        }


    }

    /**
     * Highlights the dot at page, then puts the greeting strip in one of two fixed positions.
     */
    private void setPageControllerPage(int page) {
        for (int i = 0; i < _pageController.getChildCount(); i++) {

            ImageView iv = (ImageView) _pageController.getChildAt(i);

            if (i == page)
                iv.setImageDrawable(getResources().getDrawable(R.drawable.homepage_on));
            else
                iv.setImageDrawable(getResources().getDrawable(R.drawable.homepage_off));
        }

        if (dividerDist != 0) {
            // From page dividerDist onward, the strip jumps to 1.5 screen widths (1620 on a 1080
            // screen); before that it goes back to 0.
            if (curDist + 1 > dividerDist) {
                int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                _scrollView.scrollTo((int) Math.round(screenWidth * 1.5), 0);
            } else
                _scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Builds one POI cell; its constructor also registers the POI greeting.
     */
    private class InitScrollViewTask extends AsyncTask<Object, HomeScrollListCell, Object> {

        private int index;
        HomeScrollListPOICell tempCell;

        public InitScrollViewTask(int i) {
            index = i;
            Log.d("HomePageTest", "[PlannedPOI]Index:" + index);
            // Runs on the thread that creates the task, before execute.
            setPoiWeatherExist(true, false);
        }

        @Override
        protected void onPreExecute() {
            // The cell view is created on the UI thread, while its initData runs on a background
            // thread.
            tempCell = new HomeScrollListPOICell(_cContext);
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                tempCell.initData(_dataObject.getJSONObject(index), true, _listener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(HomeScrollListCell... progress) {
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.d("InitScrollViewTask", "[POI]onAddViewEnd");
            // Appends the cell at the shared width, then continues the chain.
            _cellContainer.addView(tempCell, new LayoutParams(_cellWidth, LayoutParams.WRAP_CONTENT));
            onAsynAddViewComplete(index);
        }
    }

    /**
     * Weather counterpart of InitScrollViewTask, with the same flow.
     */
    private class InitScrollViewWeatherTask extends AsyncTask<Object, HomeWeatherWarningCell, Object> {

        private int index;
        HomeWeatherWarningCell tempWeatherCell;

        public InitScrollViewWeatherTask(int i) {
            index = i;
            Log.d("HomePageTest", "[Weather]Index:" + index);
            // Runs when the task is constructed. The plural check counts the weather items in
            // the data.
            setPoiWeatherExist(false, true);
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before doInBackground fills it.
            tempWeatherCell = new HomeWeatherWarningCell(_cContext);
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                tempWeatherCell.initData(_dataObject.getJSONObject(index));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(HomeWeatherWarningCell... progress) {
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.d("InitScrollViewTask", "[Weather]onAddViewEnd");
            // Appends the weather cell at the shared width, then continues the chain.
            _cellContainer.addView(tempWeatherCell, new LayoutParams(_cellWidth, LayoutParams.WRAP_CONTENT));
            onAsynAddViewComplete(index);
        }
    }
}
