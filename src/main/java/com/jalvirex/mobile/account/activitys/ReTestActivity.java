package com.jalvirex.mobile.account.activitys;

import android.app.Activity;

/**
 * 安全密码输入（待实现）
 */
public class ReTestActivity extends Activity {
}
