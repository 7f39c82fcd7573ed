/*
 * A slide-to-confirm control: the frame holds a centred hint text as child 0 and a draggable
 * slider frame as child 1. onInterceptTouchEvent makes the slider follow the finger sideways and
 * reports completion past the right limit. It moves the slider back to x = 15 when the finger
 * lifts or leaves the slider's band. A SlideListener must be set before touches arrive, since
 * onComplete and onReset call it directly.
 */
package com.elrevik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;

public class SwipeSlider extends FrameLayout implements View.OnTouchListener {
	private static final int[] view_styeable = R.styleable.SwipeSlider;
	private static int[] view_default_styeable = { android.R.attr.text,
			android.R.attr.textSize, android.R.attr.textAppearanceSmall };

	/**
	 * These are indices into the SwipeSlider styleable array, read through the TypedArray a.
	 */
	private static final int themeColor = 0;
	private static final int sliderWidth = 1;
	private static final int sliderMargin = 2;
	private static final int sliderBackground = 3;

	private static final int text = android.R.attr.text;
	private static final int textSize = android.R.attr.textSize;
	private static final int textAppearance = android.R.attr.textAppearanceSmall;

	private static final int defThemeColor = R.color.tb_blue;
	private static final int defSliderMargin = R.dimen.swipe_slider_margin;
	private static final int defSliderwidth = R.dimen.swipe_slider_width;

	/**
	 * These fields hold this instance's views. Each instance's touch handling uses its own
	 * getChildAt(1).
	 */
	private FrameLayout slider;
	private TextView hints;

	private SlideListener slideListener;

	/**
	 * Adds the same two children as the attribute constructor, with its default attributes, since
	 * the touch handling expects them.
	 */
	public SwipeSlider(Context context) {
		this(context, null);
	}

	public SwipeSlider(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, view_styeable);
		TypedArray a2 = context.obtainStyledAttributes(attrs,
				view_default_styeable);

		// The hint text and the slider frame are built with the same XML attributes as this view.
		hints = new TextView(context, attrs);
		hints.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		hints.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);

		// index 0 of view_default_styeable is android.R.attr.text
		hints.setText(a2.getString(0));
		hints.setTextColor(a.getColor(themeColor, context.getResources().getColor(defThemeColor)));
		hints.setGravity(Gravity.CENTER);
		hints.setVisibility(View.VISIBLE);
		this.addView(hints);

		slider = new FrameLayout(context, attrs);
		LayoutParams mParams = new LayoutParams(
				Math.round(a.getDimension(sliderWidth, context.getResources().getDimension(defSliderwidth))),
				FrameLayout.LayoutParams.MATCH_PARENT);

		int margin = Math.round(a.getDimension(sliderMargin, context.getResources().getDimension(defSliderMargin)));
		mParams.setMargins(margin, margin, margin, margin);

		slider.setLayoutParams(mParams);

		// setBackground exists only from API 16 on, so older versions use the older setter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			slider.setBackgroundDrawable(a.getDrawable(sliderBackground));
		} else {
			slider.setBackground(a.getDrawable(sliderBackground));
		}
		// Both TypedArrays are recycled only after every value has been read.
		a.recycle();
		a2.recycle();
		slider.setVisibility(View.VISIBLE);
		slider.setTag("slider");
		this.addView(slider);

		slider.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// The right limit is the width minus the slider width minus 15: a 600-wide frame with a
		// 100-wide slider gives 485.
		int moveRang = this.getWidth() - this.getChildAt(1).getWidth() - 15;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			onReset();
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getY() > this.getChildAt(1).getY()
					&& e.getY() < this.getChildAt(1).getY()
							+ this.getChildAt(1).getHeight()) {


				// With that limit, x 200 puts the slider's left edge at 200, while x 490 reports
				// completion on this move and on every further move past the limit.
				if (e.getX() > 15 && e.getX() < moveRang) {
					this.getChildAt(1).setX(e.getX());
				} else if (e.getX() >= moveRang) {
					this.onComplete(true);
				}
			} else {
				// Leaving the slider's vertical band resets it, and returning true takes over the
				// rest of the gesture.
				this.onReset();
				return true;
			}
			break;
		default:
			super.onTouchEvent(e);
		}

		// Returning false lets the children keep receiving events.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		super.onTouchEvent(e);
		return false;
	}

	public void setSlideListener(SlideListener slideListener) {
		this.slideListener = slideListener;
	}

	private void onComplete(Boolean isComplete) {
		slideListener.onResponse(isComplete);
	}

	public void onReset() {
		slideListener.onReset();
		this.getChildAt(1).setX(15);
	}

}
