/*
 * Drives a custom action bar view. initActionBar installs the custom layout and hides the stock
 * home and title; after that, each setter finds a child of the custom view by a resource id held
 * in a protected static field and changes its image, visibility, text or click handling. The
 * static ids start at 0, are shared by all instances, and nothing in this class assigns them, so
 * they must hold real ids before any setter runs. initActionBar must also come first, because
 * every setter reads mActionBar.getCustomView(). The right button and the sub-button forward their
 * clicks to an ActionBarDelegate's rightActionButtonClicked.
 */
package com.elrevik.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrevik.core.delegate.ActionBarDelegate;

@SuppressLint("NewApi")
public class AbstractActionBar {

    private OnClickListener leftButtonListener;
    private ActionBarDelegate rightButtonListener;

    protected Context mContext;
    protected ActionBar mActionBar;
    /**
     * Resource ids for the logo, the layout and the child views. They are static, so every
     * instance shares them, and they stay 0 until assigned.
     */
    protected static int action_bar_logo = 0;
    protected static int action_bar_layout = 0;
    protected static int actionbar_title_textview = 0;
    protected static int actionbar_badgenumber = 0;
    protected static int rLeftButton = 0, rRightButton = 0;
    protected static int bar_back = 0;
    protected static int bar_menu = 0;
    protected static int bar_background = 0;
    protected static int rRightSubButton = 0;

    public AbstractActionBar(Context context, ActionBar actionBar) {
        mContext = context;
        mActionBar = actionBar;
    }

    /**
     * Only a FragmentActivity supplies an action bar here; for any other activity mActionBar stays
     * null.
     */
    public AbstractActionBar(Activity activity) {
        mContext = activity;
        if (activity instanceof FragmentActivity) {
            FragmentActivity act = (FragmentActivity) activity;
            mActionBar = act.getActionBar();
        }
    }

    /**
     * Overridable source of the layout that initActionBar installs as the custom view.
     */
    protected int getCustomLayout() {
        return action_bar_layout;
    }

