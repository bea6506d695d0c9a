/*
 * Parses a JSON reply into an error code, an error message and a row array, then serves fields of
 * one row at a time through a cursor. The constructor sets the fields once. Each typed getter
 * reads the row at currentIndex through jsonObject, which turns a missing row into an empty
 * object, so the getter returns its default. next() moves the cursor within the bound that size()
 * gives, while getResult reads any row by index and leaves the cursor alone.
 */
package com.jalvirex.adf.invocation.results;

import com.jalvirex.adf.core.Results;
import com.jalvirex.adf.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述:结果集
 * </p>
 */
public class DefaultResults implements Results {
    /**
     * 操作的结果
     */
    private JSONArray result = null;

    /**
     * 当前操作的游标位置
     */
    private int currentIndex = 0;

    /**
     * 错误编号
     */
    private int errorCode;

    /**
     * 错误描述
     */
    private String errorMessage;

    /**
     * 构造函数
     *
     * @param message String
     */
    public DefaultResults(String message) {
        // A missing or mistyped key throws and stops the constructor at that point, so the
        // remaining fields keep their defaults: 0, null and a null result, which makes size() 0.
        try {
            JSONObject jsonOBJ = new JSONObject(message);

            if (jsonOBJ.has("errorNo")) {
                this.errorCode = jsonOBJ.getInt("errorNo");
            } else {
                this.errorCode = jsonOBJ.getInt("error_no");
            }

            // The message key is chosen by the same errorNo test, so a reply that carries errorNo
            // must also carry errorInfo.
            if (jsonOBJ.has("errorNo")) {
                this.errorMessage = jsonOBJ.getString("errorInfo");
            } else {
                this.errorMessage = jsonOBJ.getString("error_info");
            }

            if (jsonOBJ.has("results")) {
                // optJSONArray gives null when results is not an array, which size() treats as no
                // rows.
                result = jsonOBJ.optJSONArray("results");
            }
        } catch (JSONException e) {
            Logger.info(getClass(), "results无法解析为数组", e);
        }
    }

    /**
     * 根据索引位置，获取改索引对应的对象
     *
     * @param index int
     * @return JSONObject
     */
    private JSONObject jsonObject(int index) {
        JSONObject row = new JSONObject();

        // A negative index (the parked cursor), no results, an index past the end or a row that is
        // not an object gives an empty object, so the getters fall back to their defaults.
        if (index >= 0 && result != null) {
            try {
                row = result.getJSONObject(index);
            } catch (JSONException e) {
                // An index past the end, or a row that is not an object, lands here and keeps the
                // empty object created above.
                Logger.info(getClass(), "该下标对应的值不存在", e);
            }
        } else {
            row = new JSONObject();
        }

        return row;
    }

    @Override
    public String getString(String name) {
        return jsonObject(currentIndex).optString(name, "");
    }

    @Override
    public String getString(String name, String defValue) {
        return jsonObject(currentIndex).optString(name, defValue);
    }

    @Override
    public Integer getInteger(String name) {
        // Returns -1 when the key is missing or not a number, so a stored -1 looks the same as an
        // absent value.
        return jsonObject(currentIndex).optInt(name, -1);
    }

    @Override
    public Integer getInteger(String name, int defValue) {
        return jsonObject(currentIndex).optInt(name, defValue);
    }

    @Override
    public Double getDouble(String name) {
        return jsonObject(currentIndex).optDouble(name, -1);
    }

    @Override
    public Double getDouble(String name, double defValue) {
        return jsonObject(currentIndex).optDouble(name, defValue);
    }

    @Override
    public boolean getBoolean(String name) {
        return jsonObject(currentIndex).optBoolean(name, false);
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        return jsonObject(currentIndex).optBoolean(name, defValue);
    }

    @Override
    public Object getObject(String name) {
        return jsonObject(currentIndex).opt(name);
    }

    @Override
    public boolean next() {
        // The cursor moves before the bound check. With three rows and the cursor at 0, calls give
        // 1 (true), then 2 (true); next 3 fails the check, so the cursor parks at -1 and false is
        // returned. A further call moves from -1 to 0 and returns true again.
        currentIndex++;

        boolean b = true;

        if (currentIndex < size()) {
            b = true;
        } else {
            currentIndex = -1;
            b = false;
        }

        return b;
    }

    @Override
    public int size() {
        // 如果为空 证明是 没有返回结果
        if (result == null) {
            return 0;
        } else {
            return result.length();
        }
    }

    @Override
    public Map<String, Object> getResult(int index) {
        // Reads the row at index, not at the cursor, and copies its top-level keys into a new map;
        // a missing row gives an empty map.
        Map<String, Object> map = new HashMap<String, Object>();

        JSONObject jsonOBJ = jsonObject(index);

        Iterator<String> itera = jsonOBJ.keys();

        while (itera.hasNext()) {
            String key = itera.next();

            map.put(key, jsonOBJ.opt(key));
        }

        return map;
    }

    @Override
    @Deprecated
    public Iterator iterator() {
        return null;
    }

    @Override
    public String errorMessage() {
        return this.errorMessage;
    }

    @Override
    public int errorCode() {
        return this.errorCode;
    }

    @Override
    public void reset() {
        this.currentIndex = 0;
    }
}
