package org.apache.cordova.api;

import android.app.Activity;

/**
 * Stand-in for the Cordova 2.x CordovaInterface: what a plugin asks of its host activity.
 */
public interface CordovaInterface {
	/**
	 * Cordova's interface declares more methods than this one.
	 */
	Activity getActivity();
}