    /**
     * The custom view is set and then enabled, and the stock title is hidden, so only the custom
     * layout's title text is visible.
     */
    public void initActionBar() {
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setLogo(action_bar_logo);
        mActionBar.setCustomView(getCustomLayout());
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Stores the listener and attaches it to the left button found in the custom view.
     */
    public void setLeftButtonListener(View.OnClickListener leftButtonListener) {
        this.leftButtonListener = leftButtonListener;
        ImageButton r_btn_left = ((ImageButton) mActionBar.getCustomView().findViewById(rLeftButton));
        r_btn_left.setOnClickListener(this.leftButtonListener);

    }

    /**
     * The installed click handler reads the field when the click happens, so a later call that
     * replaces rightButtonListener also changes what earlier handlers invoke.
     */
    public void setRightButtonListener(ActionBarDelegate rightButtonListener) {
        this.rightButtonListener = rightButtonListener;
        ((ImageButton) mActionBar.getCustomView().findViewById(rRightButton)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AbstractActionBar.this.rightButtonListener.rightActionButtonClicked();
            }
        });
    }

    public void setActionBarTitle(String title) {
        TextView actionTextView = (TextView) mActionBar.getCustomView().findViewById(actionbar_title_textview);
        actionTextView.setText(title.toUpperCase());// apply for all action bar TITLE
        // no matter what happened
    }

    /**
     * Unlike the String overload, the resource text is shown as it is, without upper-casing.
     */
    public void setActionBarTitle(int stringId) {
        TextView actionTextView = (TextView) mActionBar.getCustomView().findViewById(actionbar_title_textview);
        actionTextView.setText(stringId);
    }

    /**
     * The badge is hidden on every call. A resId of 0 hides the button, but the delegate is still
     * attached to it.
     */
    public void setRightActionBarButton(ActionBarDelegate actionBarDelegate, int resId) {
        TextView badgeNum = (TextView) mActionBar.getCustomView().findViewById(actionbar_badgenumber);
        badgeNum.setVisibility(View.INVISIBLE);
        if (resId == 0) {
            ((ImageButton) mActionBar.getCustomView().findViewById(rRightButton)).setVisibility(View.INVISIBLE);
        } else {
            ImageButton imageButton = (ImageButton) mActionBar.getCustomView().findViewById(rRightButton);
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setImageResource(resId);
        }
        setRightButtonListener(actionBarDelegate);
    }

    /**
     * The null check lets layouts without a sub-button pass. Clearing the listener stops a hidden
     * button from still reacting.
     */
    public void hideRightSubButton() {
        View rightSubButton = mActionBar.getCustomView().findViewById(rRightSubButton);
        if (rightSubButton != null) {
            rightSubButton.setOnClickListener(null);
            rightSubButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * resId 0 hides the sub-button, but the click handler below is attached in both cases and
     * calls the captured delegate directly.
     */
    public void setRightActionBarSubButton(final ActionBarDelegate actionBarDelegate, int resId) {
        if (resId == 0) {
            ((ImageButton) mActionBar.getCustomView().findViewById(rRightSubButton)).setVisibility(View.INVISIBLE);
        } else {
            ImageButton button = (ImageButton) mActionBar.getCustomView().findViewById(rRightSubButton);
            button.setVisibility(View.VISIBLE);
            button.setImageResource(resId);
        }
        ImageButton subButton = (ImageButton) mActionBar.getCustomView().findViewById(rRightSubButton);
        subButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBarDelegate.rightActionButtonClicked();
            }
        });
    }

    /**
     * setRightActionBarButton hides the badge first; it is then shown again with the number at 18
     * sp and no padding.
     */
    public void setRightActionBarBadgeNumber(String number, ActionBarDelegate actionBarDelegate, int resId) {
        setRightActionBarButton(actionBarDelegate, resId);
        TextView badgeNum = (TextView) mActionBar.getCustomView().findViewById(actionbar_badgenumber);
        badgeNum.setPadding(0, 0, 0, 0);
        badgeNum.setTextSize(18);
        badgeNum.setText(number);
        badgeNum.setVisibility(View.VISIBLE);
    }

    public void setRightActionBarBadgeNumberSmall(String number, ActionBarDelegate actionBarDelegate, int resId) {
        setRightActionBarButton(actionBarDelegate, resId);
        TextView badgeNum = (TextView) mActionBar.getCustomView().findViewById(actionbar_badgenumber);
        // negative padding shifts the small badge towards the top right corner of the button
        int xPadding = (int) -(badgeNum.getWidth() / 3.84);
        int yPadding = (int) -(badgeNum.getWidth() / 2.56);
        badgeNum.setPadding(0, xPadding, yPadding, 0);
        badgeNum.setTextSize(12);
        badgeNum.setText(number);
        badgeNum.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the image first, then the listener, on the same left button.
     */
    public void setLeftActionBarButton(View.OnClickListener leftButtonListener, int resId) {
        setLeftActionBarImage(resId);
        setLeftButtonListener(leftButtonListener);
    }

    public void setLeftActionBarImage(int resId) {
        if (resId == 0) {
            ((ImageButton) mActionBar.getCustomView().findViewById(rLeftButton)).setVisibility(View.INVISIBLE);
        } else {
            ImageButton imageButton = (ImageButton) mActionBar.getCustomView().findViewById(rLeftButton);
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setImageResource(resId);
        }
    }

    /**
     * The tag records which icon the left button shows: "2" for back and "1" for menu.
     */
    public void setActionBarBeBackButton(boolean isBack) {
        ImageButton menuBtn = ((ImageButton) mActionBar.getCustomView().findViewById(rLeftButton));
        if (isBack) {
            menuBtn.setImageResource(bar_back);
            menuBtn.setTag("2");
        } else {
            menuBtn.setImageResource(bar_menu);
            menuBtn.setTag("1");
        }
    }

    /**
     * resId names a colour resource, resolved through the context and applied to the view with id
     * bar_background.
     */
    public void setBackgroundColor(int resId) {
        View rootLayout = mActionBar.getCustomView().findViewById(bar_background);
        rootLayout.setBackgroundColor(mContext.getResources().getColor(resId));
    }

    public TextView getActionBarTitle() {
        TextView titleTextView = (TextView) mActionBar.getCustomView().findViewById(actionbar_title_textview);
        return titleTextView;
    }
}
