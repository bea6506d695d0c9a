/*
 * Ordered name-to-value map; adding a name twice replaces the value but keeps the name's first
 * position.
 */
package com.jalvirex.adf.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class Parameter {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void addParameter(String name, String value) {
		mParams.put(name, value);
	}

	public String getString(String name) {
		return mParams.get(name);
	}

	public Map<String, String> getParameters() {
		return mParams;
	}
}
