package org.apache.cordova.api;

import android.content.res.XmlResourceParser;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Cordova 2.x plugin manager and the page's side of the bridge: reads the
 * plugins named in res/xml/config.xml and runs the one a call of the page names.
 */
public class PluginManager {

	private final CordovaWebView app;
	private final CordovaInterface ctx;
	private final Map<String, String> classNames = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
	private int nextCallbackId = 1;

	public PluginManager(CordovaWebView app, CordovaInterface ctx) {
		this.app = app;
		this.ctx = ctx;
	}

	/** 读入 res/xml/config.xml 中的 plugin（name、value） */
	public void loadPlugins() {
		// Plugins marked onload in config.xml are not started here, unlike Cordova's loader.
		int id = ctx.getActivity().getResources().getIdentifier("config", "xml", ctx.getActivity().getPackageName());
		XmlResourceParser xml = ctx.getActivity().getResources().getXml(id);
		try {
			for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
				if (type == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					classNames.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("config.xml 无法读取", e);
		} finally {
			xml.close();
		}
	}

	/** 取得 service 对应的插件，第一次使用时创建；未登记的 service 返回 null */
	public CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		String className = classNames.get(service);
		if (plugin == null && className != null) {
			try {
				plugin = (CordovaPlugin) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("插件无法创建：" + className, e);
			}
			plugin.initialize(ctx, app);
			plugins.put(service, plugin);
		}
		return plugin;
	}

	/** 页面的 cordova.exec(success, fail, service, action, args)：返回插件的应答 */
	public CallbackContext exec(String service, String action, String rawArgs) {
		CallbackContext callbackContext = new CallbackContext(service + (nextCallbackId++));
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			callbackContext.error("Class not found");
			return callbackContext;
		}
		try {
			if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
				callbackContext.error("Invalid action");
			}
		} catch (JSONException e) {
			callbackContext.error("JSON error");
		}
		return callbackContext;
	}
}
