/*
 * Drives the flow with synthetic NV21 frames and records every message it posts as a {what, obj}
 * pair. Each frame goes through feed. Feed first advances Robolectric's main-looper clock by the
 * given milliseconds, then hands the frame over. It then waits on gCount's processed-plus-dropped
 * counter until the detection thread is done with that frame. assertMsgs compares the received
 * pairs in order. Init must run and its messages be drained before any frame, and Release ends
 * every test.
 */
package com.dalvavex.szt.instance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvavex.szt.util.InvokeSoLib;
import com.dalvavex.szt.util.gCount;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 检测流程的规则：提示、计时、超时失败、过半通过、丢帧与错误帧 */
@RunWith(RobolectricTestRunner.class)
public class BodyCheckFlowInstanceTest {

	/**
	 * 64x48 keeps frames small: W*H luma bytes followed by W*H/2 interleaved chroma bytes.
	 */
	private static final int W = 64, H = 48;
	/**
	 * Entries are added in arrival order on the main looper and cleared before each step, so an
	 * assertion sees only what that step produced.
	 */
	private final List<int[]> mMsgs = new ArrayList<int[]>();
	private BodyCheckFlowInstance mFlow;
	private Camera.Size mSize;

	@Before
	public void setUp() {
		// Camera.Size is an inner class and needs an opened Camera to be created; only its width
		// and height are used, to tell PutImgFrame the frame's size.
		mSize = Camera.open().new Size(W, H);
		mFlow = BodyCheckFlowInstance.getInstance(RuntimeEnvironment.getApplication());
		// This Handler runs on the main looper, so messages reach mMsgs only when the test idles
		// that looper.
		mFlow.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mMsgs.add(new int[] { msg.what, (Integer) msg.obj });
			}
		});
		// Init can post messages of its own; idling delivers them and the clear drops them, so
		// each test starts from an empty list.
		mFlow.Init();
		shadowOf(Looper.getMainLooper()).idle();
		mMsgs.clear();
	}

	@After
	public void tearDown() {
		mFlow.Release();
	}

	@Test
	public void hintsSecondsTimeoutAndMajorityRule() throws Exception {
		// 第一帧开始第一个动作；看到人脸，进度 1
		feed(face(200), 0);
		// The value after each what of 1 is the random action number, so it is checked for its
		// range below instead of here.
		assertMsgs(1, 0, 2, 1, 7, 0, 8, 0, 8, 1);
		int action = mMsgs.get(0)[1];
		assertTrue(action >= 1 && action <= 6);

		// 有动作：成功，开始第二个动作
		feed(face(120), 100);
		assertMsgs(8, 3, 3, 0, 4, 1, 1, 0, 2, 2, 7, 1, 8, 0);
		// Index 3 is the fourth message, the what of 1 in the pairs 8,3 / 3,0 / 4,1 / 1,0, so the
		// second action's number must differ from the first one's.
		assertTrue(mMsgs.get(3)[1] != action);

		// 只剩 2 秒仍未做动作：催促；5 秒到：超时，本动作失败
		feed(face(120), 3100);
		assertMsgs(8, 1, 0, 1, 6, 2);
		// 时限后才到的动作帧不交给引擎：不存为照片，只算超时
		feed(face(200), 1900);
		assertMsgs(0, 7, 3, 1, 5, 1, 1, 0, 2, 3, 7, 2, 8, 0, 6, 5);

		// 三个动作中成功两个：过半，通过
		feed(face(200), 100);
		assertMsgs(8, 1, 0, 0, 8, 3, 3, 0, 4, 2, 7, 3, 9, 0);
		// Only the two successful actions left a photo; the late frame at the timeout added none.
		assertEquals(2, InvokeSoLib.getInstance().getOFPhotoNum());

		// 结束后的帧不再处理
		int processed = gCount.getProcessFrameCount();
		mMsgs.clear();
		mFlow.PutImgFrame(face(120), mSize);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(processed, gCount.getProcessFrameCount());
		assertMsgs();
	}

	@Test
	public void busyFramesDroppedNoFaceHintedBadFrameEndsWithError() throws Exception {
		// A frame ends up counted either as processed or as dropped, so the sum tells when both
		// frames below are settled.
		int dropped = gCount.getDropFrameCount(), done = dropped + gCount.getProcessFrameCount();
		mFlow.PutImgFrame(face(200), mSize);
		// The second frame arrives while the detection thread still holds the first, and the drop
		// is counted before PutImgFrame returns, since it is asserted without waiting.
		mFlow.PutImgFrame(face(120), mSize);
		assertEquals(dropped + 1, gCount.getDropFrameCount());
		await(done + 2);

		// 没有人脸：提示；连续无人脸的时长计入 gCount
		long nullTime = gCount.getNullCountTime();
		feed(face(-1), 1000);
		assertMsgs(0, 6, 6, 4);
		feed(face(-1), 500);
		assertMsgs();
		// The first no-face frame starts the run, so only the 500 ms between the two flat frames
		// is counted, not the 1000 ms before them.
		assertEquals(500, gCount.getNullCountTime() - nullTime);

		// An all-zero buffer of only W*H bytes is shorter than the W*H*3/2 that face builds.
		feed(new byte[W * H], 100);
		assertMsgs(9, -1);
	}

	/** 送一帧，等检测线程与主线程处理完 */
	private void feed(byte[] frame, long ms) throws InterruptedException {
		// Time is advanced before the frame is given, so the flow sees the elapsed time when it
		// handles that frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		mMsgs.clear();
		int done = gCount.getProcessFrameCount() + gCount.getDropFrameCount();
		mFlow.PutImgFrame(frame, mSize);
		await(done + 1);
	}

	/** 等到处理/丢弃的帧数达到 done，或已有消息 */
	private void await(int done) throws InterruptedException {
		// Polls for at most 1000 × 5 ms; it leaves early once the counter reaches done or any
		// message has arrived, and gives up silently so that the following assertion reports what
		// went wrong.
		for (int i = 0; i < 1000 && gCount.getProcessFrameCount() + gCount.getDropFrameCount() < done && mMsgs.isEmpty(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Delivers messages posted after the counter's last change.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 收到的消息依次为 what, value, what, value ...；动作编号（消息 1）的值不比较 */
	private void assertMsgs(int... expected) {
		List<Integer> got = new ArrayList<Integer>();
		for (int[] m : mMsgs) {
			got.add(m[0]);
			// Both lists put -9 in place of the value that follows a what of 1, so any action
			// number compares equal.
			got.add(m[0] == 1 ? -9 : m[1]);
		}
		List<Integer> want = new ArrayList<Integer>();
		for (int i = 0; i < expected.length; i++) {
			// Odd positions hold values; expected[i - 1] is the what that the value belongs to.
			want.add(i % 2 == 1 && expected[i - 1] == 1 ? -9 : expected[i]);
		}
		assertEquals(want, got);
	}

	/** NV21 帧：暗背景，中间亮度为 level 的一块；level 为负时整帧平坦（无人脸） */
	private static byte[] face(int level) {
		// For 64x48 this is 4608 bytes: 3072 luma, then 1536 chroma left at 128, the neutral
		// chroma level.
		byte[] nv21 = new byte[W * H * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int i = 0; i < W * H; i++) {
			int x = i % W, y = i / W;
			// The block covers x 16..47 and y 12..35, a 32x24 rectangle in the middle of the
			// frame.
			boolean inside = level >= 0 && x >= W / 4 && x < W * 3 / 4 && y >= H / 4 && y < H * 3 / 4;
			nv21[i] = (byte) (inside ? level : 40);
		}
		return nv21;
	}
}
