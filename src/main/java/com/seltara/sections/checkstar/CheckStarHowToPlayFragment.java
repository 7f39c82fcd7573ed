/*
 * Shows a three-page swipeable how-to-play guide. viewDidLoad asks TBDataManager for the online
 * badge list and attaches a pager adapter that creates one CheckStarPageFragment per page. It also
 * keeps three bullet images in step with the selected page. NUM_PAGES, the three bullet views and
 * the cases in updatePageIndicators have to agree.
 */
package com.seltara.sections.checkstar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.data.TBDataManager;

public class CheckStarHowToPlayFragment extends AbstractFragment{
	
	private static final int view_layout = R.layout.checkstar_how_to_play_fragment;
	private ViewPager mPager;

    /**
     * Must equal the number of bullet images and switch cases in updatePageIndicators.
     */
    private static final int NUM_PAGES = 3;
    private PagerAdapter mPagerAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(CheckStarHowToPlayFragment.view_layout, container,false);
	}
	
	@Override
	public void viewDidLoad(View viewRoot) {
		super.viewDidLoad(viewRoot);

        // Starts a badge-list request through TBDataManager. This fragment does not use the
        // result.
        checkBadgeImageUpdate();

        mPager = (ViewPager) getView().findViewById(R.id.pager);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Lights the bullet of the page just selected.
                updatePageIndicators(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        // Uses the child fragment manager because the pages are nested inside this fragment.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Lights the first bullet before any swipe, since no page has been selected yet.
        updatePageIndicators(0);
	}

    private void checkBadgeImageUpdate() {

        TBDataManager.getOnlineBadgeList();
    }
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();

	}
	
	@Override
	public void onBackFromBackground(Boolean isNetworkConnected,
			Boolean isNetworkStateChange) {
		super.onBackFromBackground(isNetworkConnected, isNetworkStateChange);

	}
	
	@Override
	public void onAbstractButtonClicked(View view) {
		super.onAbstractButtonClicked(view);
	}


    /**
     * FragmentStatePagerAdapter may destroy page fragments that are off screen, keeping only their
     * saved state. getItem therefore builds a new page whenever one is needed.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            CheckStarPageFragment pageFragment = new CheckStarPageFragment();

            Bundle bundle=new Bundle();
            // Passes the page index under the key "position".
            bundle.putInt("position",position);
            pageFragment.setArguments(bundle);

            return pageFragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Turns all three bullets off and then lights the one for pageNumber. Any value other than 0
     * to 2 leaves every bullet off.
     */
    public void updatePageIndicators(int pageNumber) {
        ImageView bullet1 = (ImageView)getView().findViewById(R.id.bullet1);
        ImageView bullet2 = (ImageView)getView().findViewById(R.id.bullet2);
        ImageView bullet3 = (ImageView)getView().findViewById(R.id.bullet3);

        bullet1.setImageResource(R.drawable.checkstar_bullet_off);
        bullet2.setImageResource(R.drawable.checkstar_bullet_off);
        bullet3.setImageResource(R.drawable.checkstar_bullet_off);

        switch (pageNumber) {
            case 0:
                bullet1.setImageResource(R.drawable.checkstar_bullet_on);
                break;
            case 1:
                bullet2.setImageResource(R.drawable.checkstar_bullet_on);
                break;
            case 2:
                bullet3.setImageResource(R.drawable.checkstar_bullet_on);
                break;
        }
    }
}
