/*
 * A login screen that reads a name and an ID number from two text fields, checks each with a
 * regular expression, and on success starts PictureActivity with both values packed in a
 * PersonTask extra. Each failed check shows a toast and stays on the screen. The options button
 * opens SettingsActivity. Key events go to App helpers first, and the framework handles them only
 * when those helpers return false. The screen stays on while this activity's window is shown, and
 * portrait orientation is requested on every resume.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalvavex.szt.R;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity {
	
	/**
	 * Intent extra key for the PersonTask sent to PictureActivity; the receiving side must read it
	 * with this same key.
	 */
	public static final String PERSONTASK = "person";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		Button btnNext = (Button) findViewById(R.id.login_btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnNextBtnClick();
			}
		});

		ImageButton btnOption = (ImageButton) findViewById(R.id.login_option);
		btnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SettingsActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});

		App.AddActivity(this);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
	
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// A true result from App means the key is consumed here; otherwise the default Activity
		// handling decides.
		return App.onKeyDown(this, keyCode, event)?true:super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	
		return App.dispatchKeyEvent(this, event)?true:super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	     
		// 横屏时，切换竖屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Called with true on every resume and with false in onPause before super, so the two
		// calls stay paired for each time the activity is in the foreground.
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		
		App.setLockScreenAndPattern(this, false);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}


	/**
	 * 登入
	 * @return 输入合法并已跳转时返回true
	 */
	private boolean OnNextBtnClick() {
		// Stays false for every failed check; only the innermost branch sets it, after
		// PictureActivity has been started.
		boolean bOK = false;
		
		EditText inputAccount = (EditText) findViewById(R.id.person_name);
		String loginAccount = inputAccount.getText().toString();
		// Whitespace-only names are rejected here, and the name is trimmed before the pattern
		// check, so leading or trailing spaces never cause a format error.
		if (loginAccount == null || "".equals(loginAccount.trim())) {

			Toast.makeText(MainActivity.this, "您尚未输入姓名，无法登录！", Toast.LENGTH_SHORT)
					.show();
		
		} else {
			loginAccount = loginAccount.trim();
			// Check name combo
			if (!isPersonName(loginAccount)) {

				Toast.makeText(MainActivity.this,
						"姓名只能包含中文、字母和数字，请重新输入！",
						Toast.LENGTH_SHORT).show();
			} else {
				EditText inputPersonId = (EditText) findViewById(R.id.person_id);
				String loginId = inputPersonId.getText().toString();
				// The ID is tested for emptiness before trimming, so an input of only spaces
				// passes this test, becomes "" at the trim, and is then rejected by isPersonNO.
				if (loginId == null || "".equals(loginId)) {

					Toast.makeText(MainActivity.this, "您尚未输入身份证号码，无法登录！", Toast.LENGTH_SHORT)
							.show();
				
				} else {
					loginId = loginId.trim();
					if (!isPersonNO(loginId)) {
						Toast.makeText(MainActivity.this, "身份证号码格式不正确，请重新输入！", Toast.LENGTH_SHORT)
								.show();

					} else {
						
						inputAccount.clearFocus();
						inputPersonId.clearFocus();
						
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

						Intent intent = new Intent();
						intent.setClass(MainActivity.this,PictureActivity.class);

						PersonTask person = new PersonTask();
						person.setStrPersonName(loginAccount);
						person.setStrPersonId(loginId);
						intent.putExtra(PERSONTASK, person);

						startActivity(intent);

						bOK = true;
					}
				}
			}
		}
		
		return bOK;
	}

	/**
	 * 验证身份证号码
	 * @param personNo 身份证号码
	 * @return 如果合法，true
	 */
	private boolean isPersonNO(String personNo) {
		// Accepts exactly 15 or 18 characters: 14 or 17 digits plus a final digit or X/x. For
		// example, 17 digits followed by "X" matches, but 16 digits followed by "X" matches
		// neither alternative.
		String regx = "^(\\d{14}|\\d{17})(X|x|\\d)$";
		Pattern pattern = Pattern.compile(regx);
		Matcher matcher = pattern.matcher(personNo);
		return matcher.matches();
	}

	/**
	 * 验证姓名
	 * @param personName 姓名
	 * @return 如果合法，返回true
	 */
	private boolean isPersonName(String personName) {
		// Java's \w matches ASCII letters, digits and underscore; the range adds common CJK
		// ideographs and the dot. Because of *, an empty string also matches, but OnNextBtnClick
		// rejects empty names before calling this.
		String regx = "^(\\w|[\\u4E00-\\u9FA5]|\\·)*$";
		Pattern pattern = Pattern.compile(regx);
		Matcher matcher = pattern.matcher(personName);
		return matcher.matches();
	}
}
