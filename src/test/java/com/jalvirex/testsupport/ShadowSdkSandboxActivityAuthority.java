/*
 * A shadow of SdkSandboxActivityAuthority for Robolectric; isInAndroidSdk = false because this
 * class is not in the public Android SDK.
 */
package com.jalvirex.testsupport;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host gap: under Robolectric, LocalActivityManager.startActivity asks this class and gets an NPE.
 * No intent of this app is an SDK-sandbox activity, so the answer is false and ActivityGroup
 * children start.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Answers false for every intent without looking at either argument.
		return false;
	}
}
