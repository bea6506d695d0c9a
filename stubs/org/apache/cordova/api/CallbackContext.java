package org.apache.cordova.api;

/**
 * Stand-in for the Cordova 2.x CallbackContext (待实现)
 */
public class CallbackContext {

	public void success(String message) {
	}

	public void error(String message) {
	}
}
