/*
 * Hosts two tabs, How to play and History, and swaps the matching child fragment into
 * R.id.contentView. The History tab is chosen by default when the offline check-star history has
 * at least one entry, otherwise How to play is chosen. Tapping History requires a logged-in
 * account. A right action-bar map button is shown with History only when Google Play Services is
 * available and the device is outside the China region, and switching to How to play removes it.
 * initActionBar does not touch the right button, so rerunning it in viewDidAppear keeps the map
 * button as it was.
 */
package com.seltara.sections.checkstar;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.ActionBarDelegate;
import com.elrevik.ui.TBActionBar;
import com.elrevik.ui.TextColorButton;
import com.seltara.mobileapp.location.TBLocationHelper;
import com.seltara.mobileapp.utils.TBGooglePlayServicesHelper;

public class CheckStarInfoFragment extends AbstractFragment {

    private static final int view_layout = R.layout.checkstar_info_fragment;
    private String rCheckStar = null;
    /**
     * Icon for the right map button that opens CheckStarHistoryMapFragment.
     */
    private final static int rActionBarIcon = R.drawable.icon_titlebar_mapview;

    private TextColorButton howToPlayBtn;
    private TextColorButton historyBtn;

    /**
     * Each holds the most recently created child of its kind and is replaced on every tab switch.
     */
    private CheckStarHowToPlayFragment howToPlayFragment;
    private CheckStarHistoryFragment historyFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(CheckStarInfoFragment.view_layout, container,false);
    }

    @Override
    public void viewDidLoad(View viewRoot) {
        super.viewDidLoad(viewRoot);
        rCheckStar = getString(R.string.CheckStar_Title);
        initActionBar();

        howToPlayBtn = (TextColorButton) getView().findViewById(R.id.howToPlayBtn);
        historyBtn = (TextColorButton) getView().findViewById(R.id.historyBtn);
        // How to play needs no login, so it always switches.
        howToPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // change to How to play
                howToPlayBtn.setSelected(true);
                historyBtn.setSelected(false);
                // false means the fragment is swapped without a slide animation.
                gotoHowToPlayFragment(false);
            }
        });

        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check login status
                if (DCAccountManager.getInstance().getIsLoggedIn()) {

                    // change to History fragment
                    howToPlayBtn.setSelected(false);
                    historyBtn.setSelected(true);
                    gotoHistoryFragment(false);
                } else {

                    // Only an alert is shown, and both selection states stay unchanged, so the
                    // previous tab stays highlighted.
                    Global.DCDialog.showAlertDialog(getActivity(), getActivity().getString(R.string.CheckStar_Alert_Nologin));
                }
            }
        });

        // if user checked any badges before
        Boolean checkedBadgeBefore = false;
        // Any entry in the offline history counts as having checked a badge before.
        if (TBDataManager.getOfflineCheckStarHistoryList().length() > 0) {
            checkedBadgeBefore = true;
        }

        // Exactly one of the two tabs is marked selected.
        howToPlayBtn.setSelected(!checkedBadgeBefore);
        historyBtn.setSelected(checkedBadgeBefore);

        // set the default view
        if (checkedBadgeBefore) {
            gotoHistoryFragment(false);
        } else {
            gotoHowToPlayFragment(false);
        }
    }

    /**
     * Each call builds a fresh history fragment and replaces whatever is in contentView. The
     * transaction is not added to the back stack, so Back does not return to the previous tab.
     */
    private void gotoHistoryFragment(Boolean isAnimated) {

        // Only show map button when Google Play Services is available and outside the China region
        if (TBGooglePlayServicesHelper.checkPlayServices(getActivity())
                && !TBLocationHelper.isChinaRegion(getActivity())) {
            showActionBarRightMapButton();
        }

        historyFragment = new CheckStarHistoryFragment();

        // Uses the manager this fragment belongs to, not its child manager, so R.id.contentView is
        // looked up in the host's views.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
        if (isAnimated) {
            // The animation pair is mirrored in gotoHowToPlayFragment, so the two tabs slide in
            // opposite directions.
            fragmentTransaction.setCustomAnimations(R.anim.slide_out_right, com.elrevik.utils.R.anim.slide_in_left);
        }
        fragmentTransaction.replace(R.id.contentView, historyFragment);
        fragmentTransaction.commit();
    }

    private void gotoHowToPlayFragment(Boolean isAnimated) {

        // Clears the map button, since the map applies only to the history.
        hideActionBarRightMapButton();

        howToPlayFragment = new CheckStarHowToPlayFragment();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
        if (isAnimated) {
            fragmentTransaction.setCustomAnimations(com.elrevik.utils.R.anim.slide_in_left, R.anim.slide_out_right);
        }
        fragmentTransaction.replace(R.id.contentView, howToPlayFragment);
        fragmentTransaction.commit();
    }

    /**
     * Sets a white title and a cancel button that finishes the activity with a leave-from-top
     * animation. It leaves the right button alone.
     */
    private void initActionBar() {
        TBActionBar tbBar = new TBActionBar(getActivity());

        tbBar.getActionBarTitle().setTextColor(getResources().getColor(R.color.tb_white));

        tbBar.setLeftActionBarButton(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
                DCGlobal.FragmentActivityUtils.setActivityAnimation(getActivity(), DCGlobal.FragmentActivityUtils.AnimationType.LeaveFromTop);
            }
        }, R.drawable.icon_titlebar_cancel);

        Global.ActionBarUtils.setActionBarTitle(getActivity(), rCheckStar);
    }


    private void showActionBarRightMapButton() {

        // Tapping the button switches the activity's content to the history map.
        Global.ActionBarUtils.setRightActionBar(getActivity(), new ActionBarDelegate() {
            @Override
            public void rightActionButtonClicked() {
                CheckStarHistoryMapFragment toFragment = new CheckStarHistoryMapFragment();
                DCGlobal.FragmentActivityUtils.switchContent(getActivity(), toFragment, "");
            }
        }, rActionBarIcon);
    }

    private void hideActionBarRightMapButton() {

        // A null delegate with icon 0 clears the right button.
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();

        // Rebuilds the title and cancel button each time the fragment is shown.
        initActionBar();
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
}
