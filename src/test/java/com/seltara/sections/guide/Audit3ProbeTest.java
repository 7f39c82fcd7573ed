package com.seltara.sections.guide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.delegate.TBResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltara.view.sections.GuideFragment;

import apistandin.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audit3ProbeTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("tb.api.domain", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("tb.api.domain");
    }

    interface C { boolean met(); }
    static void await(C c) throws InterruptedException {
        for (int i = 0; i < 500 && !c.met(); i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
    }

    @After
    public void forgetLogin() { DCAccountManager.instance = null; }

    static void log(String s) { System.out.println("PROBE " + s); }

    @Test
    public void probe() throws Exception {
        final org.robolectric.android.controller.ActivityController<CoreActivity> cc = Robolectric.buildActivity(CoreActivity.class).setup();
        final CoreActivity core = cc.get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        core.findViewById(R.id.nine_buttons).findViewWithTag("2").performClick();
        await(() -> false);
        GuideFragment guides = (GuideFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView list = ((PullToRefreshListView) guides.getView().findViewById(R.id.main_list)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) log("row " + i + " " + a.getItem(i));
        list.performItemClick(null, 1, 0);
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideDetailFragment);
        Fragment f = DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        log("current " + f);
        final ListView dl = (ListView) f.getView().findViewById(R.id.drag_sort_list);
        await(() -> dl.getAdapter() != null && dl.getAdapter().getCount() > 0);
        log("detail rows " + (dl.getAdapter() == null ? -1 : dl.getAdapter().getCount()));
        View bottom = f.getView().findViewById(R.id.bottom_menu);
        // edit
        bottom.findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        await(() -> false);
        log("edit menu vis " + f.getView().findViewById(R.id.custom_bottom_menu).getVisibility());
        View edit = f.getView().findViewById(R.id.custom_bottom_menu);
        edit.findViewById(R.id.bottom_menu_button_a).performClick();
        await(() -> false);
        Intent next = shadowOf(core).getNextStartedActivity();
        log("started " + next);
        final com.seltara.sections.guide.findplace.GuideFindPlaceActivity fp = Robolectric.buildActivity(com.seltara.sections.guide.findplace.GuideFindPlaceActivity.class, next).setup().get();
        await(() -> false);
        org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fp.findViewById(R.id.sub_search_button).performClick();
        await(() -> false);
        log("dialog after search " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        final ListView rl = (ListView) fp.findViewById(R.id.search_result_listview);
        await(() -> rl.getAdapter() != null && rl.getAdapter().getCount() > 0);
        log("results " + (rl.getAdapter() == null ? -1 : rl.getAdapter().getCount()) + " pager " + ((android.support.v4.view.ViewPager) fp.findViewById(R.id.filter_fragment_container)).getCurrentItem());
        fp.findViewById(R.id.btnFilter).performClick();
        Intent fi = shadowOf(fp).getNextStartedActivityForResult() == null ? null : null;
        log("filter started " + fi);
        View row = rl.getAdapter().getView(0, null, rl);
        log("row0 " + row);
        fp.findViewById(R.id.bar_rightbutton).performClick();
        log("fp result " + shadowOf(fp).getResultCode());
        cc.pause();
        shadowOf(core).receiveResult(next, android.app.Activity.RESULT_OK, shadowOf(fp).getResultIntent());
        cc.resume();
        await(() -> false);
        log("rows after add " + dl.getAdapter().getCount());
        edit.findViewById(R.id.bottom_menu_button_b).performClick();
        await(() -> false);
        next = shadowOf(core).getNextStartedActivity();
        log("started " + next);
        next = shadowOf(core).getNextStartedActivityForResult() == null ? null : null;
        // done
        core.findViewById(R.id.bar_rightbutton).performClick();
        await(() -> false);
        log("after done edit vis " + edit.getVisibility());
        // comments
        bottom.findViewWithTag(core.getString(R.string.bottom_menu_three)).performClick();
        await(() -> false);
        log("current " + DCGlobal.FragmentActivityUtils.getCurrentFragment(core));
        core.onBackPressed();
        await(() -> false);
        log("current " + DCGlobal.FragmentActivityUtils.getCurrentFragment(core));
        bottom.findViewWithTag(core.getString(R.string.bottom_menu_four)).performClick();
        await(() -> false);
        bottom.findViewWithTag(core.getString(R.string.bottom_menu_five)).performClick();
        await(() -> false);
        log("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        core.findViewById(R.id.bar_rightbutton).performClick();
        await(() -> false);
        log("map shown ");
        assertTrue(true);
    }

    @Test
    public void wish() throws Exception {
        final org.robolectric.android.controller.ActivityController<CoreActivity> cc = Robolectric.buildActivity(CoreActivity.class).setup();
        final CoreActivity core = cc.get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        final boolean[] added = new boolean[1];
        com.elrevik.core.data.TBDataManager.callOnlineAPI("AddToWishList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken())
            .put("WishListItems", new org.json.JSONArray().put(new JSONObject().put("PoiId", "poi-peak").put("PoiAddressId", "addr-peak"))), new TBResponse() {
            public void onResponse(JSONObject response) { added[0] = true; }
            public void resultFalseHandler(String errorCode) { log("false " + errorCode); }
            public void onErrorResponse(VolleyError error) { log("err " + error); }
        }, null);
        await(() -> added[0]);
        core.findViewById(R.id.nine_buttons).findViewWithTag("4").performClick();
        await(() -> false);
        Fragment f = DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        log("current " + f);
        log("local wish " + com.elrevik.core.data.TBDataManager.getWishList().length());
        final ListView rl = (ListView) f.getView().findViewById(R.id.search_result_listview);
        await(() -> rl.getAdapter() != null && rl.getAdapter().getCount() > 0);
        log("rows " + (rl.getAdapter() == null ? -1 : rl.getAdapter().getCount()));
        log("local wish " + com.elrevik.core.data.TBDataManager.getWishList());
        f.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        await(() -> false);
        View cell = rl.getAdapter().getView(0, null, rl);
        log("cell " + cell);
        cell.findViewById(R.id.delete_button).performClick();
        await(() -> false);
        log("rows after delete " + rl.getAdapter().getCount() + " local " + com.elrevik.core.data.TBDataManager.getWishList().length());
        com.elrevik.core.data.TBDataManager.syncWishList();
        await(() -> false);
        final JSONObject[] got = new JSONObject[1];
        com.elrevik.core.data.TBDataManager.callOnlineAPI("GetWishList", new JSONObject().put("LoginToken", DCAccountManager.getInstance().getLoginToken()), new TBResponse() {
            public void onResponse(JSONObject response) { got[0] = response; }
            public void resultFalseHandler(String errorCode) { log("false " + errorCode); }
            public void onErrorResponse(VolleyError error) { log("err " + error); }
        }, null);
        await(() -> got[0] != null);
        log("server " + got[0].optJSONArray("WishList").length());
    }

    @Test
    public void settings() throws Exception {
        final org.robolectric.android.controller.ActivityController<CoreActivity> cc = Robolectric.buildActivity(CoreActivity.class).setup();
        final CoreActivity core = cc.get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        core.findViewById(R.id.nine_buttons).findViewWithTag("2").performClick();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideFragment);
        final GuideFragment gf = (GuideFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView list = ((PullToRefreshListView) gf.getView().findViewById(R.id.main_list)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(core).clearNextStartedActivities();
        gf.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        Intent next = shadowOf(core).getNextStartedActivity();
        log("started " + next);
        cc.pause();
        final com.seltara.sections.guide.setting.GuideSettingActivity gs = Robolectric.buildActivity(com.seltara.sections.guide.setting.GuideSettingActivity.class, next).setup().get();
        ((android.widget.TextView) gs.findViewById(R.id.edit_name)).setText("With Ben");
        gs.findViewById(R.id.guide_setting_fragment_add_friend_button_linear).performClick();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(gs) instanceof com.seltara.sections.guide.setting.GuideAddFriendFragment);
        log("current " + DCGlobal.FragmentActivityUtils.getCurrentFragment(gs));
        final ListView fl = (ListView) gs.findViewById(R.id.guide_add_friend_fragment_list_view);
        log("friends " + (fl.getAdapter() == null ? -1 : fl.getAdapter().getCount()));
        fl.getAdapter().getView(0, null, fl).performClick();
        gs.findViewById(R.id.bar_rightbutton).performClick();
        await(() -> false);
        log("current " + DCGlobal.FragmentActivityUtils.getCurrentFragment(gs) + " parts " + gs.participantList);
        gs.findViewById(R.id.bar_rightbutton).performClick();
        await(gs::isFinishing);
        log("result " + shadowOf(gs).getResultCode() + " " + shadowOf(gs).getResultIntent().getExtras());
        String id = shadowOf(gs).getResultIntent().getStringExtra("GuideIdKey");
        log("detail " + com.elrevik.core.data.TBDataManager.getGuideDetails(id).optString("ParticipantList"));
        shadowOf(core).receiveResult(next, android.app.Activity.RESULT_OK, shadowOf(gs).getResultIntent());
        cc.resume();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideDetailFragment);
        final Fragment f = DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        log("current " + f);
        final ListView dl2 = (ListView) f.getView().findViewById(R.id.drag_sort_list);
        await(() -> dl2.getAdapter() != null);
        f.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        await(() -> f.getView().findViewById(R.id.custom_bottom_menu).getVisibility() == View.VISIBLE);
        shadowOf(core).clearNextStartedActivities();
        f.getView().findViewById(R.id.custom_bottom_menu).findViewById(R.id.bottom_menu_button_b).performClick();
        next = shadowOf(core).getNextStartedActivity();
        log("started " + next);
        final com.seltara.sections.guide.setting.GuideSettingActivity gs2 = Robolectric.buildActivity(com.seltara.sections.guide.setting.GuideSettingActivity.class, next).setup().get();
        log("name " + ((android.widget.TextView) gs2.findViewById(R.id.edit_name)).getText());
        gs2.findViewById(R.id.guide_setting_fragment_guide_log_button_linear).performClick();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(gs2) instanceof com.seltara.sections.guide.setting.GuideLogFragment);
        final ListView ll = (ListView) gs2.findViewById(R.id.guide_log_fragment_list_view);
        await(() -> ll.getAdapter() != null && ll.getAdapter().getCount() > 0);
        log("log rows " + (ll.getAdapter() == null ? -1 : ll.getAdapter().getCount()));
        for (int i = 0; ll.getAdapter() != null && i < ll.getAdapter().getCount(); i++) log("log " + ll.getAdapter().getItem(i));
    }

    @Test
    public void rename() throws Exception {
        final org.robolectric.android.controller.ActivityController<CoreActivity> cc = Robolectric.buildActivity(CoreActivity.class).setup();
        final CoreActivity core = cc.get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        core.findViewById(R.id.nine_buttons).findViewWithTag("2").performClick();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideFragment);
        final GuideFragment gf = (GuideFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView list = ((PullToRefreshListView) gf.getView().findViewById(R.id.main_list)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 0);
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideDetailFragment);
        final Fragment f = DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView dl2 = (ListView) f.getView().findViewById(R.id.drag_sort_list);
        await(() -> dl2.getAdapter() != null);
        f.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        await(() -> f.getView().findViewById(R.id.custom_bottom_menu).getVisibility() == View.VISIBLE);
        shadowOf(core).clearNextStartedActivities();
        f.getView().findViewById(R.id.custom_bottom_menu).findViewById(R.id.bottom_menu_button_b).performClick();
        Intent next = shadowOf(core).getNextStartedActivity();
        cc.pause();
        final com.seltara.sections.guide.setting.GuideSettingActivity gs2 = Robolectric.buildActivity(com.seltara.sections.guide.setting.GuideSettingActivity.class, next).setup().get();
        log("name " + ((android.widget.TextView) gs2.findViewById(R.id.edit_name)).getText());
        ((android.widget.TextView) gs2.findViewById(R.id.edit_name)).setText("Three nights in Kowloon");
        gs2.findViewById(R.id.bar_rightbutton).performClick();
        await(gs2::isFinishing);
        log("result " + shadowOf(gs2).getResultCode() + " " + shadowOf(gs2).getResultIntent().getExtras());
        shadowOf(core).receiveResult(next, android.app.Activity.RESULT_OK, shadowOf(gs2).getResultIntent());
        cc.resume();
        await(() -> false);
        log("title " + ((android.widget.TextView) core.findViewById(R.id.actionbar_title)).getText() + " editvis " + f.getView().findViewById(R.id.custom_bottom_menu).getVisibility());
        shadowOf(core).clearNextStartedActivities();
        f.getView().findViewById(R.id.custom_bottom_menu).findViewById(R.id.bottom_menu_button_b).performClick();
        next = shadowOf(core).getNextStartedActivity();
        final com.seltara.sections.guide.setting.GuideSettingActivity gs3 = Robolectric.buildActivity(com.seltara.sections.guide.setting.GuideSettingActivity.class, next).setup().get();
        log("name2 " + ((android.widget.TextView) gs3.findViewById(R.id.edit_name)).getText());
        gs3.findViewById(R.id.guide_setting_fragment_guide_log_button_linear).performClick();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(gs3) instanceof com.seltara.sections.guide.setting.GuideLogFragment);
        final ListView ll = (ListView) gs3.findViewById(R.id.guide_log_fragment_list_view);
        await(() -> ll.getAdapter() != null && ll.getAdapter().getCount() > 0);
        log("log rows " + (ll.getAdapter() == null ? -1 : ll.getAdapter().getCount()));
        for (int i = 0; ll.getAdapter() != null && i < ll.getAdapter().getCount(); i++) log("log " + ll.getAdapter().getItem(i) + " / " + ((android.widget.TextView) ((android.view.ViewGroup) ll.getAdapter().getView(i, null, ll)).getChildAt(0)).getText());
    }

    @Test
    public void star() throws Exception {
        final org.robolectric.android.controller.ActivityController<CoreActivity> cc = Robolectric.buildActivity(CoreActivity.class).setup();
        final CoreActivity core = cc.get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        android.location.Location here = new android.location.Location("test");
        here.setLatitude(22.2713);
        here.setLongitude(114.1501);
        com.seltara.mobileapp.location.TBLocationHelper.setCurrentLoction(here);
        shadowOf(core).clearNextStartedActivities();
        core.findViewById(R.id.nine_buttons).findViewWithTag("7").performClick();
        Intent intent = shadowOf(core).getNextStartedActivity();
        final com.elrevik.core.NavigationActivity activity = Robolectric.buildActivity(com.elrevik.core.NavigationActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        log("list " + list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(activity) instanceof com.seltara.sections.checkstar.CheckStarMapFragment);
        activity.findViewById(R.id.bar_rightbutton).performClick();
        await(activity::isFinishing);
        log("checked in " + shadowOf(activity).getResultCode());
        // fresh list screen, then info
        final com.elrevik.core.NavigationActivity a2 = Robolectric.buildActivity(com.elrevik.core.NavigationActivity.class, intent).setup().get();
        await(() -> false);
        shadowOf(a2).clearNextStartedActivities();
        a2.findViewById(R.id.bar_rightbutton).performClick();
        Intent info = shadowOf(a2).getNextStartedActivity();
        log("info " + info + " " + (info == null ? null : info.getExtras()));
        final com.elrevik.core.NavigationActivity a3 = Robolectric.buildActivity(com.elrevik.core.NavigationActivity.class, info).setup().get();
        await(() -> false);
        log("current " + DCGlobal.FragmentActivityUtils.getCurrentFragment(a3));
        final ListView hl = (ListView) a3.findViewById(R.id.historyListView);
        log("history " + hl);
        await(() -> hl != null && hl.getAdapter() != null && hl.getAdapter().getCount() > 1);
        for (int i = 0; hl != null && hl.getAdapter() != null && i < hl.getAdapter().getCount(); i++) log("h " + hl.getAdapter().getItem(i));
        log("total " + ((android.widget.TextView) a3.findViewById(R.id.totalTxt)).getText());
        a3.findViewById(R.id.howToPlayBtn).performClick();
        await(() -> false);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a3.findViewById(R.id.pager);
        log("pager " + pager.getAdapter().getCount());
        a3.findViewById(R.id.historyBtn).performClick();
        await(() -> false);
        a3.findViewById(R.id.bar_rightbutton).performClick();
        await(() -> false);
        log("current " + DCGlobal.FragmentActivityUtils.getCurrentFragment(a3));
    }

    @Test
    public void favedel() throws Exception {
        final org.robolectric.android.controller.ActivityController<CoreActivity> cc = Robolectric.buildActivity(CoreActivity.class).setup();
        final CoreActivity core = cc.get();
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com")
                .put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void resultFalseHandler(String errorCode) { }
            public void onErrorResponse(VolleyError error) { }
        });
        await(() -> loggedIn[0]);
        core.findViewById(R.id.nine_buttons).findViewWithTag("2").performClick();
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideFragment);
        final GuideFragment gf = (GuideFragment) DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView list = ((PullToRefreshListView) gf.getView().findViewById(R.id.main_list)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(null, 1, 0);
        await(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideDetailFragment);
        final Fragment f = DCGlobal.FragmentActivityUtils.getCurrentFragment(core);
        final ListView dl2 = (ListView) f.getView().findViewById(R.id.drag_sort_list);
        await(() -> dl2.getAdapter() != null);
        f.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_four)).performClick();
        await(() -> false);
        log("fave local " + com.elrevik.core.data.TBDataManager.getGuideDetails(((JSONObject) list.getAdapter().getItem(1)).getString("GuideId")));
        f.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_five)).performClick();
        await(() -> false);
        log("share dialog " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        f.getView().findViewById(R.id.bottom_menu).findViewWithTag(core.getString(R.string.bottom_menu_one)).performClick();
        await(() -> f.getView().findViewById(R.id.custom_bottom_menu).getVisibility() == View.VISIBLE);
        shadowOf(core).clearNextStartedActivities();
        f.getView().findViewById(R.id.custom_bottom_menu).findViewById(R.id.bottom_menu_button_b).performClick();
        Intent next = shadowOf(core).getNextStartedActivity();
        cc.pause();
        final com.seltara.sections.guide.setting.GuideSettingActivity gs2 = Robolectric.buildActivity(com.seltara.sections.guide.setting.GuideSettingActivity.class, next).setup().get();
        gs2.findViewById(R.id.guide_setting_fragment_remove_guide_button).performClick();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        log("dialog " + d);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(gs2::isFinishing);
        log("result " + shadowOf(gs2).getResultCode() + " " + shadowOf(gs2).getResultIntent().getExtras());
        shadowOf(core).receiveResult(next, shadowOf(gs2).getResultCode(), shadowOf(gs2).getResultIntent());
        cc.resume();
        await(() -> false);
        log("current " + DCGlobal.FragmentActivityUtils.getCurrentFragment(core) + " guides " + com.elrevik.core.data.TBDataManager.getMyGuideList().length());
        log("noguide vis " + core.findViewById(R.id.guide_mainlist_NoGuideRelativeLayout).getVisibility());
    }

    @Test
    public void filter() throws Exception {
        java.util.ArrayList<java.util.ArrayList<GuideItem>> sections = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) sections.add(new java.util.ArrayList<GuideItem>());
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.seltara.sections.guide.findplace.GuideFindPlaceActivity.class)
                .putExtra("inputList", sections).putExtra("GuideName", "Trip");
        final com.seltara.sections.guide.findplace.GuideFindPlaceActivity fp = Robolectric.buildActivity(com.seltara.sections.guide.findplace.GuideFindPlaceActivity.class, in).setup().get();
        // sub-category page from the first category
        android.view.ViewGroup cats = (android.view.ViewGroup) fp.findViewById(R.id.categories_container);
        log("cats " + cats.getChildCount());
        cats.getChildAt(0).findViewById(R.id.next_level).performClick();
        await(() -> false);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) fp.findViewById(R.id.filter_fragment_container);
        log("pager " + pager.getCurrentItem());
        fp.onBackPressed();
        await(() -> false);
        log("pager " + pager.getCurrentItem());
        fp.findViewById(R.id.sub_search_button).performClick();
        final ListView rl = (ListView) fp.findViewById(R.id.search_result_listview);
        await(() -> rl.getAdapter() != null && rl.getAdapter().getCount() > 0);
        log("results " + rl.getAdapter().getCount());
        fp.findViewById(R.id.btnFilter).performClick();
        Intent fi = shadowOf(fp).getNextStartedActivity();
        log("filter " + fi + " " + (fi == null ? null : fi.getExtras()));
        final com.seltara.sections.guide.findplace.FilterActivity fa = Robolectric.buildActivity(com.seltara.sections.guide.findplace.FilterActivity.class, fi).setup().get();
        await(() -> false);
        android.view.ViewGroup fcats = (android.view.ViewGroup) fa.findViewById(R.id.categories_container);
        log("fcats " + fcats.getChildCount());
        fa.findViewById(R.id.filter_subcat_selectall_button).performClick();
        fa.findViewById(R.id.filter_subcat_selectall_button).performClick();
        fcats.getChildAt(0).findViewById(R.id.full_select_button).performClick();
        log("cat0 " + fcats.getChildAt(0).getTag());
        fa.findViewById(R.id.bar_rightbutton).performClick();
        log("fa result " + shadowOf(fa).getResultCode() + " " + shadowOf(fa).getResultIntent());
        Intent res = shadowOf(fa).getResultIntent();
        if (res != null) log("sel " + res.getSerializableExtra("filterSelection"));
        shadowOf(fp).receiveResult(fi, shadowOf(fa).getResultCode(), res);
        await(() -> false);
        log("results " + rl.getAdapter().getCount());
        for (int i = 0; i < rl.getAdapter().getCount(); i++) { View v = rl.getAdapter().getView(i, null, rl); if (v instanceof com.elrevik.ui.SearchResultMainCell) log("r " + ((com.elrevik.ui.SearchResultMainCell) v).getData().optString("PoiName") + " " + ((com.elrevik.ui.SearchResultMainCell) v).getData().optString("CategoryId")); }
    }
}
