/*
 * Builds the settings screen in code: a switch for showing frame-rate info and a list for the
 * preview size. Both are stored in the default SharedPreferences under keys taken from string
 * resources. SharedPrefCfgInstance reads the same keys and defaults, so the resources serve both
 * classes and must stay in step. Leaving the screen drops the cached reader so that the next check
 * reads any changed values.
 */
package com.dalvavex.szt.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.dalvavex.szt.R;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;

/**
 * 设置：帧率信息显示开关、预览尺寸（全屏 / 240x320），保存在默认 SharedPreferences，
 * 由 SharedPrefCfgInstance 读取
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		// 帧率信息显示开关
		SwitchPreference frameShow = new SwitchPreference(this);
		frameShow.setKey(getString(R.string.frame_show_key));
		frameShow.setTitle(R.string.auto_frame_show_switch_title);
		frameShow.setSummaryOn(R.string.auto_frame_show_switch_summary_on);
		frameShow.setSummaryOff(R.string.auto_frame_show_switch_summary_off);
		// The default is a string resource run through Boolean.parseBoolean, so only "true"
		// (ignoring case) gives true; SharedPrefCfgInstance parses the same resource for its own
		// default.
		frameShow.setDefaultValue(Boolean.parseBoolean(getString(R.string.frame_show_defvalue)));
		screen.addPreference(frameShow);

		// 预览尺寸：第一项全屏，其余 240x320
		ListPreference surfaceSize = new ListPreference(this);
		surfaceSize.setKey(getString(R.string.surface_size_key));
		surfaceSize.setTitle(R.string.surface_size_title);
		surfaceSize.setDialogTitle(R.string.surface_size_title);
		surfaceSize.setSummary(R.string.surface_size_summary);
		surfaceSize.setEntries(R.array.surface_size_name);
		surfaceSize.setEntryValues(R.array.surface_size_value);
		// The stored value is one entry of surface_size_value, and SharedPrefCfgInstance treats
		// only the first array entry as full screen.
		surfaceSize.setDefaultValue(getString(R.string.surface_size_defvalue));
		screen.addPreference(surfaceSize);

		setPreferenceScreen(screen);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 设置可能已改：释放读取器，下次检测重新读取
		if (SharedPrefCfgInstance.getInstance() != null) {
			SharedPrefCfgInstance.getInstance().Release();
		}
	}
}
