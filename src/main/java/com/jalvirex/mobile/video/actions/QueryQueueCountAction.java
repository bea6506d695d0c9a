/*
 * Builds the callback that turns a queue-count query result into hint text in ApplyVideoActivity.
 * On success, a count string chooses among three displays: the agent is waiting, the user is first
 * in line, or a number of people ahead. Errors show toasts, and the network-failure toast is
 * limited by the static ifQueryQueueShow flag so repeated polls show it only once until a query
 * succeeds. Events other than 0, 1, 2 and 5 are ignored.
 */
package com.jalvirex.mobile.video.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalvirex.adf.core.CallBack;
import com.jalvirex.mobile.video.activities.ApplyVideoActivity;
import com.jalvirex.mobile.video.constants.ActionConstant;

/**
 * 类描述:查询视频排队人数
 */
public class QueryQueueCountAction implements ActionConstant {

    /**
     * 返回 查询排队人数回调
     */
    public CallBack.MessageCallBack update() {
        return new CallBack.MessageCallBack() {
            @Override
            public void handler(Context context, int event, Bundle b) {
                switch (event) {
                    case 0: {
                        try {
                            // Clearing the flag on success lets the next network failure show its
                            // toast again.
                            ApplyVideoActivity.ifQueryQueueShow = false;
                            String strCount = b.getString("count");
                            ApplyVideoActivity applyVideoActivity = (ApplyVideoActivity) context;
                            // A count of "0" or "-1" is shown as the agent waiting for this user.
                            if ("0".equals(strCount) || "-1".equals(strCount)) {
                                applyVideoActivity.queueHint.setVisibility(View.GONE);
                                applyVideoActivity.witnessingHint.setVisibility(View.VISIBLE);
                                applyVideoActivity.witnessingHint.setText("坐席正在等待见证中，请尽快重新申请视频见证.");
                            } else if ("1".equals(strCount)) {
                                applyVideoActivity.queueHint.setVisibility(View.GONE);
                                applyVideoActivity.witnessingHint.setVisibility(View.VISIBLE);
                                applyVideoActivity.witnessingHint.setText("您已处于见证队列的第一位，请等待上一客户服务完毕.");
                            } else {
                                // Other counts show the number of people ahead, which is the count
                                // minus one: "5" displays 4. A null or non-numeric count makes
                                // Integer.valueOf throw NumberFormatException, so it displays 0.
                                int nCount = 0;
                                try {
                                    nCount = Integer.valueOf(strCount) - 1;
                                } catch (NumberFormatException ex) {
                                    nCount = 0;
                                }
                                applyVideoActivity.queueHint.setVisibility(View.VISIBLE);
                                applyVideoActivity.witnessingHint.setVisibility(View.GONE);
                                applyVideoActivity.getmQueueCount().setText(String.valueOf(nCount));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 1: {
                        Toast.makeText(context, "调用接口异常：错误代码（" + b.get("error_code") + "），异常信息（" + b.get("msg") + "）", Toast.LENGTH_LONG).show();
                    }
                    break;
                    case 2: {
                        // After the first toast the flag blocks later ones until a success resets
                        // it.
                        if (!ApplyVideoActivity.ifQueryQueueShow) {
                            Toast.makeText(context, "网络不给力，请重试！", Toast.LENGTH_LONG).show();
                            ApplyVideoActivity.ifQueryQueueShow = true;
                        }
                    }
                    break;
                    // Event 5 reports a local exception using only the msg value.
                    case 5: {
                        Toast.makeText(context, "程序异常：异常信息（" + b.get("msg") + "）", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        };
    }
}
