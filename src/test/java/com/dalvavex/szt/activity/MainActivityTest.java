/*
 * Robolectric tests for MainActivity's login form and the settings round trip. login() fills the
 * name and id fields, clicks next, and returns the next started activity, or null when none
 * started. getNextStartedActivity removes what it returns, so each call sees only what its own
 * click started.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvavex.szt.R;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.struct.PersonTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Intent login(MainActivity a, String name, String id) {
		((EditText) a.findViewById(R.id.person_name)).setText(name);
		((EditText) a.findViewById(R.id.person_id)).setText(id);
		a.findViewById(R.id.login_btn_next).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	// 作业 1：姓名 + 身份证号 -> PictureActivity 带 person；各类错误输入各自提示且不跳转；菜单可加载
	@Test
	public void loginOpensPictureWithPersonOrTellsWhatIsWrong() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		String[][] bad = {
				{ " ", "11010519491231002X", "您尚未输入姓名，无法登录！" },
				{ "张三!", "11010519491231002X", "姓名只能包含中文、字母和数字，请重新输入！" },
				{ "张三", "", "您尚未输入身份证号码，无法登录！" },
				{ "张三", "11010519491231002", "身份证号码格式不正确，请重新输入！" } };
		// For each bad input, no activity may start and the latest toast must equal the case's
		// text. That same text is reused as the assertion message.
		for (String[] c : bad) {
			assertNull(c[2], login(a, c[0], c[1]));
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}

		// Surrounding spaces must be trimmed so the input is accepted and stored in the PersonTask
		// without them.
		Intent next = login(a, " 张三 ", "11010519491231002X "); // 姓名与号码去掉首尾空白
		assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
		PersonTask person = (PersonTask) next.getSerializableExtra(MainActivity.PERSONTASK);
		assertEquals("张三", person.getStrPersonName());
		assertEquals("11010519491231002X", person.getStrPersonId());

		Menu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	// 作业 2：login_option -> 设置；打开帧率信息、选 240x320 后保存；此前已读过设置，下次拍照仍读到新设置
	@Test
	public void settingsAreKeptAndReadBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Launching PictureActivity first makes the settings singleton load the old values. The
		// final assertions therefore show the new values are read again rather than kept from that
		// first read.
		Robolectric.buildActivity(PictureActivity.class, login(main, "张三", "11010519491231002X")).setup();
		assertTrue(SharedPrefCfgInstance.getInstance().getSurfaceSizeRate()); // 旧设置：全屏
		main.findViewById(R.id.login_option).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		ListView list = settings.get().getListView();
		// Item 0 toggles frame info. Item 1 opens the size chooser, which only shows up after the
		// looper is idled.
		shadowOf(list).performItemClick(0); // 帧率信息：关 -> 开
		shadowOf(list).performItemClick(1); // 预览尺寸：选择框
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(1); // 240x320
		shadowOf(Looper.getMainLooper()).idle(); // 选择框关闭后才保存
		settings.pause().stop().destroy();

		// A second login and PictureActivity launch must see frame info on and the non-full-screen
		// size chosen.
		Robolectric.buildActivity(PictureActivity.class, login(main, "张三", "11010519491231002X")).setup();
		SharedPrefCfgInstance cfg = SharedPrefCfgInstance.getInstance();
		assertTrue(cfg.IsFrameShow());
		assertFalse(cfg.getSurfaceSizeRate());
	}
}
