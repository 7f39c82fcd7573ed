/*
 * Horizontally scrolling strip of cards built from the Items array of a JSON object. initData
 * sizes cards to 85% of the screen width and starts a chain of AsyncTasks. Each task's
 * onPostExecute appends one card and calls onAsynAddViewComplete, which starts the next index
 * until a countdown reaches zero and then appends a trailing spacer. Scrolling to the exact right
 * end starts a second chain for all remaining items, behind a loading dialog. When a scroll stops,
 * the strip snaps to the nearest card and records an ad impression for it.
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

public class HomeCouponScrollList extends LinearLayout implements
        HomeHorizontalScrollViewListener, HomeFragmentMainAnimationListener
{

	private Context _cContext;
	private View _mView;
	private HomeCellTitle _titleCell;
	private LinearLayout _cellContainer;
	private HomeResponsiveHorizontalScrollView _mainScrollView;
	private HomeResponseListener _listener;
	private JSONObject _dataObject;

	private int _width;
	private int _cellWidth;
	/**
	 * Cards still to be added in the running chain; while it is above zero, loadMoreData will not
	 * start another chain.
	 */
	private int _tempLoadingSize;
	/**
	 * Size of the first batch of cards. initData lowers it to ListTotal when there are fewer
	 * items, and onAsynAddViewComplete uses it to decide when to report the view as initialised.
	 */
	private int EXTENDS_SIZE = 5;
	/**
	 * True only while a load-more chain runs, from loadMoreData until the spacer is appended
	 * again.
	 */
	private boolean _isLoading;
	private int _iCurrentListIndex;
	private int iListTotal;

	public HomeCouponScrollList(Context context)
	{
		super(context);

		inflateLayout(context);
	}

	public HomeCouponScrollList(Context context, AttributeSet attr)
	{
		super(context, attr);

		// get intial attribute value
		setAttributes(context, attr);

		inflateLayout(context);
	}

	public HomeCouponScrollList(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);

		// get initial attr values
		setAttributes(context, attr);

		inflateLayout(context);
	}

	/**
	 * TODO: to get all xml parameters
	 */
	private void setAttributes(Context context, AttributeSet attr)
	{
	}

	private void inflateLayout(Context context)
	{
		_cContext = context;
		LayoutInflater mInflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mInflater != null)
		{
			_mView = mInflater.inflate(R.layout.home_scroll_list, this, true);
			_titleCell = (HomeCellTitle) _mView
			        .findViewById(R.id.scrollListhomeCellTitle1);
			_cellContainer = (LinearLayout) _mView
			        .findViewById(R.id.scrollListCellContainer);
			_mainScrollView = (HomeResponsiveHorizontalScrollView) _mView
			        .findViewById(R.id.horizontalScrollView);
		}
	}

	@Override
	public void onScrollChanged(HomeResponsiveHorizontalScrollView scrollView,
	                            int x, int y, int oldx, int oldy)
	{
		// The right edge is reached when x equals the content width minus the screen width, e.g.
		// 5000 - 1080 = 3920; loading starts only when that exact offset is hit.
		if (x
		        - (scrollView.getChildAt(0).getMeasuredWidth() - _width) == 0)
		{
			loadMoreData();
		}
	}

	/**
	 * Loads the cells asynchronously, one task per cell.
	 */
	public void initData(String title, JSONObject dataObject,
	                     Activity activity, HomeResponseListener listener)
	{
		_dataObject = dataObject;
		_listener = listener;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
		        .getMetrics(displaymetrics);
		_width = displaymetrics.widthPixels;
		// On a 1080 px screen each card is 918 px wide, leaving 162 px, half of which becomes the
		// trailing spacer.
		_cellWidth = (int) (_width * 0.85);

		setAlpha(0);

		_titleCell.initData(title, false);

		try
		{
			iListTotal = dataObject.getInt("ListTotal");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		if (iListTotal < EXTENDS_SIZE)
			EXTENDS_SIZE = iListTotal;
		// The same count seeds the countdown and the next unloaded index, so the first chain
		// covers items 0 to EXTENDS_SIZE - 1.
		_tempLoadingSize = EXTENDS_SIZE;
		_iCurrentListIndex = _tempLoadingSize;
		new InitScrollViewTask(0).execute();

		_mainScrollView.setOnScrollViewListener(this);

		promotionChecking(0);
	}

	public void setTitleCellBackground(Drawable image)
	{

		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			_titleCell.setBackgroundDrawable(image);
		}
		else
		{
			_titleCell.setBackground(image);
		}
	}

	public void onAsynAddViewComplete(int index)
	{

		_tempLoadingSize--;
		//If not in loading mode, it need to prepare extend section (Extend more than EXTEND SIZE)
		if (!_isLoading)
		{
			// viewInitializeEnd fires once, during the first chain. With more than two cards it
			// fires after the second card (size 5: countdown 3, and 5 - 3 = 2); otherwise it fires
			// after the last card.
			if(EXTENDS_SIZE > 2){
				if (EXTENDS_SIZE - _tempLoadingSize == 2)
				{
					_listener.viewInitializeEnd();
				}
			}else{
				if (_tempLoadingSize <= 0)
				{
					_listener.viewInitializeEnd();
				}
			}
		}
		if (_tempLoadingSize > 0)
		{
			new InitScrollViewTask(index + 1).execute();
		}
		else
		{
			// When the chain is done, a spacer (screen width - card width) / 2 wide is appended
			// after the last card; loadMoreData removes it before adding more cards.
			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			int lastSize = (screenWidth - _cellWidth) / 2;
			View space2 = new View(getContext());
			space2.setLayoutParams(new LayoutParams(lastSize, LayoutParams.WRAP_CONTENT));
			_cellContainer.addView(space2);
			if (_isLoading)
			{
				Global.DCDialog.hideLoadingDialog();
				_isLoading = false;
			}
		}
	}

	private void loadMoreData()
	{
		if (!_isLoading && _tempLoadingSize <= 0)
		{
			// With ListTotal 12, the first chain loads 5 items; this loads the other 7 in one
			// chain and moves the index to 12, so later scrolls to the right edge do nothing.
			if (_iCurrentListIndex < iListTotal && EXTENDS_SIZE <= iListTotal)
			{
				Log.d("PerformanceTesting", "Loading more");
				_isLoading = true;
				Global.DCDialog.showLoadingDialog(_cContext);
				// Drops the trailing spacer so the new cards follow the last card; the spacer is
				// appended again when this chain ends.
				_cellContainer.removeViewAt(_cellContainer.getChildCount() - 1);
				_tempLoadingSize = iListTotal - _iCurrentListIndex;
				new InitScrollViewTask(_iCurrentListIndex).execute();
				_iCurrentListIndex += _tempLoadingSize;
			}
		}
	}

	@Override
	public void startCustomAnimation()
	{
		animate().setDuration(1000).alpha(1).start();
		_titleCell.setY(20);
		_titleCell.animate().setDuration(1000).translationY(0).setInterpolator(new DecelerateInterpolator()).start();

		//setup scrollview animation
		_cellContainer.setX(-2500);
		_cellContainer.animate().setDuration(1000).translationX(0).setInterpolator(new AccelerateDecelerateInterpolator()).start();
	}

	@Override
	public void onScrollEnd(Boolean isFling)
	{
		if (!isFling)
		{
			Handler _animHandler = new Handler();
			_animHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Snaps to the nearest card: scrollX 1400 with 918 px cards gives 1.53, which
					// rounds to 2, so the strip scrolls to 1836 and reports item 2.
					int dist = Math.round(
					        ((float) _mainScrollView.getScrollX() / (float) _cellWidth));
					_mainScrollView.smoothScrollTo(_cellWidth * dist, 0);
					promotionChecking(dist);
				}
			}, 100);
		}
		else
		{
			int dist = Math.round(((float) _mainScrollView.getScrollX() / (float) _cellWidth));
			_mainScrollView.smoothScrollTo(_cellWidth * dist, 0);
			promotionChecking(dist);
		}
	}

	private void promotionChecking(int dist)
	{
		try
		{
			JSONObject obj = _dataObject.getJSONArray("Items").getJSONObject(dist);
			// A PromotionId marks a promotion. Without one, an item with both event dates counts
			// as an event, and any other item records nothing. An index past the end of the array
			// throws, and the exception is only printed.
			if (!obj.isNull("PromotionId"))
			{
				Global.AppGlobal.setWTAdImpression("homepage_promotion",
				        "homepage promotion", "home_promotion_impression",
				        "promotion", new String[]{obj.optString("PromotionName")});
			}
			else if (!obj.isNull("EventStartDate") && !obj.isNull("EventEndDate"))
			{
				Global.AppGlobal.setWTAdImpression("homepage_event",
				        "homepage event", "home_event_impression",
				        "event", new String[]{obj.optString("PoiName")});
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private class InitScrollViewTask extends
	        AsyncTask<Object, HomeScrollListCell, Object>
	{
		private int index;
		HomeScrollListCell tempCell;

		public InitScrollViewTask(int index)
		{
			this.index = index;
		}

		@Override
		protected void onPreExecute()
		{
			tempCell = new HomeScrollListCell(_cContext);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				if (!_dataObject.getJSONArray("Items").getJSONObject(index)
				        .isNull("PromotionId"))
				{
					tempCell.initEvent(_dataObject.getJSONArray("Items")
					        .getJSONObject(index), _listener);
				}
				else
				{
					tempCell.initData(_dataObject.getJSONArray("Items")
					        .getJSONObject(index), true, _listener);
				}

				publishProgress(tempCell);

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(HomeScrollListCell... values)
		{
		}

		@Override
		protected void onPostExecute(Object result)
		{
			Log.d("InitScrollViewTask", "onAddViewEnd");
			// The card is attached here on the UI thread at the fixed card width, and then the
			// next step of the chain is triggered.
			_cellContainer.addView(tempCell, new LinearLayout.LayoutParams(
			        _cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			onAsynAddViewComplete(index);
		}
	}
}
