/*
 * Shows a titled, horizontally scrolling row of guide cells built from a JSON object whose "Items"
 * array and "ListTotal" count drive it. initData sizes each cell to 85% of the screen width and
 * starts a chain of InitScrollViewTask runs. Each run builds one cell and, through
 * onAsynAddViewComplete, starts the next, until the _tempLoadingSize counter reaches zero; a
 * trailing spacer is then added. Scrolling to the right end calls loadMoreData, which drops that
 * spacer and restarts the chain for every remaining item behind a loading dialog. _isLoading,
 * _tempLoadingSize and _iCurrentListIndex are shared by these steps, and each scroll end snaps to
 * the nearest cell.
 */
package com.seltara.sections.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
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
import com.elrevik.core.data.DCAccountManager;
import com.seltara.sections.home.component.HomeFragmentMainAnimationListener;
import com.seltara.sections.home.component.HomeHorizontalScrollViewListener;
import com.seltara.sections.home.component.HomeResponseListener;
import com.seltara.sections.home.component.HomeResponsiveHorizontalScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeGuideScrollList extends LinearLayout implements HomeHorizontalScrollViewListener, HomeFragmentMainAnimationListener {

	// ################################
	// GLOBAL VARIABLES
	// ################################

	private Context _cContext;
	/**
	 * Receives viewInitializeEnd once the first cells are in place, and is passed to each cell's
	 * initData.
	 */
	private HomeResponseListener _listener;

	// ################################
	// SCROLL LIST VALUE
	// ################################

	private JSONObject _dataObject;
	/**
	 * _isLoading is true only while a loadMoreData batch is being built; _isOffline, set by
	 * initData, stops loadMoreData from running at all.
	 */
	private boolean _isLoading, _isOffline;
	/**
	 * _tempLoadingSize counts the cells still to be added by the running chain; _iCurrentListIndex
	 * is the next Items index not yet queued, and it advances when a batch starts rather than as
	 * cells arrive.
	 */
	private int _iListTotal, _iCurrentListIndex, _tempLoadingSize, _cellWidth;
	/**
	 * Size of the first batch. initData lowers it to ListTotal when fewer items exist, so
	 * ListTotal 3 gives 3, and getPostData sends it as ListSize.
	 */
	private int EXTENDS_SIZE = 5;

	// ################################
	// VIEW VARIABLES
	// ################################

	private View _mView;
	private HomeCellTitle _titleCell;
	private LinearLayout _cellContainer;
	private HomeResponsiveHorizontalScrollView _mainScrollView;
	/**
	 * Screen width in pixels, set by initData and used as the visible width when testing for the
	 * right end of the scroll.
	 */
	private int _width;
	private String _sType;

	// ################################
	// METHOD
	// ################################

	public HomeGuideScrollList(Context context) {
		super(context);
		inflateLayout(context);
	}

	public HomeGuideScrollList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttributes(context, attrs);
		inflateLayout(context);
	}

	 public HomeGuideScrollList(Context context, AttributeSet attrs, int defStyle) {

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

			// With attachToRoot true, the inflated views become children of this LinearLayout, and
			// the returned view is this layout itself.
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

		// Fires only when the left offset equals the content width minus the screen width, that
		// is, when the content's right edge meets the screen's right edge; for example, a 4671px
		// child on a 1080px screen triggers at l = 3591.
		if (l - (view.getChildAt(0).getMeasuredWidth() - _width) == 0)
			loadMoreData();
	}

	public void initData(String type, String title, JSONObject data, Activity activity, boolean isOffline, HomeResponseListener listener) {

		_isLoading = false;
		_isOffline = isOffline;
		_dataObject = data;
		_listener = listener;
		_sType = type;

		// Width Setup

		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Reads the default display's metrics; each cell is then 85% of that width, so a 1080px
		// screen gives 918px cells.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		_width = displaymetrics.widthPixels;
		_cellWidth = (int) (_width * 0.85);

		// Setup Initial View State

		setAlpha(0);
		// With alpha set to 0 just above, the row stays hidden until startCustomAnimation fades it
		// in.
		_titleCell.initData(title, false);

		// GET List Total
		_iListTotal = data.optInt("ListTotal");

		// EXTENDS_SIZE is a field, so this clamp persists, and a later initData call starts from
		// the lowered value rather than 5.
		if (_iListTotal < EXTENDS_SIZE)
			EXTENDS_SIZE = _iListTotal;

		_tempLoadingSize = EXTENDS_SIZE;
		// The first batch counts as queued up front, so loadMoreData continues from index
		// EXTENDS_SIZE.
		_iCurrentListIndex =_tempLoadingSize ;

		// Starts the chain at item 0. Each later cell is queued from onAsynAddViewComplete only
		// after the previous one is added, so the tasks never overlap.
		new InitScrollViewTask(0).execute();
		_mainScrollView.setOnScrollViewListener(this);
	}

	public void setTitleCellBackground(Drawable image) {

		// setBackground exists only from API 16 (Jelly Bean), so older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			_titleCell.setBackgroundDrawable(image);
		else
			_titleCell.setBackground(image);
	}

	/**
	 * Builds the cell for one Items index. The cell is created on the UI thread in onPreExecute,
	 * filled from JSON in doInBackground, and added in onPostExecute, which hands off to
	 * onAsynAddViewComplete to continue the chain.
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

				tempCell.initData(_dataObject.getJSONArray("Items").getJSONObject(index), false, _listener);
				publishProgress(tempCell);

			} catch (JSONException e) {
				// A missing or malformed item is only logged; the cell is still added and the
				// chain still advances.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(HomeScrollListCell... progress) {

		}

		@Override
		protected void onPostExecute(Object result) {

			Log.d("InitScrollViewTask", "onAddViewEnd");

			// Each cell is _cellWidth wide with wrapped height, and cells appear in Items order
			// because the tasks run one after another.
			_cellContainer.addView(tempCell, new LinearLayout.LayoutParams(_cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			onAsynAddViewComplete(index);
		}
	}

	/**
	 * Called once per added cell with that cell's Items index. It decrements the pending count,
	 * reports the end of initial loading, and then either queues index + 1 or finishes the row.
	 */
	public void onAsynAddViewComplete(int index) {
		
		_tempLoadingSize--;
		
		// Only the first batch reports viewInitializeEnd. With EXTENDS_SIZE 5 the count goes 4,
		// then 3, so it fires after the second cell; with EXTENDS_SIZE 2 or less it waits until
		// every cell is in.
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

		if (_tempLoadingSize > 0) {
			
			new InitScrollViewTask(index + 1).execute();
		}
		else {

			// Setup Last Cell

			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			// The trailing spacer is half of the screen space a cell leaves free, e.g. (1080 -
			// 918) / 2 = 81px.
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

		// Runs only when no batch is in progress, the initial chain is done, the list is online
		// and items remain beyond _iCurrentListIndex.
		if (_isLoading == false && _tempLoadingSize <= 0 && _isOffline == false && _iCurrentListIndex < _iListTotal && EXTENDS_SIZE <= _iListTotal) {

			Log.d("PerformanceTesting", "Loading more");

			_isLoading = true;

			Global.DCDialog.showLoadingDialog(_cContext); // show loading dialog

			// Removes the trailing spacer so the new cells follow the last real one;
			// onAsynAddViewComplete adds a fresh spacer when this batch ends.
			_cellContainer.removeViewAt(_cellContainer.getChildCount() - 1);

			// Queues every remaining item at once; for example, ListTotal 12 with 5 already queued
			// gives 7 cells, for indexes 5 to 11.
			_tempLoadingSize = _iListTotal - _iCurrentListIndex;

			 new InitScrollViewTask(_iCurrentListIndex).execute();

			// Advances the index before the cells exist, from 5 to 12 in that example, so the
			// guard above blocks further loads.
			_iCurrentListIndex += _tempLoadingSize;
		}
	};

	/**
	 * Adds one cell per entry of data by posting a Runnable for each item to the view's message
	 * queue, so cells are created and filled later on the UI thread, in array order.
	 */
	private void addCell(final JSONArray data) {

		for (int i = 0; i < data.length(); i++) {

			// Copied into a final local because the anonymous Runnable cannot capture the changing
			// loop variable.
			final int tempIndex = i;

			Runnable r = new Runnable() {

				@Override
				public void run() {

					HomeScrollListCell tempCell = new HomeScrollListCell(_cContext);
					_cellContainer.addView(tempCell, new LinearLayout.LayoutParams(_cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

					try {
						tempCell.initData(data.getJSONObject(tempIndex), false, _listener);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			_mView.post(r);
		}

		// The index and the loading flag are updated right away, before the posted Runnables have
		// run.
		_iCurrentListIndex += data.length();
		_isLoading = false; // reset loading
	}

	/**
	 * Builds a request body for the next page: login token, user id, list type, ListFrom set to
	 * the current index, and ListSize set to EXTENDS_SIZE. On a JSONException, the fields put so
	 * far are returned.
	 */
	public JSONObject getPostData() {

		JSONObject dataObject = new JSONObject();

		try {
			dataObject.put("LoginToken", DCAccountManager.getInstance().getLoginToken());
			dataObject.put("UserId", DCAccountManager.getInstance().getUserId());
			dataObject.put("Type", _sType);
			dataObject.put("ListFrom", _iCurrentListIndex);
			dataObject.put("ListSize", EXTENDS_SIZE);
			dataObject.put("LCID", "en-US");
		} catch (JSONException e) { e.printStackTrace(); }

		return dataObject;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {	
		Log.d("HomeGuideScrollList", "onDraw");
		super.onDraw(canvas);
	}

	/**
	 * Plays the entry animation over one second: the row fades up from the alpha 0 set in
	 * initData, the title slides up from a Y of 20, and the cell container slides in from x =
	 * -2000.
	 */
	@Override
	public void startCustomAnimation() {

		// Scroll List Fade Animation
		
		animate().setDuration(1000).alpha(1).start();
		
		// Scroll List Title Animation
		
		_titleCell.setY(20);
		// setY stores the offset as translationY, so animating translationY back to 0 returns the
		// title to its laid-out place.
		_titleCell.animate().setDuration(1000).translationY(0).setInterpolator(new DecelerateInterpolator()).start();
		
		// Scroll List Cell Container Animation
		
		_cellContainer.setX(-2000);
		_cellContainer.animate().setDuration(1000).translationX(0).setInterpolator(new AccelerateDecelerateInterpolator()).start();	
	}

	/**
	 * Snaps to the cell boundary nearest the current offset. With 918px cells, scrollX 1400 gives
	 * 1400 / 918 ≈ 1.53, which rounds to 2, so the view scrolls to 1836.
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
				}
			}, 100);
			
		} else {
			
			// Fling ends snap at once, with the same rounding.
			int dist = Math.round((float) _mainScrollView.getScrollX() / _cellWidth);
			_mainScrollView.smoothScrollTo(_cellWidth * dist, 0);
		}
	}
}
