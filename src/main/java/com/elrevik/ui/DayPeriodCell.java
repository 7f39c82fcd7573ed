/*
 * A row that pairs an icon-with-text view and a number badge. setNumberIconNumber shows a count
 * and switches the badge image and text colour between a normal style and a "max" style at 4 or
 * more. It uses values stored by setNumberIconDefaultResId and setNumberIconTextColor, which must
 * be called first to take effect.
 */
package com.elrevik.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;

public class DayPeriodCell extends RelativeLayout {

    private static final int view_layout = R.layout.day_period_cell;
    IconTextView iconTextView;
    NumberValueIcon numberValueIcon;

    /**
     * An image id of 0 means the badge image is left unchanged; both colours start as white.
     */
    int numberIconResIdNormal = 0;
    int numberIconResIdMax = 0;
    int numberTextColorMax = Color.WHITE;
    int numberTextColorNormal = Color.WHITE;

    public DayPeriodCell(Context context) {
        super(context);

        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(view_layout, this, true);
        iconTextView = (IconTextView) findViewById(R.id.iconTextView1);
        numberValueIcon = (NumberValueIcon) findViewById(R.id.numberValueIcon1);
    }

    public void setNumberIconVisibility(int visibility) {
        numberValueIcon.setVisibility(visibility);
    }

    public void setIconImageRes(int resId) {
        iconTextView.setIconImageRes(resId);
    }

    public void setText(String string) {
        iconTextView.setText(string);
    }

    public void setNumberIconRes(int resId) {
        numberValueIcon.setIconImageRes(resId);
    }

    public void setNumberIconNumber(String numberinString) {
        numberValueIcon.setText(numberinString);
        // The text is set before parsing, and Integer.parseInt throws NumberFormatException on
        // non-numeric text. "3" takes the normal style and "4" the max style.
        if (Integer.parseInt(numberinString) >= 4) {
            if (numberIconResIdMax != 0)
                numberValueIcon.setIconImageRes(numberIconResIdMax);
            numberValueIcon.setTextColor(numberTextColorMax);
        } else {
            if (numberIconResIdNormal != 0)
                numberValueIcon.setIconImageRes(numberIconResIdNormal);
            numberValueIcon.setTextColor(numberTextColorNormal);
        }
        // The badge is always made visible here, even if setNumberIconVisibility hid it earlier.
        numberValueIcon.setVisibility(View.VISIBLE);
    }

    public void setNumberIconDefaultResId(int numberIconResIdNormal, int numberIconResIdMax) {
        this.numberIconResIdNormal = numberIconResIdNormal;
        this.numberIconResIdMax = numberIconResIdMax;
    }

    /**
     * The normal colour is the first argument and the max colour the second; the assignment order
     * does not matter.
     */
    public void setNumberIconTextColor(int numberTextColorNormal, int numberTextColorMax) {
        this.numberTextColorMax = numberTextColorMax;
        this.numberTextColorNormal = numberTextColorNormal;
    }
}
