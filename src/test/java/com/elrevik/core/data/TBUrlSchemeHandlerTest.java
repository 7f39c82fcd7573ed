package com.elrevik.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.seltara.sections.guide.GuideDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TBUrlSchemeHandlerTest {

    @Test
    public void linkNamesItsSectionAndParameters() {
        TBUrlSchemeHandler handler = new TBUrlSchemeHandler(Uri.parse("myhkguide://guidedetail/42?lang=en"));
        assertEquals(TBUrlSchemeHandler.SchemeSessionType.GuideDetail, handler.getSessionType());
        assertEquals("42", handler.getParams());
        assertEquals("en", handler.getParameterValue("lang"));

        assertEquals(TBUrlSchemeHandler.SchemeSessionType.CollectStar,
                new TBUrlSchemeHandler(Uri.parse("myhkguide://CollectStar/1")).getSessionType());
        assertNull(new TBUrlSchemeHandler(Uri.parse("myhkguide://Unknown/1")).getSessionType());
    }

    /** Job 26: a link reaches the main screen, which opens the guide it names. */
    @Test
    public void guideLinkOpensTheGuideDetail() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("myhkguide://GuideDetail/g1"));
        assertEquals(CoreActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class, link).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideDetailFragment);
    }
}
