package com.elrevik.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
