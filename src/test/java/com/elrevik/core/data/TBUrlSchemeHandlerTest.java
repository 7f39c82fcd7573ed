/*
 * Checks that TBUrlSchemeHandler splits a myhkguide link into a session type, a path parameter and
 * query values. It also checks that such a link, delivered as a VIEW intent, opens a guide's
 * detail screen in CoreActivity. The second test first asks the API server named by the
 * tb.api.domain system property for a home page with one guide, so the link points at a guide that
 * exists.
 */
package com.elrevik.core.data;

import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.elrevik.core.TestFlows;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.Global;
import com.seltara.sections.guide.GuideDetailFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TBUrlSchemeHandlerTest extends TestFlows.Clean {

    @Test
    public void linkNamesItsSectionAndParameters() {
        // The host is in lower case here yet still maps to GuideDetail; the path after it becomes
        // getParams, and query keys are read one by one.
        TBUrlSchemeHandler handler = new TBUrlSchemeHandler(Uri.parse("myhkguide://guidedetail/42?lang=en"));
        assertEquals(TBUrlSchemeHandler.SchemeSessionType.GuideDetail, handler.getSessionType());
        assertEquals("42", handler.getParams());
        assertEquals("en", handler.getParameterValue("lang"));

        assertEquals(TBUrlSchemeHandler.SchemeSessionType.CollectStar,
                new TBUrlSchemeHandler(Uri.parse("myhkguide://CollectStar/1")).getSessionType());
        // A host that names no session type gives null rather than an exception.
        assertNull(new TBUrlSchemeHandler(Uri.parse("myhkguide://Unknown/1")).getSessionType());
    }

    /** A link reaches the main screen, which opens the (another user's) guide it names. */
    @Test
    public void guideLinkOpensTheGuideDetail() throws Exception {
        // The run's API stand-in (apistandin.TestRunServer) lists a guide of another user.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tb.api.domain") + "/API/v1/GetHomePage").openConnection();
        // setDoOutput turns the request into a POST that carries the JSON body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"GuideListSize\":1}".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject guide = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("GuideList").getJSONArray("Items").getJSONObject(0);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myhkguide://GuideDetail/" + guide.getString("GuideId")));
        // The manifest must route the link to CoreActivity; resolveActivity returns null
        // otherwise, and this line would throw.
        assertEquals(CoreActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, link).setup().get();
        // Compared in upper case, so the check does not depend on the case in which the action bar
        // shows the name.
        String name = guide.getString("GuideName").toUpperCase();
        // Waits until the guide has loaded and its name has become the title, then checks which
        // fragment holds the screen.
        waitFor(() -> name.equalsIgnoreCase(Global.ActionBarUtils.getActionBarTitle(core)));
        assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideDetailFragment);
        assertEquals(name, Global.ActionBarUtils.getActionBarTitle(core).toUpperCase());
    }
}
