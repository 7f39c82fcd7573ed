/*
 * Fragment showing the logged-in user's downloaded and used e-coupons in one list, switched by two
 * tab buttons. Loading asks EcouponManager to refresh the basket when online, then reads the
 * locally stored coupon list either way. It splits that list into two arrays and hands the
 * selected one to the list adapter. The viewChange flag decides whether reloadView replaces or
 * appends adapter rows. Edit mode, toggled from the bottom menu, and scroll-driven showing and
 * hiding of that menu apply only on the downloaded tab.
 */
package com.seltara.sections.ecoupon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractFragment;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.GestureDetectorHandler;
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.ui.OverscrollListView;
import com.elrevik.ui.TextColorButton;
import com.seltara.view.sections.BottomMenuView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcouponBasketFragment extends AbstractFragment {

	private static final int view_layout = R.layout.ecoupon_basket_fragment;
	private static final int rActionbarTitle = R.string.MyEcoupon_Title_MyEcoupons;
	private static final int rBottomMenu = R.id.bottom_menu;
	private static final int rBottomMenuEdit = R.string.General_Button_EditBasketCoupon;
	private static final int rBottomMenuDone = R.string.General_Button_Done;
	private static final int rBottomMenuEditImage = R.drawable.icon_actionbar_editbasket;
	private static final int rBottomMenuDoneImage = R.drawable.icon_actionbar_donebasket;
	private static final int rBasketPage = R.id.basket_page;
	private static final int rDownloadCouponButton = R.id.btnDownloadedcoupon;
	private static final int rUsedCouponButton = R.id.btnUsedcoupon;
	private static final int rListview = R.id.basket_listview;
	private static final int rBasketUnexist = R.id.basket_unexist;
	private static final int rRequestLoginMessage = R.string.General_WarningMsg_LoginRequired;

	private static final int rUnknownErrorMessage = R.string.General_Alert_TryAgain_Unknown;
    private static final int rDownloadedNone = R.string.MyEcoupon_Message_NoDownloadedCoupon;
    private static final int rUsedNone = R.string.MyEcoupon_Message_NoUsedCoupon;

    private TextColorButton btnDownloadedCoupon;
    private TextColorButton btnUsedCoupon;
    private EcouponListAdapter mAdapter;
    private OverscrollListView mListView;
    private TextView basketUnexist;

    /**
     * True only while the downloaded tab is shown; it drives both the bottom menu's visibility and
     * whether scrolls toggle it.
     */
    private Boolean enableGestureDetecter = true;
    private BottomMenuView bottomView;
    private Boolean isEditMode = false;
    /**
     * Set only in the success callback, so viewDidAppear refreshes only after one server load has
     * completed.
     */
    private boolean isLoaded = false;

    /**
     * Both arrays are rebuilt by initBasket; viewChange true means the next reloadView replaces
     * the adapter's rows instead of adding to them.
     */
    JSONArray downloadedList;
    JSONArray usedList;
    Boolean viewChange;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(view_layout, container, false);
    }
    
    @Override
    public void viewDidLoad(View view){
        super.viewDidLoad(view);
        isLoaded = false;
        Log.d("Ecoupon", "BasketFragment viewDidLoad");

        this.initActionBar();
        
        // Without a login the fragment alerts and backs out without calling initView, so the views
        // and adapter are never set up.
        if(!DCAccountManager.getInstance().getIsLoggedIn()) {
            Global.DCDialog.showAlertDialog(getActivity(), rRequestLoginMessage);
            getActivity().onBackPressed();
        } else {
            Log.d("checking", "userID: "+DCAccountManager.getInstance().getUserId());
            Log.d("checking", "loginToken present: "+(DCAccountManager.getInstance().getLoginToken() != null));
            this.initView();
            this.initBasket();
        }
    }
    
    private void initBasket(){
        // Resetting the flag and both arrays first keeps a repeated load from adding entries to
        // the previous results.
        this.viewChange = true;
        this.downloadedList = new JSONArray();
        this.usedList = new JSONArray();
        if(DCAccountManager.getInstance().getIsLoggedIn()){
            if(DCGlobal.DCData.isNetworkConnected(getActivity())) {
                // The loading dialog opened here is closed at the end of reloadView, which both
                // callbacks and the offline path reach through listFilter.
                Global.DCDialog.showLoadingDialog(getActivity());
                EcouponManager.loadBasket(getActivity(), new EcouponCallBack() {
                    @Override
                    public void onResponse(JSONArray resultArray, JSONObject resultObject, String serverUpdateDate, int serverCount) {
                        listFilter(EcouponManager.getLocalCouponList(getActivity()));
                        isLoaded = true;
                    }
                    
                    @Override
                    public void onErrorResponse(Context context, String error, Boolean showAlert) {
                        super.onErrorResponse(getActivity(), error, showAlert);
                        // On a server error the cached local list is still shown after the alert,
                        // so the screen falls back to what was stored before.
                        listFilter(EcouponManager.getLocalCouponList(getActivity()));
                    }
                });
            } else{
                this.listFilter(EcouponManager.getLocalCouponList(getActivity()));
            }
        }else{
            Global.DCDialog.showAlertDialog(getActivity(), rRequestLoginMessage);
        }
    }

    /**
     * Each entry must have "id", "type" and "IsRedeem"; the getters throw JSONException when one
     * is missing, and that entry is skipped. Every other entry lands in exactly one of the two
     * arrays before the view is reloaded once.
     */
    private void listFilter(JSONArray couponList){
        Global.DCDialog.showLoadingDialog(getActivity());
        for(int i=0;i<couponList.length();i++){
            
            try {
                JSONObject details = couponList.optJSONObject(i);
                String couponId = details.getString("id");
                EcouponType couponType = EcouponType.getFromInt(details.getInt("type"));
                // Entries without IsRedeem are skipped
                details.getBoolean("IsRedeem");
                Log.d("Ecoupon", "coupon - " + couponId + ", Item " + i + ", limit="+details.opt("limit") + ",type" + couponType.name());
                
                Ecoupon coupon = new Ecoupon(details, true);
                
                // Downloaded: not used and not downloadable again
                // Used:        otherwise
                if(!coupon.isUsed() && !coupon.isDownloadable()) {
                    downloadedList.put(details);
                } else {
                    usedList.put(details);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.reloadView(downloadedList, usedList);
    }

    /**
     * Shows the array for the selected tab; the used tab also forces normal mode and turns off the
     * scroll gestures. Afterwards the bottom menu is toggled, the list or the empty message is
     * shown depending on the adapter's row count, and the loading dialog is hidden.
     */
    private void reloadView(JSONArray dlist, JSONArray ulist){
        
        Global.DCDialog.showLoadingDialog(getActivity());
        
        if(btnDownloadedCoupon.isSelected()){
            basketUnexist.setText(rDownloadedNone);
            enableGestureDetecter = true;
            // The flag is consumed here, so only the first reload after a tab switch or a fresh
            // load replaces rows; later calls go to addEcouponList instead.
            if(viewChange){
                viewChange = false;
                mAdapter.setEcouponList(dlist);
            }else{
                mAdapter.addEcouponList(dlist);
            }
        }else{
            changeMode("normal");
            basketUnexist.setText(rUsedNone);
            enableGestureDetecter = false;
            if(viewChange){
                viewChange = false;
                mAdapter.setEcouponList(ulist);
            }else{
                mAdapter.addEcouponList(ulist);
            }
        }
        
        toggleBottomMenu(enableGestureDetecter, false);
        
        if(mListView.getCount() > 0){
            mListView.smoothScrollToPosition(0);
            mListView.setVisibility(View.VISIBLE);
            basketUnexist.setVisibility(View.GONE);
        }else{
            mListView.setVisibility(View.GONE);
            mListView.smoothScrollToPosition(0);
            basketUnexist.setVisibility(View.VISIBLE);
        }
        
        Global.DCDialog.hideLoadingDialog();
    }
    
    /**
     * The mode string is compared case-insensitively; any other string leaves isEditMode
     * unchanged, though it is still pushed to the adapter.
     */
    private void changeMode(String mode) {
        if(mode.equalsIgnoreCase("normal")){
            bottomView.setButton(0, rBottomMenuEditImage, getString(rBottomMenuEdit));
            isEditMode = false;
        }else if(mode.equalsIgnoreCase("edit")){
            bottomView.setButton(0, rBottomMenuDoneImage, getString(rBottomMenuDone));
            isEditMode = true;
        }
        mAdapter.setIsEditMode(isEditMode);
    }
    
    /**
     * Needs the fragment's view to exist, since every lookup goes through getView(). The
     * downloaded tab starts selected, so the first reloadView shows downloadedList.
     */
    private void initView(){
        this.btnDownloadedCoupon = (TextColorButton)this.getView().findViewById(rDownloadCouponButton);
        this.btnUsedCoupon = (TextColorButton)this.getView().findViewById(rUsedCouponButton);
        this.mListView = (OverscrollListView) this.getView().findViewById(rListview);
        this.mAdapter = new EcouponListAdapter(getActivity(), false, true);
        this.basketUnexist = (TextView)this.getView().findViewById(rBasketUnexist);
        
        this.setBottomMenu(rBottomMenu, true);
        this.bottomView = (BottomMenuView) this.getBottomMenu();
        
        this.btnDownloadedCoupon.setSelected(true);
        this.mListView.setAdapter(mAdapter);
        this.mListView.setOnItemClickListener(this.onCouponSelected());
        
        this.setupGestureMenu(getView().findViewById(rBasketPage), this.gestureResponse());
        
        this.btnDownloadedCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A coupon removed in edit mode leaves the adapter's rows, not downloadedList
                if (btnDownloadedCoupon.isSelected()) downloadedList = mAdapter.getEcouponList();
                btnDownloadedCoupon.setSelected(true);
                btnUsedCoupon.setSelected(false);
                // Setting viewChange makes reloadView replace the adapter's rows with the chosen
                // tab's array rather than appending to what the other tab left.
                viewChange = true;
                reloadView(downloadedList, usedList);
            }
        });
        this.btnUsedCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same capture as the other button: the adapter holds the downloaded rows only
                // while that tab is selected, so edits are saved before switching away.
                if (btnDownloadedCoupon.isSelected()) downloadedList = mAdapter.getEcouponList();
                btnDownloadedCoupon.setSelected(false);
                btnUsedCoupon.setSelected(true);
                viewChange = true;
                reloadView(downloadedList, usedList);
            }
        }); 
    }

    private GestureDetectorHandler.ScrollGestureListener gestureResponse() {
        return new GestureDetectorHandler.ScrollGestureListener() {
            @Override
            public void scrollVertical(Boolean isScrollDown) {
                // isAdded stops a late gesture from touching a detached fragment. Scrolling down
                // hides the bottom menu and scrolling up shows it, and only on the downloaded tab.
                if (isAdded()) {
                    if(enableGestureDetecter){
                        toggleBottomMenu(!isScrollDown, false);
                    }
                }
            }
            @Override
            public void scrollHorizontal(Boolean isScrollRight) {}
        };
    }

    private AdapterView.OnItemClickListener onCouponSelected(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps in edit mode do not open details, and a negative position is ignored.
                if(isEditMode || position < 0){
                    return ;
                }
                try {
                    JSONObject coupon = mAdapter.getObjectByPosition(position);
                    Global.AppGlobal.openEcouponDetailsActivity(getActivity(), coupon.getString("id"), true, false, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Global.DCDialog.showAlertDialog(getActivity(), rUnknownErrorMessage);
                }
            }
        }; 
    }
    
    // Actionbar
    private void initActionBar(){
        Global.ActionBarUtils.setActionBarTitle(getActivity(), getResources().getString(rActionbarTitle));
        Global.ActionBarUtils.setRightActionBar(getActivity(), null, 0);
        Global.AppGlobal.toggleWeatherBar(false,false);
    }
    
    @Override
    public void viewDidAppear(){
        super.viewDidAppear();
        Log.d("Ecoupon", "BasketFragment viewDidAppear");
        // isInit comes from the base class; the action bar is set up again here only while it is
        // false.
        if(!isInit){
            this.initActionBar();
        }
        if(DCAccountManager.getInstance().getIsLoggedIn()){
            // A refresh happens only after a first successful load and when the manager asks for
            // one. The flag is cleared right after the asynchronous reload starts.
            if(isLoaded && EcouponManager.getInstance().isRequiredRefresh()){
                this.initBasket();
                EcouponManager.getInstance().setIsRequiredRefresh(false);
            }
            Global.AppGlobal.setWTScreenView("ecoupon_mybookmark", "Page View", "Pageview" , "Pageview");
        }
    }
    
    @Override
    public void onAbstractButtonClicked(View view){
        super.onAbstractButtonClicked(view);
        if(view.getTag().toString().equalsIgnoreCase(getResources().getString(R.string.bottom_menu_one))){
            // Leaving edit mode is allowed at any row count, since a count is never below 0, while
            // entering it needs at least one row. notifyDataSetChanged redraws the rows for the
            // new mode.
            if((isEditMode && mListView.getCount() >= 0) || (!isEditMode && mListView.getCount() > 0)){
                changeMode(isEditMode?"normal":"edit");
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
