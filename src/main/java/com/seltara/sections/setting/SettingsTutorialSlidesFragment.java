/*
 * Full-screen four-page tutorial carousel. viewDidLoad builds every page in code: a screen-wide
 * page holding title and body text goes into the horizontal LinearLayout inside the scroll view.
 * The page's image is overlaid on the fixed root layout, and an off/on bullet pair goes into the
 * bullet bar. On finger release, a touch listener snaps the scroll to a page boundary.
 * switchToPage then animates scrollX, records currentPage, fades bullets and images, swaps the
 * background, and shows the Get started button only on the last page. Both Close and Get started
 * finish the host activity.
 */
package com.seltara.sections.setting;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.ui.ScrollViewNoFling;

import java.util.ArrayList;

public class SettingsTutorialSlidesFragment extends AbstractFragment implements ActionBarDelegate
{
    private static final int view_layout = R.layout.settings_tutorial_slides_fragment;
    /**
     * The body text is placed at 72% of the screen height; on a 1920 px tall display that is y =
     * 1382.4.
     */
    private static final float TUT_CONTENT_TEXT_RELATIVE_HEIGHT = 0.72f;

    private static final int rTutorialLinearLayout = R.id.setting_tutorial_slides_fragment_linear;
    private static final int rTutorialScrollView = R.id.setting_tutorial_slides_fragment_scroll_view;
    private static final int rTutorialBulletRelativeLayout = R.id.setting_tutorial_bullet_bar_relative;
    private static final int rTutorialRootRelativeLayout = R.id.setting_tutorial_slides_fragment_root_relative;
    private static final int rTutorialBackground = R.id.imageView2;
    private static final int rCloseButton = R.id.close_button;
    private static final int rGetStartButton = R.id.get_start_button;

    private ArrayList<ImageView> bulletImageArrayList;
    private LinearLayout tutorialLinearLayout;
    private ScrollViewNoFling tutorialScrollView;
    private RelativeLayout tutorialBulletRelativeLayout;
    private RelativeLayout tutorialRootRelativeLayout;
    private RelativeLayout tutorialBulletRootRelativeLayout;
    private ImageView tutorialBacground;

    private ArrayList<ImageView> tutorialImageArrayList;

    /**
     * This value sizes the arrays, sets the loop count, the snap threshold and the last-page test.
     * The index assignments below fill exactly four slots, so changing it needs matching entries.
     */
    private static int NUM_OF_PAGES = 4;

    private Point screenSize;

    /**
     * Defaults to 0, matching the first page, which is the only one whose bullet and image start
     * visible.
     */
    private int currentPage;
    private int [] tutorialBgImageId;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(view_layout, container, false);

