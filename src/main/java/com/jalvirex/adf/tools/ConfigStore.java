/*
 * Parses an XML resource into a static map keyed by "catalog/name" and answers lookups from that
 * map.
 */
package com.jalvirex.adf.tools;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.jalvirex.adf.log.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置：res/xml/configuration.xml 中 catalog 下的 item（name、value）
 */
public class ConfigStore {

	private static final Map<String, String> sValues = new HashMap<String, String>();

	/** 读入配置文件，由 CoreApplication 启动时调用 */
	public static synchronized void load(Context context, int xmlId) {
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try {
			String catalog = null;
			// Each item uses the latest catalog name seen, so an item before any catalog gets the
			// prefix "null/"; for a repeated key the last value wins.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if ("catalog".equals(parser.getName())) {
					catalog = parser.getAttributeValue(null, "name");
				} else if ("item".equals(parser.getName())) {
					sValues.put(catalog + "/" + parser.getAttributeValue(null, "name"),
							parser.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			// A parse error is only logged, and the items read before it stay loaded.
			Logger.info(ConfigStore.class, "配置文件读取失败", e);
		} finally {
			parser.close();
		}
	}

	public static synchronized String getConfigValue(String catalog, String name) {
		return sValues.get(catalog + "/" + name);
	}
}
