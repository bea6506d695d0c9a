/*
 * Builds the callback that handles the result of a video-witness application and updates the apply
 * button on the UI thread. Event 0 starts polling in ApplyVideoActivity and locks the button with
 * a waiting label. Events 1 and 2 show a toast and restore the button so the user can apply again.
 * The context passed to the handler must be an ApplyVideoActivity.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.video.activities.ApplyVideoActivity;
import com.jalvirex.mobile.video.constants.ActionConstant;

/**
 * 类描述:申请视频见证
 */
public class ApplyVideoAction implements ActionConstant {

    /**
     * 返回 申请视频见证回调
     */
    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {
            @Override
            public void handler(Context context, int event, Bundle b) {
                // The button is fetched before the switch so that each Runnable can capture it as
                // a final local.
                final Button applyVideo = ((ApplyVideoActivity) context).getmApplyVideo();
                switch (event) {
                    // Success: polling starts and the button stays unclickable until a later
                    // response restores it.
                    case 0: {
                        ((ApplyVideoActivity) context).startPolling();
                        ((ApplyVideoActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyVideo.setText("请稍候...");
                                applyVideo.setClickable(false);
                            }
                        });
                    }
                    break;
                    // Service error: the toast shows the error_code and msg values from the
                    // bundle.
                    case 1: {
                        Toast.makeText(context, "调用接口异常：错误代码（" + b.get("error_code") + "），异常信息（" + b.get("msg") + "）", Toast.LENGTH_LONG).show();
                        ((ApplyVideoActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyVideo.setText("");
                                applyVideo.setBackgroundResource(R.drawable.video_apply);
                                applyVideo.setClickable(true);
                            }
                        });
                    }
                    break;
                    // Network failure: the button returns to its original look. Event values other
                    // than 0, 1 and 2 are ignored.
                    case 2: {
                        Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
                        ((ApplyVideoActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyVideo.setText("");
                                applyVideo.setBackgroundResource(R.drawable.video_apply);
                                applyVideo.setClickable(true);
                            }
                        });
                    }
                    break;
                }
            }
        };
    }
}
