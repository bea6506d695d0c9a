package com.jalvirex.mobile.video.activities;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.adf.activitys.BasicActivity;

/**
 * 申请视频见证（待实现）
 */
public class ApplyVideoActivity extends BasicActivity {

	public static boolean ifQueryQueueShow = false;

	public LinearLayout queueHint;
	public TextView witnessingHint;
	private Button mApplyVideo;
	private TextView mQueueCount;

	public Button getmApplyVideo() {
		return mApplyVideo;
	}

	public TextView getmQueueCount() {
		return mQueueCount;
	}

	public void startPolling() {
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListeners() {
	}
}
