// Stand-in for the sliding menu library that the main screen's getSlidingMenu() returns (not served by any
// registry): hands the work on to the support library's DrawerLayout. attachToActivity() puts the activity's
// views in as the content; the menu that setMenu() gives slides in over it from the start edge.
// showContent() closes the menu.
package slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends DrawerLayout {

    /** The menu slides over the activity's content. */
    public static final int SLIDING_CONTENT = 1;

    private View menu;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout content = new FrameLayout(activity);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            content.addView(child);
        }
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The menu, from a layout, takes four fifths of the screen's width. */
    public void setMenu(int layoutResId) {
        if (menu != null)
            removeView(menu);
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        addView(menu, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    private void showMenu() {
        openDrawer(menu);
    }

    public void showContent() {
        closeDrawers();
    }

    public void toggle() {
        if (isMenuShowing())
            showContent();
        else
            showMenu();
    }

    public boolean isMenuShowing() {
        return menu != null && isDrawerOpen(menu);
    }
}
