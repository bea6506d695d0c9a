package org.apache.cordova.api;

/**
 * Stand-in for the Cordova 2.x CallbackContext: the answer a plugin gives to one call of the
 * page. The bridge (PluginManager.exec) hands it back to its caller as the page's script would
 * get it.
 */
public class CallbackContext {

	private final String callbackId;
	private boolean finished = false;
	private boolean ok = false;
	private String message = null;

	public CallbackContext(String callbackId) {
		this.callbackId = callbackId;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public synchronized void success(String message) {
		answer(true, message);
	}

	public synchronized void error(String message) {
		answer(false, message);
	}

	/**
	 * Cordova sends the answer on to the page's script; this stub only keeps it for the getters.
	 */
	private void answer(boolean ok, String message) {
		if (finished) {
			return;
		}
		this.finished = true;
		this.ok = ok;
		this.message = message;
	}

	public synchronized boolean isFinished() {
		return finished;
	}

	public synchronized boolean isSuccess() {
		return finished && ok;
	}

	public synchronized String getMessage() {
		return message;
	}
}
