package com.elrevik.core;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.elrevik.core.data.DCAccountManager;
import com.elrevik.core.data.SignupData;
import com.elrevik.core.delegate.TBResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seltara.sections.journal.manage.JournalManageActivity;
import com.seltara.view.sections.GuideFragment;
import com.seltara.view.sections.BottomMenuView;

import apistandin.ApiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps that many tests take: the API stand-in, a user on the server, the main screen and its menus, waiting. */
public final class TestFlows {

    private TestFlows() { }

    public interface Condition { boolean met() throws Exception; }

    /** Base of the tests that leave the sandbox's statics and threads as they found them. */
    public abstract static class Clean {
        @After
        public void forgetState() {
            forget();
        }
    }

    /** Base of the tests that talk to the API stand-in: one server for the test class, which the app is pointed at. */
    public abstract static class WithServer extends Clean {
        protected static ApiServer server;

        @BeforeClass
        public static void startApiServer() throws Exception {
            server = ApiServer.start(0);
            System.setProperty("tb.api.domain", server.url());
        }

        @AfterClass
        public static void stopApiServer() {
            System.clearProperty("tb.api.domain");
            server.stop();
        }
    }

    /** Statics and threads outlive a test in Robolectric's sandbox: the next test starts logged out, with no loading dialog or server answer left. */
    public static void forget() {
        SignupData.savedInstance = null;
        DCAccountManager.instance = null;
        Global.DCDialog.hideLoadingDialog();
        // server answers still on their way belong to this test: they must not reach the next one
        RequestQueue queue = AbstractApplication.getInstance().getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
        // Home builds its sections in AsyncTasks: let those running end here, not in the next test
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds (server answers, background work), and asserts that it does. */
    public static void waitFor(Condition done) throws Exception {
        boolean met = done.met();
        for (int i = 0; i < 1500 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            met = done.met();
        }
        assertTrue(met);
    }

    /** The next started screen of this class, skipping the others, or null. */
    public static Intent started(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !next.getComponent().getClassName().equals(screen.getName())) { }
        return next;
    }

    /** One API call straight to the stand-in, beside the app. */
    public static JSONObject call(String api, JSONObject request) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tb.api.domain") + "/API/v1/" + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A new user on the server; returns its LoginByEmail answer. */
    public static JSONObject signUp(String name, String email, String password) throws Exception {
        String md5 = DCGlobal.DCData.md5(password);
        call("SignUp", new JSONObject().put("FullName", name).put("UserEmail", email).put("Password", md5));
        activate(email);
        return call("LoginByEmail", new JSONObject().put("UserEmail", email).put("Password", md5));
    }

    /** The activation link that the stand-in last "mailed" to this address. */
    public static String activationLink(String email) throws Exception {
        URL mailbox = new URL(System.getProperty("tb.api.domain") + "/Mailbox?to=" + URLEncoder.encode(email, "UTF-8"));
        return new String(mailbox.openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Follows that link, as the mail's reader would. */
    public static void activate(String email) throws Exception {
        assertTrue(((HttpURLConnection) new URL(activationLink(email)).openConnection()).getResponseCode() == 200);
    }

    /** Logs in through the app's account manager. */
    public static void login(String email, String password) throws Exception {
        final boolean[] loggedIn = new boolean[1];
        DCAccountManager.getInstance().loginWithEmail(new JSONObject().put("UserEmail", email)
                .put("Password", DCGlobal.DCData.md5(password)), new TBResponse() {
            public void onResponse(JSONObject response) { loggedIn[0] = true; }
            public void onErrorResponse(VolleyError error) { }
            public void resultFalseHandler(String errorCode) { }
        });
        waitFor(() -> loggedIn[0]);
    }

    /** The main screen, started and idle. */
    public static CoreActivity launchCore() {
        CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return core;
    }

    /** Taps a left menu button (its tag in nine_buttons). */
    public static void openMenu(CoreActivity core, String tag) {
        core.findViewById(R.id.nine_buttons).findViewWithTag(tag).performClick();
    }

    /** Logs Amy in and opens My Guide from the left menu; returns its list once her guides are synced. */
    public static ListView openMyGuides(final CoreActivity core) throws Exception {
        login("amy@example.com", "amy-password");
        openMenu(core, "2");
        waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof GuideFragment);
        final ListView list = ((PullToRefreshListView) DCGlobal.FragmentActivityUtils.getCurrentFragment(core).getView()
                .findViewById(R.id.main_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    /** Whether the view, or one inside it, shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps the row of the list that shows the text, at the position the list gives that row (headers counted), as a finger on it would. */
    public static void tapRow(ListView list, String text) {
        int w = list.getWidth() > 0 ? list.getWidth() : 480, h = list.getHeight() > 0 ? list.getHeight() : 800;
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + w, list.getTop() + h);
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getPositionForView(list.getChildAt(i));
            if (shows(list.getChildAt(i), text) && list.getAdapter().isEnabled(position)) {
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** With the camera and storage allowed, taps Home's bottom menu Photo button; returns the journal editor's intent that it starts. */
    public static Intent pressPhoto(CoreActivity core) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BottomMenuView menu = (BottomMenuView) core.findViewById(R.id.home_bottom_menu);
        int[] slots = { R.string.bottom_menu_one, R.string.bottom_menu_two, R.string.bottom_menu_three, R.string.bottom_menu_four, R.string.bottom_menu_five, R.string.bottom_menu_six };
        int photo = 0;
        while (!core.getString(R.string.General_Button_Photo).equals(menu.getBottomString(photo))) photo++;
        menu.findViewWithTag(core.getString(slots[photo])).performClick();
        final Intent[] manage = new Intent[1];
        waitFor(() -> (manage[0] = started(JournalManageActivity.class)) != null);
        return manage[0];
    }
}