		return rootView;
	}

    @Override
    public void viewDidLoad(View rootView)
    {
        super.viewDidLoad(rootView);

        super.viewDidAppear();
        // content container
        tutorialBulletRootRelativeLayout = (RelativeLayout)rootView.findViewById(R.id.bullet_line_layout);
        tutorialBacground = (ImageView)rootView.findViewById(R.id.imageView2);

        // Collect all strings, and images
        String[] tutorialTitleTextStrings     = new String[NUM_OF_PAGES];
        // Page 0 has empty text and image id 0, so it shows only its background; the 0 id makes
        // the loop skip attaching an image.
        tutorialTitleTextStrings[0] = "";
        tutorialTitleTextStrings[1] = getActivity().getResources().getString(R.string.Tutorial_Title_TripInspiration);
        tutorialTitleTextStrings[2] = getActivity().getResources().getString(R.string.Tutorial_Title_ItineraryTool);
        tutorialTitleTextStrings[3] = getActivity().getResources().getString(R.string.Tutorial_Title_Ecoupons);

        String[] tutorialContentTextStrings;
        tutorialContentTextStrings = new String[NUM_OF_PAGES];
        tutorialContentTextStrings[0] = "";
        tutorialContentTextStrings[1] = getActivity().getResources().getString(R.string.Tutorial_Msg_TripInspiration);
        tutorialContentTextStrings[2] = getActivity().getResources().getString(R.string.Tutorial_Msg_ItineraryTool);
        tutorialContentTextStrings[3] = getActivity().getResources().getString(R.string.Tutorial_Msg_Ecoupons);


        int[] tutorialImageId = new int[NUM_OF_PAGES];
        tutorialImageId[0] = 0;
        tutorialImageId[1] = R.drawable.img_tutorial_02;
        tutorialImageId[2] = R.drawable.img_tutorial_03;
        tutorialImageId[3] = R.drawable.img_tutorial_04;

        tutorialBgImageId = new int[NUM_OF_PAGES];
        tutorialBgImageId[0] = R.drawable.img_tutorial_01_bg;
        tutorialBgImageId[1] = R.drawable.img_tutorial_02_bg;
        tutorialBgImageId[2] = R.drawable.img_tutorial_03_bg;
        tutorialBgImageId[3] = R.drawable.img_tutorial_04_bg;

        // get screen size
        screenSize = new Point();
        // The display size in pixels; screenSize.x is the width of one page, so dividing scrollX
        // by it gives the page index.
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

        // other initialization
        bulletImageArrayList    = new ArrayList<ImageView>();
        tutorialImageArrayList  = new ArrayList<ImageView>();
        // These containers are found through the activity rather than rootView, so they resolve
        // only once the view is attached.
        tutorialLinearLayout                = (LinearLayout)
                getActivity().findViewById(R.id.setting_tutorial_slides_fragment_linear);
        tutorialScrollView                  = (ScrollViewNoFling)
                getActivity().findViewById(R.id.setting_tutorial_slides_fragment_scroll_view);
        tutorialBulletRelativeLayout        = (RelativeLayout)
                getActivity().findViewById(R.id.setting_tutorial_bullet_bar_relative);
        tutorialRootRelativeLayout          = (RelativeLayout)
                getActivity().findViewById(R.id.setting_tutorial_slides_fragment_root_relative);

        tutorialScrollView.setOnTouchListener(new TutorialTouchListener());

        // input content
        for(int i = 0; i < NUM_OF_PAGES; i++)
        {
            // add page base
            RelativeLayout tutorialPageRelativeLayout = new RelativeLayout(getActivity());
            // Each page is exactly one screen wide, so page i starts at scrollX = i ×
            // screenSize.x, which switchToPage relies on.
            tutorialPageRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    screenSize.x,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            // add tile text view
            TextView tutorialTitleTextView = new TextView(getActivity());
            RelativeLayout.LayoutParams tutorialTitleTextLayoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            tutorialTitleTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tutorialTitleTextView.setText(tutorialTitleTextStrings[i]);
            // The title sits one eighth of the way down; a 2400 px tall screen puts it at y = 300.
            tutorialTitleTextView.setY(screenSize.y / 8.0f);
            tutorialTitleTextView.setLayoutParams(tutorialTitleTextLayoutParams);
            tutorialTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
            tutorialTitleTextView.setTextColor(Color.WHITE);
            tutorialPageRelativeLayout.addView(tutorialTitleTextView);

            // Add Content Text View
            TextView tutorialContentTextView = new TextView(getActivity());
            RelativeLayout.LayoutParams tutorialContentTextLayoutParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            tutorialContentTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            tutorialContentTextView.setText(tutorialContentTextStrings[i]);
            tutorialContentTextView.setY(screenSize.y * TUT_CONTENT_TEXT_RELATIVE_HEIGHT);
            // One eighth of the width is used as padding on each side; at 1080 px wide that is 135
            // px per side, leaving 810 px for text.
            float tutorialContextHorizontalPadding = screenSize.x / 8.0f;
            tutorialContentTextView.setLayoutParams(tutorialContentTextLayoutParams);
            tutorialContentTextView.setPadding(
                    (int)tutorialContextHorizontalPadding,
                    0,
                    (int)tutorialContextHorizontalPadding,
                    0);
            tutorialContentTextView.setGravity(Gravity.CENTER);
            tutorialContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            tutorialContentTextView.setTextColor(Color.WHITE);
            // Line spacing adds 15 px on top of 1.2 times the normal line height.
            tutorialContentTextView.setLineSpacing(15.0f, 1.2f);
            tutorialPageRelativeLayout.addView(tutorialContentTextView);

            // add image
            ImageView tutorialImageView = new ImageView(getActivity());
            // The image is 90% of the screen width, for example 972 px on a 1080 px screen.
            RelativeLayout.LayoutParams tutorialImageLayoutParams =
                    new RelativeLayout.LayoutParams(
                            (int)(screenSize.x * 0.9f),
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            tutorialImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        
            // Images are attached to the root layout, not the scrolling page, so they stay put
            // while pages scroll and change only by fading.
            if(tutorialImageId[i] != 0)
            {
                Drawable tutorialImageDrawable = getResources().getDrawable(tutorialImageId[i]);
                tutorialImageView.setImageDrawable(tutorialImageDrawable);
                tutorialImageView.setLayoutParams(tutorialImageLayoutParams);
                tutorialRootRelativeLayout.addView(tutorialImageView);
            }
            // The page 0 view is stored even though it is never attached, so
            // tutorialImageArrayList indices line up with page indices for switchToPage.
            tutorialImageArrayList.add(tutorialImageView);
            // Images are raised by 1.2 times the bottom-margin dimension.
            tutorialImageView.setY(
                    - (
                            getResources().getDimension(R.dimen.setting_tutorial_slides_fragment_bottom_margin)
                            *1.2f )
            );

            // adding linear layout for extending
            tutorialLinearLayout.addView(tutorialPageRelativeLayout);
            // Add bullet bar
            // bullet off
            ImageView tutorialBulletImageView = new ImageView(getActivity());
            // Bullets are all placed at the bar's top-left, so a left padding of i × bullet
            // padding spaces them out. With 20 px padding, bullet 3 starts at 60 px. The off and
            // on bullets share the same padding, so each on bullet sits over its off bullet.
            tutorialBulletImageView.setPadding(
                    (int)(getResources().getDimension(R.dimen.setting_tutorial_slides_fragment_bullet_padding)*(i)), 0, 0, 0);
            tutorialBulletImageView.setImageResource(R.drawable.tutorial_bullet_off);
            tutorialBulletRelativeLayout.addView(tutorialBulletImageView);

            // bullet on
            ImageView tutorialBulletOnImageView = new ImageView(getActivity());
            tutorialBulletOnImageView.setPadding(
                    (int)(getResources().getDimension(R.dimen.setting_tutorial_slides_fragment_bullet_padding)*(i)), 0, 0, 0);
            tutorialBulletOnImageView.setImageResource(R.drawable.tutorial_bullet_on);
            // Only the on bullets are tracked; the off bullets underneath stay visible and show
            // through when an on bullet fades out.
            bulletImageArrayList.add(tutorialBulletOnImageView);
            tutorialBulletRelativeLayout.addView(tutorialBulletOnImageView);

            // hide all image except the first page
            if(i != 0)
            {
                tutorialBulletOnImageView.setAlpha(0.0f);
                tutorialImageView.setAlpha(0.0f);
            }
        }


        // Its visibility changes only in switchToPage, so before the first swipe it keeps whatever
        // the layout declares.
        TextView getStartedTextView = (TextView)getView().findViewById(R.id.get_start_button);

        getStartedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // destory current activity
                getActivity().finish();
                // The exit animation is set after finish() so it applies to this activity's
                // closing transition.
                DCGlobal.FragmentActivityUtils.setActivityAnimation(
                        getActivity(),
                        DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
            }
        });

    }

    @Override
    public void viewDidAppear() {

        // The close listener is wired here rather than in viewDidLoad; unlike viewDidLoad, this
        // method does not call the superclass version.
        View closeButton = getView().findViewById(rCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // destory current activity
                getActivity().finish();
                DCGlobal.FragmentActivityUtils.setActivityAnimation(
                        getActivity(),
                        DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);

            }
        });
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void rightActionButtonClicked()
	{
	}

    /**
     * Returns false for every event, so the scroll view still handles dragging itself; only
     * ACTION_UP and ACTION_CANCEL trigger snapping.
     */
    public class TutorialTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    alignLowerScrollPaging();

                    break;

                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            return false;
        }

        private void alignLowerScrollPaging()
        {
            // get scroll x among 4 pages
            int screenIdx = tutorialScrollView.getScrollX() / screenSize.x;
            int deltaX = tutorialScrollView.getScrollX() % screenSize.x;
            // switch once the drag passes 1/NUM_OF_PAGES of the screen width
            if(deltaX >= (screenSize.x / NUM_OF_PAGES) &&
                    screenIdx == currentPage)
            {
                // go to next page
                screenIdx++;

                switchToPage(screenIdx);
            }
            else if( deltaX <= (screenSize.x - screenSize.x / NUM_OF_PAGES) &&
                    screenIdx != currentPage)
            {
                // go to previous page
                switchToPage(screenIdx);
            }
            else
            {
                if(screenIdx != currentPage)
                {
                    // scroll to next page
                    screenIdx++;
                    switchToPage(screenIdx);
                }
                else
                {
                    // restore the page
                    switchToPage(screenIdx);
                }
            }

        }
        
        private void switchToPage(int pageIdx)
        {
            // animate to next page
            ObjectAnimator animator = ObjectAnimator.ofInt(tutorialScrollView,"scrollX", screenSize.x*pageIdx);
            animator.start();

            // currentPage changes immediately, before the animation finishes, so a touch released
            // mid-animation compares against the new page.
            currentPage = pageIdx;

            // set the get started button
            TextView getStartButton = (TextView)getView().findViewById(R.id.get_start_button);
            // On the last page the bullet bar is hidden and the Get started button replaces it.
            if(currentPage == NUM_OF_PAGES - 1)
            {
                tutorialBulletRootRelativeLayout.setVisibility(View.GONE);
                getStartButton.setVisibility(View.VISIBLE);
            }
            else
            {
                tutorialBulletRootRelativeLayout.setVisibility(View.VISIBLE);
                getStartButton.setVisibility(View.GONE);
            }

            // show bullet
            for(int i = 0; i < bulletImageArrayList.size(); i++)
            {
                if(i <= currentPage)
                {
                    bulletImageArrayList.get(i).animate().setDuration(300).alpha(1.0f);
                }
                else
                {
                    bulletImageArrayList.get(i).animate().setDuration(300).alpha(0.0f);
                }

                if(i != currentPage)
                {
                    tutorialImageArrayList.get(i).animate().setDuration(300).alpha(0.0f);
                }
                else
                {
                    tutorialImageArrayList.get(i).animate().setDuration(300).alpha(1.0f);
                }
            }

            // The background is swapped at once without a fade; pageIdx indexes the four-entry
            // array, so it must be between 0 and 3.
            tutorialBacground.setImageDrawable(
                    getResources().getDrawable(tutorialBgImageId[pageIdx]));
        }
    }
}
