/*
 * Copies password-entry parameters from the first JSON argument into Intent extras, starts
 * ReTestActivity with them and keeps the calling web view in a static field. Missing keys take the
 * optInt and optString defaults instead of throwing. Only a missing or non-object first argument
 * or a failed launch gives a false return.
 */
package com.jalvirex.mobile.account.phonegap.plugins;

import android.content.Intent;

import com.jalvirex.mobile.account.activitys.ReTestActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassGuardTextFieldPlugin extends CordovaPlugin {
	public static CordovaWebView staWebview = null;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// The callbackContext is never used, so the returned boolean is the only outcome reported.
		boolean result = false;
		try{
			staWebview = webView;
			JSONObject jsonObject = args.getJSONObject(0);
			int password_index = jsonObject.optInt("password_index"); 
		    int arithmetic = jsonObject.optInt("Arithmetic");
			String randId = jsonObject.optString("RandId");
			String randNum = jsonObject.optString("RandNum");
			String cert = jsonObject.optString("Cert");
			String signature = jsonObject.optString("Signature");
			Intent intent= new Intent(this.cordova.getActivity(), ReTestActivity.class);
			// The extra keys are lower-camel and differ from the JSON keys: "Arithmetic" is stored
			// as "arithmetic" and "RandId" as "randId".
			intent.putExtra("password_index", password_index);
            intent.putExtra("arithmetic", arithmetic);
            intent.putExtra("randId", randId);
            intent.putExtra("randNum", randNum);
            intent.putExtra("cert", cert);  
            intent.putExtra("signature", signature);
            System.out.println("cert:"+cert);
            System.out.println("signature:"+signature);
			this.cordova.getActivity().startActivity(intent);
			result = true;
		}catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
