/*
 * Receives the image broadcast, wraps its base64 extra in a JSON object with error_no "0", and
 * passes it to the page by calling the JavaScript function receiveVivoImage on the WebView that
 * VivoDetectPlugin holds statically. After one matching broadcast the receiver unregisters itself,
 * so each registration delivers at most one image.
 */
package com.jalvirex.mobile.account.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvirex.mobile.account.phonegap.plugins.VivoDetectPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收vivo图片广播，将base64图片回传给WebView
 */

public class VivoDetectImageReceiver extends BroadcastReceiver {
    public static final String VIVO_IMAGE_BROADCAST = "com.jalvirex.android.account.vivo";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored and leave the receiver registered.
        if (VIVO_IMAGE_BROADCAST.equals(intent.getAction())) {
            String imgBase64 = intent.getStringExtra("vivoImg");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("error_no", "0");
                jsonObject.put("base64", imgBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no WebView held, the image is dropped, but the receiver still unregisters.
            if (VivoDetectPlugin.sWebView != null) {
                VivoDetectPlugin.sWebView.sendJavascript("receiveVivoImage(" + jsonObject.toString() + ")");
            }
            try {
                // unregisterReceiver throws if this receiver is not registered on this context, so
                // the failure is caught.
                context.unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
