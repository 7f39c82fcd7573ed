package zz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.VolleyError;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.TBDataManager;
import com.elrevik.core.delegate.TBResponse;
import com.seltara.sections.guide.*;
import com.seltara.sections.guide.setting.*;

import apistandin.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class S2SmokeTest {
    static ApiServer server;
    @BeforeClass public static void s() throws Exception { server = ApiServer.start(0); System.setProperty("tb.api.domain", server.url()); System.setProperty("tb.directions.domain", server.url()); }

    void idle(int n) throws Exception { for (int i = 0; i < n; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); } }

    @Test public void guideFlows() throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        final boolean[] ok = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", "amy@example.com").put("Password", DCGlobal.DCData.md5("amy-password")), new TBResponse() {
            public void onResponse(JSONObject r) { ok[0] = true; } public void resultFalseHandler(String e) {} public void onErrorResponse(VolleyError e) {} });
        for (int i = 0; i < 300 && !ok[0]; i++) idle(1);
        core.findViewById(R.id.nine_buttons).findViewWithTag("2").performClick();
        idle(300);
        JSONArray list = TBDataManager.getMyGuideList();
        System.out.println("S2SMOKE guides=" + list.length());
        String id = list.getJSONObject(0).getString("GuideId");
        GuideDetailFragment d = new GuideDetailFragment(); d.setGuideId(id); d.isUserGuide = true;
        DCGlobal.FragmentActivityUtils.pushContentToStack(core, d);
        idle(300);
        ListView lv = (ListView) d.getView().findViewById(R.id.drag_sort_list);
        System.out.println("S2SMOKE rows=" + lv.getAdapter().getCount());
        // comments
        GuideCommentFragment c = new GuideCommentFragment(); c.setGuideId(id);
        DCGlobal.FragmentActivityUtils.pushContentToStack(core, c);
        idle(300);
        System.out.println("S2SMOKE comments view=" + c.getView());
        // settings in edit mode
        JSONObject detail = TBDataManager.getGuideDetails(id);
        Intent in = new Intent(core, GuideSettingActivity.class).putExtra("EditMode", true).putExtra("JournalDetail", detail.toString()).putExtra("ParticipantList", detail.optString("ParticipantList"));
        GuideSettingActivity s = Robolectric.buildActivity(GuideSettingActivity.class, in).setup().get();
        idle(200);
        View log = s.findViewById(R.id.guide_setting_fragment_guide_log_button_linear);
        log.performClick(); idle(300);
        System.out.println("S2SMOKE after log current=" + DCGlobal.FragmentActivityUtils.getCurrentFragment(s));
        s.onBackPressed(); idle(100);
        View add = s.findViewById(R.id.guide_setting_fragment_add_friend_button_linear);
        add.performClick(); idle(300);
        System.out.println("S2SMOKE after add current=" + DCGlobal.FragmentActivityUtils.getCurrentFragment(s));
    }
}
