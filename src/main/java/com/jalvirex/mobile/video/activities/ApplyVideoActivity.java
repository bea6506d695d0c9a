/*
 * Screen that applies for video witnessing and then polls the queue length. Both requests run
 * through startTask. Each posts its funcNo with this screen's client id to the configured video
 * SERVER_URL. Each then hands a numeric code and a Bundle to ApplyVideoAction or
 * QueryQueueCountAction, which handle the view updates. Polling is a Runnable that reschedules
 * itself on the main looper every POLL_INTERVAL ms. startPolling keeps it to a single chain, and
 * onDestroy stops it.
 */
package com.jalvirex.mobile.video.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.adf.activitys.BasicActivity;
import com.jalvirex.adf.core.CallBack;
import com.jalvirex.adf.core.MessageAction;
import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.core.Results;
import com.jalvirex.adf.invocation.results.DefaultResults;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.media.callback.NetCallBack;
import com.jalvirex.mobile.video.actions.ApplyVideoAction;
import com.jalvirex.mobile.video.actions.QueryQueueCountAction;
import com.jalvirex.mobile.video.constants.ActionConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 申请视频见证：申请后轮询排队人数
 */
public class ApplyVideoActivity extends BasicActivity {

	/** 查询排队人数的间隔（毫秒） */
	public static final int POLL_INTERVAL = 3000;

	/** 网络异常提示是否已显示（轮询中只提示一次） */
	public static boolean ifQueryQueueShow = false;

	public LinearLayout queueHint;
	public TextView witnessingHint;
	private Button mApplyVideo;
	private TextView mQueueCount;

	/* 客户标识：每个界面生成一个，服务端按它排队 */
	private String mClientId;
	/**
	 * Bound to the main looper, so mPollTask runs on the UI thread no matter which thread calls
	 * startPolling.
	 */
	private final Handler mPollHandler = new Handler(Looper.getMainLooper());
	private final Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			queryQueueCount();
			// Rescheduling after each query keeps polling alive until the callbacks are removed.
			// The next query starts whether or not the previous task has finished.
			mPollHandler.postDelayed(this, POLL_INTERVAL);
		}
	};

	public Button getmApplyVideo() {
		return mApplyVideo;
	}

	public TextView getmQueueCount() {
		return mQueueCount;
	}

	/** 开始（或重新开始）定时查询排队人数 */
	public void startPolling() {
		// Removing first means a second call restarts the cycle instead of running two chains side
		// by side.
		mPollHandler.removeCallbacks(mPollTask);
		mPollHandler.post(mPollTask);
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_apply_video);
		mApplyVideo = (Button) findViewById(R.id.btn_apply_video);
		queueHint = (LinearLayout) findViewById(R.id.ll_queue_hint);
		witnessingHint = (TextView) findViewById(R.id.tv_witnessing_hint);
		mQueueCount = (TextView) findViewById(R.id.tv_count);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
		// The flag is static and outlives any one screen, so it is cleared here to let a new
		// screen show the network notice again.
		ifQueryQueueShow = false;
		mClientId = UUID.randomUUID().toString();
	}

	@Override
	protected void setListeners() {
		registerListener(EVENT_CLICK, mApplyVideo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyVideo();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Without this, the self-rescheduling task would keep sending queries after the screen is
		// gone.
		mPollHandler.removeCallbacks(mPollTask);
		super.onDestroy();
	}

	/** 申请视频见证：结果交给 ApplyVideoAction（0 成功，1 接口错误，2 网络异常） */
	private void applyVideo() {
		startTask(new CallBack.SchedulerCallBack() {
			@Override
			public void handler(MessageAction messageAction) {
				CallBack.MessageCallBack callBack = new ApplyVideoAction().update();
				try {
					Results results = request(ActionConstant.FUNC_APPLY_VIDEO);
					// errorCode 0 means success. Any other code forwards the server's code and
					// message as code 1.
					if (results.errorCode() == 0) {
						messageAction.transferAction(0, new Bundle(), callBack);
					} else {
						messageAction.transferAction(1, errorBundle(results), callBack);
					}
				} catch (Exception e) {
					Logger.info(ApplyVideoActivity.class, "申请视频见证失败", e);
					messageAction.transferAction(2, new Bundle(), callBack);
				}
			}
		});
	}

	/** 查询排队人数：结果交给 QueryQueueCountAction（0 count，1 接口错误，2 网络异常，5 程序异常） */
	private void queryQueueCount() {
		startTask(new CallBack.SchedulerCallBack() {
			@Override
			public void handler(MessageAction messageAction) {
				CallBack.MessageCallBack callBack = new QueryQueueCountAction().update();
				try {
					Results results = request(ActionConstant.FUNC_QUERY_QUEUE_COUNT);
					if (results.errorCode() == 0) {
						Bundle b = new Bundle();
						// count is passed on as the server's string and is never parsed here.
						b.putString("count", results.getString("count"));
						messageAction.transferAction(0, b, callBack);
					} else {
						messageAction.transferAction(1, errorBundle(results), callBack);
					}
				} catch (IOException e) {
					Logger.info(ApplyVideoActivity.class, "查询排队人数失败", e);
					messageAction.transferAction(2, new Bundle(), callBack);
				} catch (Exception e) {
					Bundle b = new Bundle();
					b.putString("msg", e.toString());
					messageAction.transferAction(5, b, callBack);
				}
			}
		});
	}

	/**
	 * Both values are strings: error_code is the numeric code as text, and msg is the server's
	 * message.
	 */
	private static Bundle errorBundle(Results results) {
		Bundle b = new Bundle();
		b.putString("error_code", String.valueOf(results.errorCode()));
		b.putString("msg", results.errorMessage());
		return b;
	}

	/** 向视频见证服务发送请求（功能号与客户标识），应答按 DefaultResults 解析 */
	private Results request(String funcNo) throws IOException {
		Parameter param = new Parameter();
		param.addParameter("funcNo", funcNo);
		param.addParameter("client_id", mClientId);
		// The Parameter map is copied into name-value pairs to form a URL-encoded UTF-8 POST body.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : param.getParameters().entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(ConfigStore.getConfigValue("video", "SERVER_URL"));
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		// Each call uses a new client with NetCallBack's 10 s connect and 30 s read limits. The
		// body is read as UTF-8 and parsed whatever the HTTP status code.
		HttpResponse response = new NetCallBack().getHttpClient().execute(post);
		return new DefaultResults(EntityUtils.toString(response.getEntity(), "UTF-8"));
	}
}
