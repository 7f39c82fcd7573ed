package com.seltara.sections.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.AbstractApplication;
import com.elrevik.core.CoreActivity;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.DCAccountManager;

import apistandin.ApiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbstractApplication.class)
public class SettingsAccountTest {

	private static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ApiServer.start(0);
		System.setProperty("tb.api.domain", server.url());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("tb.api.domain");
		server.stop();
	}

	@After
	public void forgetLogin() {
		DCAccountManager.instance = null;
	}

	private static JSONObject call(String api, JSONObject request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/API/v1/" + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Settings, Account, Name: the new name is saved on the server and shown on the account screen. */
	@Test
	public void changeUserName() throws Exception {
		String md5 = DCGlobal.DCData.md5("secret");
		call("SignUp", new JSONObject().put("FullName", "Dee").put("UserEmail", "dee@example.com").put("Password", md5));
		JSONObject login = call("LoginByEmail", new JSONObject().put("UserEmail", "dee@example.com").put("Password", md5));
		final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
		DCAccountManager.getInstance().setDataByJSONObject(login);

		core.findViewById(R.id.lm_settings_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The account row opens once the settings have come from the server.
		waitFor(() -> {
			core.findViewById(R.id.setting_fragment_account_settings_button_relative).performClick();
			ShadowLooper.idleMainLooper();
			return DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsAccountFragment;
		});
		assertEquals("Dee", ((TextView) core.findViewById(R.id.username)).getText().toString());

		core.findViewById(R.id.setting_account_fragment_username_button_relative).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) core.findViewById(R.id.username_edittext)).setText("Dee Lee");
		core.findViewById(R.id.bar_rightbutton).performClick();
		waitFor(() -> DCGlobal.FragmentActivityUtils.getCurrentFragment(core) instanceof SettingsAccountFragment);

		assertEquals("Dee Lee", DCAccountManager.getInstance().getUserFullName());
		assertEquals("Dee Lee", call("GetAccountSetting", new JSONObject().put("LoginToken", login.getString("Token")))
				.getJSONObject("AccountSetting").getString("FullName"));
	}
}
