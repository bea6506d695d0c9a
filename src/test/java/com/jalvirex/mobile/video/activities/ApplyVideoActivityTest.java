/*
 * Runs ApplyVideoActivity against a VideoWitnessServer that setUp starts and tearDown stops. Other
 * clients join the queue by posting applyVideo directly, and then the activity's apply button is
 * clicked. nextPoll moves the main looper's clock by POLL_INTERVAL so the polling timer fires, and
 * awaitUntil idles the looper until a worker thread's answer shows on screen. The tests check the
 * queue place, the first-in-line hint, a single toast when the network drops, and a server error
 * that leaves the button usable.
 */
package com.jalvirex.mobile.video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.jalvirex.mobile.video.server.VideoWitnessServer;
import com.jalvirex.testsupport.HttpClientTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/** 视频见证排队：申请、轮询排队位置、服务端错误与断网 */
@RunWith(HttpClientTestRunner.class)
public class ApplyVideoActivityTest {

	private VideoWitnessServer server;
	private ApplyVideoActivity activity;
	/**
	 * The main looper's shadow, used both to run posted callbacks and to advance the clock that
	 * drives polling.
	 */
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

	@Before
	public void setUp() throws Exception {
		// 替身服务在应用配置 video/SERVER_URL 所指的地址上
		server = new VideoWitnessServer();
		activity = Robolectric.setupActivity(ApplyVideoActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** 空转主线程，直到工作线程的应答被执行后 done 成立 */
	private void awaitUntil(Callable<Boolean> done) throws Exception {
		// Checks done every 10 ms for at most 15 s, and idles once before the first check so that
		// answers already posted count.
		long end = System.currentTimeMillis() + 15000;
		looper.idle();
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			looper.idle();
		}
	}

	private void nextPoll(Callable<Boolean> done) throws Exception {
		// Advances the clock by exactly one poll interval so that one scheduled poll fires, then
		// waits for its answer.
		looper.idleFor(Duration.ofMillis(ApplyVideoActivity.POLL_INTERVAL));
		awaitUntil(done);
	}

	/** 另一位客户（别的手机）申请见证 */
	private void otherClientApplies(String clientId) throws Exception {
		// Posts form data straight to the server so that another client holds a queue place before
		// this activity applies.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl()).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("funcNo=applyVideo&client_id=" + clientId).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	@Test
	public void applyThenPollQueuePlaceAndNetworkLossToastedOnce() throws Exception {
		// Two earlier clients put the activity in third place, which the queue count shows as 2
		// ahead.
		otherClientApplies("earlier-1");
		otherClientApplies("earlier-2");
		Button apply = activity.getmApplyVideo();
		assertEquals("字在图上", "", apply.getText().toString());
		apply.performClick();
		// 申请成功后轮询立即开始：第三位，前面还有 2 位
		awaitUntil(() -> "2".equals(activity.getmQueueCount().getText().toString()));
		assertEquals("请稍候...", apply.getText().toString());
		assertFalse(apply.isClickable());
		assertEquals(View.VISIBLE, activity.queueHint.getVisibility());

		// Serving both earlier clients moves the activity to the front, so the next poll hides
		// queueHint and shows the first-in-line text.
		server.serveNext();
		server.serveNext();
		nextPoll(() -> activity.queueHint.getVisibility() == View.GONE);
		assertEquals("您已处于见证队列的第一位，请等待上一客户服务完毕.", activity.witnessingHint.getText().toString());

		// With the server gone, the next poll fails and shows the network toast.
		server.stop();
		nextPoll(() -> "网络不给力，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		// The count after the first failure; one more poll interval must add no toast.
		int shown = ShadowToast.shownToastCount();
		looper.idleFor(Duration.ofMillis(ApplyVideoActivity.POLL_INTERVAL));
		// 连接被拒绝即刻返回：给下一次轮询的应答留出时间
		Thread.sleep(1000);
		looper.idle();
		assertEquals("只提示一次", shown, ShadowToast.shownToastCount());
	}

	@Test
	public void serverErrorIsToastedAndButtonUsableAgain() throws Exception {
		// The server answers with code -301 and this message; the toast quotes both, and the
		// button returns to empty text and stays clickable.
		server.failWith(-301, "坐席未上班");
		Button apply = activity.getmApplyVideo();
		apply.performClick();
		awaitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("调用接口异常：错误代码（-301），异常信息（坐席未上班）", ShadowToast.getTextOfLatestToast());
		assertEquals("", apply.getText().toString());
		assertTrue(apply.isClickable());

		// Switches the server back to success, as the wait for "请稍候..." after the next click
		// confirms.
		server.failWith(0, null);
		apply.performClick();
		awaitUntil(() -> "请稍候...".equals(apply.getText().toString()));
	}
}
