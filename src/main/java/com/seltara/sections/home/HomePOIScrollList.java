/*
 * Shows a titled, horizontally scrolling row of point-of-interest cells from a JSON object's
 * "Items" array and "ListTotal" count; items that carry a PromotionId are built as promotion
 * cells. A chain of InitScrollViewTask runs, driven by onAsynAddViewComplete, adds the cells and
 * ends the row with a spacer. Reaching the right end calls loadMoreData, which rebuilds the chain
 * for all remaining items behind a loading dialog. Each time scrolling settles, the view snaps to
 * the nearest cell and promotionChecking records an ad impression for the item at that index, as
 * initData does for the first item.
 */
package com.seltara.sections.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.Global;
import com.seltara.sections.home.component.HomeFragmentMainAnimationListener;
import com.seltara.sections.home.component.HomeHorizontalScrollViewListener;
import com.seltara.sections.home.component.HomeResponseListener;
import com.seltara.sections.home.component.HomeResponsiveHorizontalScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePOIScrollList extends LinearLayout implements HomeHorizontalScrollViewListener, HomeFragmentMainAnimationListener {

	// ################################
	// GLOBAL VARIABLES
	// ################################

	private Context _cContext;
	private HomeResponseListener _listener;

	// ################################
	// SCROLL LIST VALUE
	// ################################

	private JSONObject _dataObject;
	/**
	 * True only while a loadMoreData batch is being built; it suppresses viewInitializeEnd and
	 * blocks new loads.
	 */
	private boolean _isLoading;
	/**
	 * _tempLoadingSize counts the cells still to be added by the current chain; _iCurrentListIndex
	 * is the next Items index not yet queued.
	 */
	private int iListTotal, _iCurrentListIndex, _tempLoadingSize, _cellWidth;
	/**
	 * Size of the first batch, lowered by initData to iListTotal when fewer items exist.
	 */
	private int EXTENDS_SIZE = 5;

	// ################################
	// VIEW VARIABLES
	// ################################

	private View _mView;
	private HomeCellTitle _titleCell;
	private LinearLayout _cellContainer;
	private HomeResponsiveHorizontalScrollView _mainScrollView;
	private int _width;

	// ################################
	// METHOD
	// ################################

	public HomePOIScrollList(Context context) {
		super(context);
		inflateLayout(context);
	}

	public HomePOIScrollList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttributes(context, attrs);
		inflateLayout(context);
	}

	 public HomePOIScrollList(Context context, AttributeSet attrs, int defStyle) {

	        super(context, attrs, defStyle);
	        setAttributes(context, attrs);
			inflateLayout(context);
	 }

	private void setAttributes(Context context, AttributeSet attrs) {

	}

	private void inflateLayout(Context context) {

		_cContext = context;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mInflater != null) {

			_mView = mInflater.inflate(R.layout.home_scroll_list, this, true);

			// Setup Title

			_titleCell = (HomeCellTitle) _mView.findViewById(R.id.scrollListhomeCellTitle1);

			// Setup Containers

			_cellContainer = (LinearLayout) _mView.findViewById(R.id.scrollListCellContainer);

			// Setup Horizontal Scroll View

			_mainScrollView = (HomeResponsiveHorizontalScrollView) _mView.findViewById(R.id.horizontalScrollView);
		}
	}

	@Override
	public void onScrollChanged(HomeResponsiveHorizontalScrollView view, int l, int t, int oldl, int oldt) {

		// Triggers only when the offset equals the content width minus the screen width, that is,
		// when the content's right edge is at the screen's right edge.
		if (l - (view.getChildAt(0).getMeasuredWidth() - _width) == 0) {
			loadMoreData();
		}
	}

	public void initData(String title, JSONObject data, Activity activity, HomeResponseListener listener) {

		_dataObject = data;
		_listener = listener;

		// Width Setup

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		_width = displaymetrics.widthPixels;
		_cellWidth = (int) (_width * 0.85);

		// Setup Initial View State

		setAlpha(0);
		_titleCell.initData(title, false);

		// GET List Total
		try {
			// If ListTotal is missing, the exception is logged and iListTotal keeps its previous
			// value (0 on a fresh view), which then clamps EXTENDS_SIZE to 0.
			iListTotal = data.getInt("ListTotal");
		} catch (JSONException e1) { e1.printStackTrace(); }

		if (iListTotal < EXTENDS_SIZE)
			EXTENDS_SIZE = iListTotal;

		_tempLoadingSize = EXTENDS_SIZE;
		// The first batch counts as queued, so loadMoreData resumes at index EXTENDS_SIZE.
		_iCurrentListIndex =_tempLoadingSize;

		new InitScrollViewTask(0).execute();
		_mainScrollView.setOnScrollViewListener(this);

		// Records the impression for the first item, which is the one in view before any
		// scrolling.
		promotionChecking(0);
	}

	public void setTitleCellBackground(Drawable image) {

		// setBackground exists only from API 16 (Jelly Bean), so older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			_titleCell.setBackgroundDrawable(image);

		} else {
			_titleCell.setBackground(image);
		}
	}

	/**
	 * Builds the cell for one Items index and adds it in onPostExecute; onAsynAddViewComplete then
	 * queues the next, so only one task runs at a time.
	 */
	private class InitScrollViewTask extends AsyncTask<Object, HomeScrollListCell, Object> {

		HomeScrollListCell tempCell;
		private int index;

		public InitScrollViewTask(int i) {
			index = i;
		}

		@Override
		protected void onPreExecute() {

			// setup cell

			tempCell = new HomeScrollListCell(_cContext);
		}

		@Override
		protected Object doInBackground(Object... params) {

			try {
				// isNull is true for an absent key or a JSON null, so only items with a real
				// PromotionId use initEvent; all others use initData with true.
				if (!_dataObject.getJSONArray("Items").getJSONObject(index).isNull("PromotionId")) {

					 tempCell.initEvent(_dataObject.getJSONArray("Items").getJSONObject(index), _listener);

				} else {
					tempCell.initData(_dataObject.getJSONArray("Items").getJSONObject(index), true, _listener);
				}

				publishProgress(tempCell);

			} catch (JSONException e) { e.printStackTrace(); }

			return null;
		}

		@Override
		protected void onProgressUpdate(HomeScrollListCell... progress) {

		}

		@Override
		protected void onPostExecute(Object result) {

			Log.d("InitScrollViewTask", "onAddViewEnd");

			_cellContainer.addView(tempCell, new LinearLayout.LayoutParams(_cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			onAsynAddViewComplete(index);
		}
	}

	/**
	 * Decrements the pending count. During the first batch it fires viewInitializeEnd after the
	 * second cell when EXTENDS_SIZE exceeds 2 (5 goes to 4, then 3, and 5 - 3 = 2), or after the
	 * last cell otherwise.
	 */
	public void onAsynAddViewComplete(int index) {
		
		_tempLoadingSize--;
		
		if (_isLoading == false) {

			// => Update Loading Stat.
			if (EXTENDS_SIZE > 2) {
				if (EXTENDS_SIZE - _tempLoadingSize == 2)
					_listener.viewInitializeEnd();
			}
			else {
				if (_tempLoadingSize <= 0)
					_listener.viewInitializeEnd();
			}
		}

		// While cells are still pending, the next index is built; otherwise the spacer is added
		// and any load is ended.
		if (_tempLoadingSize > 0) {
			
			new InitScrollViewTask(index + 1).execute();
		}
		else {

			// Setup Last Cell

			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			// The spacer's width is half of the screen space a cell leaves, e.g. (1080 - 918) / 2
			// = 81px.
			int lastSize = (screenWidth - _cellWidth) / 2;
			View v = new View(getContext());
			LayoutParams params = new LayoutParams(lastSize, LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(params);
			_cellContainer.addView(v);

			// close loading dialog

			if (_isLoading == true) {
				Global.DCDialog.hideLoadingDialog(); // close loading dialog
				_isLoading = false;
			}
		}
	}

	private void loadMoreData() {

		// _iCurrentListIndex + 1 <= iListTotal means at least one item beyond the queued ones
		// remains; this list has no offline check.
		if (!_isLoading && _tempLoadingSize <= 0 && _iCurrentListIndex + 1 <= iListTotal && EXTENDS_SIZE <= iListTotal) {

			Log.d("PerformanceTesting", "Loading more");

			_isLoading = true;

			Global.DCDialog.showLoadingDialog(_cContext); // show loading dialog

			// Drops the trailing spacer so the new cells follow the last real one; a new spacer is
			// added when the batch ends.
			_cellContainer.removeViewAt(_cellContainer.getChildCount() - 1);

			// All remaining items form one batch; for example, 9 total with 5 queued gives 4 cells
			// for indexes 5 to 8, and the index then jumps to 9 at once.
			_tempLoadingSize = iListTotal - _iCurrentListIndex;

			 new InitScrollViewTask(_iCurrentListIndex).execute();

			_iCurrentListIndex += _tempLoadingSize;
		}
	}

	@Override
	public void startCustomAnimation() {

		// Scroll List Fade Animation
		
		animate().setDuration(1000).alpha(1).start();
		
		// Scroll List Title Animation
		
		_titleCell.setY(20);
		// The title's Y of 20 becomes a translation that animates back to 0 over one second while
		// the row fades in from alpha 0.
		_titleCell.animate().setDuration(1000).translationY(0).setInterpolator(new DecelerateInterpolator()).start();
		
		// Scroll List Cell Container Animation
		
		_cellContainer.setX(-2500);
		// The container starts at x = -2500 and slides in to its layout position.
		_cellContainer.animate().setDuration(1000).translationX(0).setInterpolator(new AccelerateDecelerateInterpolator()).start();	
	}

	/**
	 * Snaps to the nearest cell boundary and reports that cell's impression. For example, scrollX
	 * 500 with 918px cells gives round(0.54) = 1, so the view scrolls to 918.
	 */
	@Override
	public void onScrollEnd(Boolean isFling) {
		
		if (isFling == false) {
			
			// snap to the nearest cell after a 100ms delay
			
			Handler _animHandler = new Handler();
			_animHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					int dist = Math.round((float) _mainScrollView.getScrollX() / _cellWidth);
					_mainScrollView.smoothScrollTo(_cellWidth * dist, 0);

					// Uses the rounded index rather than the scroll position, because
					// smoothScrollTo is still animating at this point.
					promotionChecking(dist);
				}
			}, 100);
			
		} else {
			
			int dist = Math.round((float) _mainScrollView.getScrollX() / _cellWidth);
			_mainScrollView.smoothScrollTo(_cellWidth * dist, 0);

			promotionChecking(dist);
		}
	}

	/**
	 * Reads the Items entry at the given cell index. It sends a promotion impression with
	 * PromotionName if PromotionId is set, or else an event impression with PoiName when both
	 * event dates are set; other items record nothing. An index past the array throws a
	 * JSONException, which is only logged.
	 */
	private void promotionChecking(int dist) {
		try {

			JSONObject obj = _dataObject.getJSONArray("Items").getJSONObject(dist);
			
			if(!obj.isNull("PromotionId")){
				 Global.AppGlobal.setWTAdImpression("homepage_promotion", "homepage promotion", "home_promotion_impression", "promotion",  new String[] { obj.optString("PromotionName")});
			} else if (!obj.isNull("EventStartDate") && !obj.isNull("EventEndDate")) {
				Global.AppGlobal.setWTAdImpression("homepage_event", "homepage event", "home_event_impression", "event",  new String[] { obj.optString("PoiName")});
			}
			
		} catch (JSONException e) { e.printStackTrace(); }

	}

}
