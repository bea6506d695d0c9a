/*
 * Frame layout that creates a CordovaWebView for its context at construction, adds it as its only
 * child, and exposes it through getWebView.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.widget.FrameLayout;

import org.apache.cordova.CordovaWebView;

/**
 * 承载 CordovaWebView 的视图
 */
public class PortableView extends FrameLayout {

	private final CordovaWebView mWebView;

	public PortableView(Context context) {
		super(context);
		mWebView = new CordovaWebView(context);
		addView(mWebView);
	}

	public CordovaWebView getWebView() {
		return mWebView;
	}
}
