package com.dalvavex.szt.activity;

import android.preference.PreferenceActivity;

/**
 * 设置（待实现）
 */
public class SettingsActivity extends PreferenceActivity {
}
