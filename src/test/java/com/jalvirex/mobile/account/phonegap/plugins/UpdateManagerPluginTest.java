/*
 * Exercises UpdateManagerPlugin's "update" action against a local HTTP server that serves the
 * build's resource package as the APK. setUp starts the server on a free port and builds url, and
 * exec sends the three version fields as strings. upgrade clicks through the notice, finds the
 * progress dialog and waits for the background download, idling the main looper so posted UI work
 * runs. The tests cover the optional notice, a forced upgrade by flag or by lowest version, the
 * up-to-date and empty-URL answers, installation only when package name and signature both match,
 * and a failed download.
 */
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
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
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
	/**
	 * Read when each test instance is built; a missing target/aapt/resources.ap_ fails
	 * construction with IllegalStateException.
	 */
	private final byte[] apk = readApk();

	@Before
	public void setUp() throws Exception {
		// The download is saved under Environment.getExternalStorageDirectory(), as upgrade
		// expects, so storage is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = Robolectric.setupActivity(HomeActivity.class);
		// Port 0 lets the OS choose a free port; the URL reads it back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			// The exact length is sent as Content-Length before the body.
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

	/** 下载的内容：构建产出的资源包 */
	private static byte[] readApk() {
		try {
			return Files.readAllBytes(Paths.get("target/aapt/resources.ap_"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds the argument array by string concatenation, with url inserted unescaped. The outcomes
	 * asserted below show where the app's own version falls: latest 10 counts as up to date,
	 * latest 11 as newer, and lowest 11 forces the upgrade.
	 */
	private CallbackContext exec(String url, int latest, int lowest, int first) {
		return home.getAppView().pluginManager.exec("UpdateManagerPlugin", "update",
				"[{\"url\":\"" + url + "\",\"versionLatest\":\"" + latest + "\",\"versionLowest\":\"" + lowest
						+ "\",\"firstEnforcement\":\"" + first + "\"}]");
	}

	/**
	 * Polls done every 20 ms for up to 15 s and fails with "timed out" after that. With idle true
	 * it also runs pending main-looper tasks on each round, which is needed when done depends on
	 * work that a background thread posted to the UI.
	 */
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

	/** 设备对下载文件的解析结果（宿主替身）：包名与签名 */
	private static PackageInfo archive(String packageName, String signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] { new Signature(signature) };
		return info;
	}

	/** 有新版本：提示后点“升级”，等下载完、进度框关闭；返回下载的文件 */
	private File upgrade(PackageInfo archive) throws Exception {
		// The path where the download is expected to land. Its archive info is registered before
		// the download starts, so the plugin's check finds it.
		File saved = new File(Environment.getExternalStorageDirectory(), "download/11app.apk");
		shadowOf(home.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), archive);
		// Latest 11 above lowest 5, with firstEnforcement 1, gives the optional notice; its
		// positive button starts the download.
		assertTrue(exec(url, 11, 5, 1).isSuccess());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 下载很快时，空转中已下载完并再次显示提示框：进度框取最后显示的带进度条的那个
		Dialog download = null;
		// Keeps the last shown dialog that contains R.id.update_progress and skips the notice
		// dialogs shown before and after it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			download = d.findViewById(R.id.update_progress) != null ? d : download;
		}
		final Dialog shown = download;
		// The progress dialog closes when the download ends; progress above 90 then shows that
		// nearly all bytes arrived.
		waitFor(() -> !shown.isShowing(), true);
		assertTrue(((ProgressBar) shown.findViewById(R.id.update_progress)).getProgress() > 90);
		return saved;
	}

	@Test
	public void newerVersionInstalledOnlyWithSamePackageAndSignature() throws Exception {
		String pkg = home.getPackageName();
		// The installed app is given this signature so that an archive carrying the same one
		// counts as a match.
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[] { new Signature("0a0b") };

		exec(url, 11, 5, 1);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(notice).getTitle().toString());
		assertEquals("检测到新版本,是否更新?", shadowOf(notice).getMessage().toString());
		assertEquals("忽略", notice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// Same package and same signature: the file must equal the served bytes, and an
		// ACTION_VIEW intent with the APK MIME type must start.
		File saved = upgrade(archive(pkg, "0a0b"));
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Each later upgrade downloads to the same path again. A different signature or a
		// different package name must leave no file behind and start no activity.
		assertFalse("签名不同：删除，不安装", upgrade(archive(pkg, "0c0d")).exists());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse("包名不同：删除，不安装", upgrade(archive(pkg + ".other", "0a0b")).exists());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void forcedNoticeUpToDateAndEmptyUrl() {
		// firstEnforcement 0 forces the upgrade even though 11 is well above lowest 5; a forced
		// notice hides its negative button.
		assertTrue(exec(url, 11, 5, 0).isSuccess());
		AlertDialog byFlag = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本过低，请升级后再使用！", shadowOf(byFlag).getMessage().toString());
		assertEquals(View.GONE, byFlag.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		// Lowest 11 forces the upgrade even with the flag set to 1.
		exec(url, 11, 11, 1);
		AlertDialog byLowest = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前版本过低，请升级后再使用！", shadowOf(byLowest).getMessage().toString());
		assertEquals(View.GONE, byLowest.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Cancelling the forced notice, then idling so the posted work runs, must finish
		// HomeActivity.
		byLowest.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("强制升级时取消即退出", home.isFinishing());

		CallbackContext upToDate = exec(url, 10, 5, 1);
		assertTrue(upToDate.isSuccess());
		assertEquals("您当前的为最新版本", upToDate.getMessage());
		// The up-to-date answer comes only through the callback; the latest dialog is still
		// byLowest, so no new dialog appeared.
		assertEquals(byLowest, ShadowAlertDialog.getLatestAlertDialog());
		// An empty url fails through the callback, with a message naming parameter 0.
		CallbackContext noUrl = exec("", 11, 5, 1);
		assertFalse(noUrl.isSuccess());
		assertEquals("参数[0]:地址不能为空", noUrl.getMessage());
	}

	@Test
	public void serverGoneShowsDownloadFailed() throws Exception {
		// With the server stopped before the download, the connection fails; once the progress
		// dialog closes, the failure toast must have been shown.
		server.stop(0);
		exec(url, 11, 5, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog download = ShadowDialog.getLatestDialog();
		waitFor(() -> !download.isShowing(), true);
		assertEquals("请求超时,程序下载失败", ShadowToast.getTextOfLatestToast());
	}
}
