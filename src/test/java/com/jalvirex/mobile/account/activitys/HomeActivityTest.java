/*
 * Builds HomeActivity and checks the start page its web view loads. It then checks that every
 * plugin declared in config.xml resolves through pluginManager to the class the entry names. Last,
 * it checks that the bundled start page defines the JavaScript functions native code calls. The
 * count of six is fixed, so adding or removing a plugin entry means changing that number.
 */
package com.jalvirex.mobile.account.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.XmlResourceParser;

import com.jalvirex.mobile.cgws.account.R;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Scanner;

/** 启动首页，加载起始页，config.xml 的每个插件都能取得 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startsWithStartPageAndEveryPlugin() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		CordovaWebView appView = home.getAppView();
		assertEquals("file:///android_asset/www/index.html", shadowOf(appView).getLastLoadedUrl());

		int plugins = 0;
		XmlResourceParser xml = home.getResources().getXml(R.xml.config);
		// Walks the parser event by event until END_DOCUMENT; only start tags named plugin are
		// counted.
		for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
			if (type == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
				Object plugin = appView.pluginManager.getPlugin(xml.getAttributeValue(null, "name"));
				// The name attribute is the lookup key and the value attribute the fully qualified
				// class name of the plugin expected.
				assertEquals(xml.getAttributeValue(null, "value"), plugin.getClass().getName());
				plugins++;
			}
		}
		assertEquals(6, plugins);

		// 起始页定义了原生代码调用的函数
		InputStream in = home.getAssets().open("www/index.html");
		// The \A delimiter matches only at the start of input, so next() returns the whole file as
		// one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		for (String fn : new String[] { "receiveVivoImage(obj)", "imgState(type, data)",
				"receiveCompositeImage(obj)", "receivePassword(obj)" }) {
			// The text is matched exactly, parameter names included, so renaming a parameter on
			// the page fails this test.
			assertTrue(fn, page.contains("function " + fn));
		}
	}
}
