/*
 * Shrinks the text until it fits the view's height. Each text or size change measures the text
 * with a StaticLayout at smaller and smaller pixel sizes, starting from the size the view had when
 * it was built. It applies the first size whose wrapped height fits the padded area, and never
 * goes below 8sp.
 */
package com.seltara.sections.usefulinfo.component;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that lowers its font size, from the size set in XML down to a minimum, until its text
 * fits the height the view is given.
 */
public class AutoAdjustFontSizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;
	/**
	 * Pixel size read once in each constructor, after the XML attributes apply; it is the upper
	 * bound of every later adjustment.
	 */
	private float _maxTextSize;

	public AutoAdjustFontSizeTextView(Context context) {
		super(context);
		_maxTextSize = getTextSize();
	}

	public AutoAdjustFontSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_maxTextSize = getTextSize();
	}

	public AutoAdjustFontSizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Before the first layout, width and height are 0, so adjustTextSize returns early and
		// onSizeChanged does the work later.
		adjustTextSize(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		adjustTextSize(w, h);
	}

	private void adjustTextSize(int width, int height) {
		int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// A zero or negative area, such as before layout or with padding wider than the view,
		// leaves the size unchanged.
		if (textWidth <= 0 || textHeight <= 0 || _maxTextSize <= 0) return;

		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		// A copy, so trial sizes do not touch the paint the view draws with.
		TextPaint paint = new TextPaint(getPaint());
		float size = _maxTextSize;
		while (size > minSize) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(getText(), paint, textWidth,
					Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
			if (layout.getHeight() <= textHeight) break;
			size -= 1;
		}
		// The max covers a last step below the minimum, e.g. 16.5px drops to 15.5px with a 16px
		// minimum, and 16px is set.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
	}
}
