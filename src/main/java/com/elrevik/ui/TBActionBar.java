/*
 * Supplies the resource ids that the inherited action bar code uses for its custom layout, title,
 * badge, buttons, icons and overlay. Both constructors run the parent setup first and then
 * initLayout, and getSubButton looks up its button in the action bar's custom view.
 */
package com.elrevik.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.DiscoverHongKong.MyHKGuide.R;

public class TBActionBar extends AbstractActionBar {

    public TBActionBar(Context mContext, ActionBar mActionBar) {
        super(mContext, mActionBar);
        initLayout();
    }

    public TBActionBar(Activity activity) {
        super(activity);
        initLayout();
    }

    protected void initLayout() {

        action_bar_logo = R.drawable.bar_btn_nav_off;

        action_bar_layout = R.layout.custom_action_bar;

        actionbar_title_textview = R.id.actionbar_title;
        actionbar_badgenumber = R.id.actionbar_badgenumber;

        rLeftButton = R.id.bar_leftbutton;
        rRightButton = R.id.bar_rightbutton;

        bar_back = R.drawable.icon_titlebar_back;
        bar_menu = R.drawable.icon_titlebar_leftmenu;

        bar_background = R.id.bar_overlay;
        rRightSubButton = R.id.bar_right_subbutton;
    }

    /**
     * Returns null when the custom view has no view with that id.
     */
    public View getSubButton() {
        return (ImageButton) mActionBar.getCustomView().findViewById(
                rRightSubButton);
    }

}
