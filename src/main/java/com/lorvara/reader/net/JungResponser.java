/*
 * Base for parsed server responses: the constructor reads the envelope's status fields and keeps
 * the data object for the typed get helpers. Subclasses override parse to fill their own fields.
 * If the text is not valid JSON, the exception is only printed and every field stays null.
 */
package com.lorvara.reader.net;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JungResponser implements Serializable {

    public String code;
    public String msg;
    public String time;
    public String errcode;

    public boolean isSuccess() {
        // Success means code is exactly the string "1"; a failed parse leaves code null and yields
        // false.
        return "1".equals(code);
    }

    public String getMessage() {
        return msg;
    }

    /**
     * 根对象
     */
    protected JSONObject mRootData;
    /**
     * 内容对象
     */
    protected JSONObject mContentData;

    public JungResponser(String result) {
        try {
            mRootData = new JSONObject(result);
            code = mRootData.optString("code", "");
            msg = mRootData.optString("msg", "");
            time = mRootData.optString("time", "");
            errcode = mRootData.optString("errcode", "");
            mContentData = mRootData.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getRootData() {
        return mRootData;
    }

    public JSONObject getContentData() {
        return mContentData;
    }

    /**
     * These helpers need a data object in the response; without one, mContentData is null and they
     * throw.
     */
    public int get(String key, int dfValue) {
        return mContentData.optInt(key, dfValue);
    }

    public String get(String key, String dfValue) {
        return mContentData.optString(key, dfValue);
    }

    public long get(String key, long dfValue) {
        return mContentData.optLong(key, dfValue);
    }

    public void parse(JSONObject data) {

    }

}
