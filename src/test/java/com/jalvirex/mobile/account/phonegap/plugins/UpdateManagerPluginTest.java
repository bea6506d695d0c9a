package com.jalvirex.mobile.account.phonegap.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.activitys.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.api.CallbackContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.jalvirex.testsupport.HttpClientTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** 版本检查插件：提示、强制升级、下载与校验 */
@RunWith(HttpClientTestRunner.class)
public class UpdateManagerPluginTest {

	private HomeActivity home;
	private HttpServer server;
	private String url;
	private final byte[] apk = readApk();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = Robolectric.setupActivity(HomeActivity.class);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** 构建产出的资源包：包名与本应用相同，但没有签名 */
	private static byte[] readApk() {
		try {
			return Files.readAllBytes(Paths.get("target/aapt/resources.ap_"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private CallbackContext exec(String url, int latest, int lowest, int first) {
		return home.getAppView().pluginManager.exec("UpdateManagerPlugin", "update",
				"[{\"url\":\"" + url + "\",\"versionLatest\":\"" + latest + "\",\"versionLowest\":\"" + lowest
						+ "\",\"firstEnforcement\":\"" + first + "\"}]");
	}

	private static void waitFor(Callable<Boolean> done, boolean idle) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			if (idle) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	@Test
	public void newerVersionDownloadsAndDeletesApkThatIsNotSigned() throws Exception {
		CallbackContext answer = exec(url, 11, 5, 1);
		assertTrue(answer.isSuccess());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(notice).getTitle().toString());
		assertEquals("检测到新版本,是否更新?", shadowOf(notice).getMessage().toString());
		assertEquals("忽略", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download.isShowing());
		ProgressBar bar = download.findViewById(R.id.update_progress);
		File saved = new File(Environment.getExternalStorageDirectory(), "download/11app.apk");
		// 主线程未空转前，下载线程已把整个文件写入 download/
		waitFor(() -> saved.length() == apk.length, false);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

		waitFor(() -> !download.isShowing(), true);
		assertTrue(bar.getProgress() > 90);
		assertFalse("未签名的安装包被删除", saved.exists());
		assertNull("没有启动安装", shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void forcedNoticeUpToDateAndEmptyUrl() {
		assertTrue(exec(url, 11, 5, 0).isSuccess());
		AlertDialog byFlag = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本过低，请升级后再使用！", shadowOf(byFlag).getMessage().toString());
		assertEquals(View.GONE, byFlag.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		exec(url, 11, 11, 1);
		AlertDialog byLowest = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本过低，请升级后再使用！", shadowOf(byLowest).getMessage().toString());
		assertEquals(View.GONE, byLowest.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		byLowest.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("强制升级时取消即退出", home.isFinishing());

		CallbackContext upToDate = exec(url, 10, 5, 1);
		assertTrue(upToDate.isSuccess());
		assertEquals("您当前的为最新版本", upToDate.getMessage());
		assertEquals(byLowest, ShadowAlertDialog.getLatestAlertDialog());
		CallbackContext noUrl = exec("", 11, 5, 1);
		assertFalse(noUrl.isSuccess());
		assertEquals("参数[0]:地址不能为空", noUrl.getMessage());
	}

	@Test
	public void serverGoneShowsDownloadFailed() throws Exception {
		server.stop(0);
		exec(url, 11, 5, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog download = ShadowDialog.getLatestDialog();
		waitFor(() -> !download.isShowing(), true);
		assertEquals("请求超时,程序下载失败", ShadowToast.getTextOfLatestToast());
	}
}
