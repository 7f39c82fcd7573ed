package zz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.seltara.sections.checkstar.*;
import com.seltara.view.sections.*;

import apistandin.ApiServer;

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

    void open(Fragment f) throws Exception {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        idle(50);
        core.switchFragment(f);
        idle(200);
        System.out.println("S2SMOKE current=" + DCGlobal.FragmentActivityUtils.getCurrentFragment(core));
    }

    @Test public void guideDetail() throws Exception {
        java.lang.reflect.Field f = ApiServer.class.getDeclaredField("store"); f.setAccessible(true);
        Object store = f.get(server);
        java.lang.reflect.Field g = store.getClass().getDeclaredField("guides"); g.setAccessible(true);
        String id = ((java.util.Map<String, ?>) g.get(store)).keySet().iterator().next();
        com.seltara.sections.guide.GuideDetailFragment d = new com.seltara.sections.guide.GuideDetailFragment();
        d.setGuideId(id); d.isUserGuide = false;
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        idle(50);
        DCGlobal.FragmentActivityUtils.pushContentToStack(core, d);
        idle(400);
        android.widget.ListView lv = (android.widget.ListView) d.getView().findViewById(com.DiscoverHongKong.MyHKGuide.R.id.drag_sort_list);
        System.out.println("S2SMOKE guide rows=" + (lv.getAdapter() == null ? -1 : lv.getAdapter().getCount()));
        // map mode
        d.rightActionButtonClicked();
        idle(100);
    }
    @Test public void checkStar() throws Exception { open(new CheckStarFragment()); }
    @Test public void checkStarInfo() throws Exception { open(new CheckStarInfoFragment()); }
    @Test public void findPlace() throws Exception { open(new FindPlaceFragment()); }
    @Test public void guide() throws Exception { open(new GuideFragment()); }
}
