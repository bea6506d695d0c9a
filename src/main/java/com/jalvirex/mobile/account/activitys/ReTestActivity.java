/*
 * Shows a guarded password field set up from the intent's randNum and cert extras. Confirm sends
 * the field's output together with password_index to the page through the plugin's static web
 * view, then closes. Cancel closes without sending anything.
 */
package com.jalvirex.mobile.account.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalvirex.mobile.account.R;
import com.jalvirex.mobile.account.phonegap.plugins.MyPassGuardEdit;
import com.jalvirex.mobile.account.phonegap.plugins.PassGuardTextFieldPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全密码输入：确定时把安全键盘的输出连同 password_index 交给页面，取消则直接关闭
 */
public class ReTestActivity extends Activity {

	private MyPassGuardEdit mPassGuardEdit;
	private Button mCancel;
	private Button mConfirm;
	private int mPasswordIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_mima);

		Intent intent = getIntent();
		// password_index defaults to 0 and is only echoed back with the password, so the page can
		// tell which field the value belongs to.
		mPasswordIndex = intent.getIntExtra("password_index", 0);
		mPassGuardEdit = (MyPassGuardEdit) findViewById(R.id.guardedit1);
		mPassGuardEdit.setCipherKey(intent.getStringExtra("randNum"));
		mPassGuardEdit.setPublicKey(intent.getStringExtra("cert"));
		mCancel = (Button) findViewById(R.id.quxiao);
		mConfirm = (Button) findViewById(R.id.queding);

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject json = new JSONObject();
				try {
					json.put("password_index", mPasswordIndex);
					json.put("password", mPassGuardEdit.getOutput1());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The call is made even if building the JSON failed; it then carries only the
				// fields added before the failure.
				PassGuardTextFieldPlugin.staWebview.sendJavascript("receivePassword(" + json.toString() + ")");
				finish();
			}
		});
	}
}
