/*
 * A button that switches between two text colours and two backgrounds: the before-press pair for
 * the normal state and the after-press pair while it is touched or selected. Both pairs come from
 * the TextColorButton styleable attributes or from the setters. Each change goes through
 * toggleButton, which applies a pair only while the button is enabled and then reapplies
 * colorAlpha to the text colours. Selection keeps the after-press look after the finger lifts.
 */
package com.elrevik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import com.DiscoverHongKong.MyHKGuide.R;

public class TextColorButton extends Button {
    int colorAfterPress;
    int colorBeforePress;

    Drawable backgroundDrawableBeforePress;
    Drawable backgroundDrawableAfterPress;

    /**
     * Indices into the TextColorButton styleable array, read by applyAttributes.
     */
    private static final int drawable_after_press = 0;
    private static final int drawable_before_press = 1;
    private static final int color_before_press = 2;
    private static final int color_after_press = 3;
    private static final int[] view_styeable = R.styleable.TextColorButton;
    /**
     * Alpha from 0 to 255, applied to every text colour state on each toggle; it starts at 255.
     */
    public int colorAlpha;

    public TextColorButton(Context context) {
        super(context);
        initButtonStatus();
    }

    public TextColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtonStatus();
        applyAttributes(context.obtainStyledAttributes(attrs, view_styeable));
    }

    /**
     * Takes the press colours and drawables from the attributes, then shows the current state.
     */
    private void applyAttributes(TypedArray as) {
        // Either colour falls back to the button's current text colour, so leaving both out keeps
        // the styled colour.
        colorBeforePress = as.getColor(color_before_press, this
                .getCurrentTextColor());
        colorAfterPress = as.getColor(color_after_press, this
                .getCurrentTextColor());

        // A before-press drawable given alone is used for both states, and an after-press drawable
        // then replaces only the pressed one.
        if (as.hasValue(drawable_before_press)) {
            backgroundDrawableAfterPress = as.getDrawable(drawable_before_press);
            backgroundDrawableBeforePress = backgroundDrawableAfterPress;
        }

        if (as.hasValue(drawable_after_press)) {
            backgroundDrawableAfterPress = as.getDrawable(drawable_after_press);

        }
        as.recycle();

        toggleButton(isSelected());
    }

    private void initButtonStatus() {
        this.setMinWidth(0);
        this.setMinHeight(0);
        this.setMinimumWidth(0);
        this.setMinimumHeight(0);
        colorAlpha = 255;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(backgroundDrawableAfterPress);
        } else {
            setBackground(backgroundDrawableAfterPress);
        }
    }

    /**
     * Reads the same attributes as the two-argument constructor, resolved against the given style.
     */
    public TextColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initButtonStatus();
        applyAttributes(context.obtainStyledAttributes(attrs, view_styeable, defStyle, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The selected state is captured first so that release restores it: a selected button
        // keeps the after-press look, and an unselected one returns to before-press.
        Boolean toggle = Boolean.valueOf(isSelected());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // An enabled button shows the after-press look, while a disabled one passes false, and
            // toggleButton then changes only the alpha.
            toggleButton(isEnabled());
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_UP) {
            toggleButton(toggle && isEnabled());
        }

        return super.onTouchEvent(event);
    }

    public void setBackgroundDrawable(int before, int after) {
        backgroundDrawableBeforePress = this.getResources().getDrawable(before);
        backgroundDrawableAfterPress = this.getResources().getDrawable(after);
        toggleButton(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        toggleButton(selected);
    }

    public void setTextColor(int colorBeforePress, int colorAfterPress) {
        this.colorBeforePress = colorBeforePress;
        this.colorAfterPress = colorAfterPress;
        toggleButton(isSelected());
    }

    /**
     * While the button is disabled, both branches skip the background and colour, so the earlier
     * look stays and only the alpha step below runs.
     */
    public void toggleButton(Boolean isAfterPress) {
        int apiLevel = Build.VERSION.SDK_INT;
        if (isAfterPress) {
            if (isEnabled()) {
                if (apiLevel < Build.VERSION_CODES.JELLY_BEAN) {

                    setBackgroundDrawable(backgroundDrawableAfterPress);
                } else {

                    setBackground(backgroundDrawableAfterPress);
                }
                setTextColor(colorAfterPress);
            }
        } else {
            if (isEnabled()) {
                if (apiLevel < Build.VERSION_CODES.JELLY_BEAN) {
                    setBackgroundDrawable(backgroundDrawableBeforePress);
                } else {
                    setBackground(backgroundDrawableBeforePress);
                }
                setTextColor(colorBeforePress);
            }

        }
        Log.d("TAG", "colorAlpha" + colorAlpha);
        Log.d("TAG", "View " + "colorAlpha" + this.getAlpha());
        // setTextColor(int) above replaces the colour list, so the alpha must be applied after it
        // to take effect.
        setTextColor(getTextColors().withAlpha(colorAlpha));

    }
}
