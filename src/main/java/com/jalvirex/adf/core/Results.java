/*
 * Read-only interface to a result set: typed getters with optional defaults, a row cursor with
 * next and reset, rows by index, and an error code and message.
 */
package com.jalvirex.adf.core;

import java.util.Iterator;
import java.util.Map;

/**
 * 接口返回的结果集：错误号、错误信息与按游标读取的结果行
 */
public interface Results {

	String getString(String name);

	String getString(String name, String defValue);

	Integer getInteger(String name);

	Integer getInteger(String name, int defValue);

	Double getDouble(String name);

	Double getDouble(String name, double defValue);

	boolean getBoolean(String name);

	boolean getBoolean(String name, boolean defValue);

	Object getObject(String name);

	boolean next();

	int size();

	Map<String, Object> getResult(int index);

	@Deprecated
	Iterator iterator();

	String errorMessage();

	int errorCode();

	void reset();
}
