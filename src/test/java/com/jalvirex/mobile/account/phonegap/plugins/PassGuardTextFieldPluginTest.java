/*
 * Runs the PassGuardTextFieldPlugin "input" action through HomeActivity's Cordova plugin manager,
 * then follows the Intent it starts into ReTestActivity and types a password into the guarded
 * field. setUp leaves mInput holding "123456", so each test clicks one button and reads the last
 * URL the home web view loaded. Confirming must call receivePassword with the index and the
 * control's output, and cancelling must load nothing new.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.activitys.HomeActivity;
import com.jalvirex.mobile.account.activitys.ReTestActivity;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 安全键盘输入密码，确定后把控件输出与 password_index 交给页面；取消则不发送 */
@RunWith(RobolectricTestRunner.class)
public class PassGuardTextFieldPluginTest {

	/**
	 * The page the web view loads at startup; cancelSendsNothing expects it still to be the last
	 * loaded URL, which shows that no javascript call followed.
	 */
	private static final String START_PAGE = "file:///android_asset/www/index.html";
	private HomeActivity mHome;
	private ReTestActivity mInput;

	@Before
	public void setUp() {
		mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		CallbackContext answer = mHome.getAppView().pluginManager.exec("PassGuardTextFieldPlugin", "input",
				"[{\"password_index\":2,\"Arithmetic\":1,\"RandId\":\"id7\",\"RandNum\":\"8342917\","
						+ "\"Cert\":\"MIIBcert\",\"Signature\":\"sig\"}]");
		assertFalse(answer.getMessage(), answer.isFinished()); // 插件不作应答，只打开输入界面
		Intent started = shadowOf(mHome).getNextStartedActivity();
		assertEquals(ReTestActivity.class.getName(), started.getComponent().getClassName());
		// RandNum from the JSON argument must reach the input activity as the "randNum" extra.
		assertEquals("8342917", started.getStringExtra("randNum"));
		// The recorded Intent is handed to the activity under test, so the activity receives the
		// plugin's extras.
		mInput = Robolectric.buildActivity(ReTestActivity.class, started).setup().get();
		((MyPassGuardEdit) mInput.findViewById(R.id.guardedit1)).setText("123456");
	}

	@Test
	public void confirmSendsOutputWithIndex() throws Exception {
		// Read before the click, because confirming finishes the activity; the expected value is
		// whatever the control computes, not a fixed string.
		String output = ((MyPassGuardEdit) mInput.findViewById(R.id.guardedit1)).getOutput1();
		mInput.findViewById(R.id.queding).performClick();

		assertTrue(mInput.isFinishing());
		String url = shadowOf(mHome.getAppView()).getLastLoadedUrl();
		String prefix = "javascript:receivePassword(";
		assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
		// The text between "javascript:receivePassword(" and the final ")" must parse as one JSON
		// object.
		JSONObject obj = new JSONObject(url.substring(prefix.length(), url.length() - 1));
		assertEquals(2, obj.getInt("password_index"));
		assertEquals(output, obj.getString("password"));
		// The typed digits must not appear anywhere in the URL; only the computed output is sent.
		assertFalse(url.contains("123456"));
	}

	@Test
	public void cancelSendsNothing() {
		mInput.findViewById(R.id.quxiao).performClick();

		assertTrue(mInput.isFinishing());
		assertEquals(START_PAGE, shadowOf(mHome.getAppView()).getLastLoadedUrl());
	}
}
