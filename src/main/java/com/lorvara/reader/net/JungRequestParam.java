/*
 * Request parameters that mirror every query pair and file into private maps, so a sender can
 * later rebuild the pairs as a JSON body or look up an upload. Each instance starts with the
 * stored appToken, only when it is non-empty, and currentTime in milliseconds.
 */
package com.lorvara.reader.net;

import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.lorvara.reader.JungSharePreference;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数
 */
public class JungRequestParam extends RequestParams {

    public static final String KEY_CURRENT_TIME = "currentTime";

    private HashMap<String ,String> hashMap;

    private HashMap<String ,File> hashMapFile;

    public JungRequestParam() {
        hashMap = new HashMap<>();
        hashMapFile = new HashMap<>();
        String appToken = JungSharePreference.getInstance().get("appToken", "");
        if (!TextUtils.isEmpty(appToken))
            addQueryStringParameter("appToken", appToken);
        // Set at construction, so the value is the time the object was built, not the time the
        // request is sent.
        addQueryStringParameter(KEY_CURRENT_TIME, "" + System.currentTimeMillis());
    }

    @Override
    public void addQueryStringParameter(String name, String value) {
        super.addQueryStringParameter(name, value);
        // A repeated name keeps only its latest value here, so the JSON body built by getParams
        // carries one value per name.
        hashMap.put(name, value);
    }

    @Override
    public void addBodyParameter(String key, File file) {
        super.addBodyParameter(key, file);
        hashMapFile.put(key, file);
    }

    public File getFile(String key) {
        return hashMapFile.get(key);
    }

    public JSONObject getParams() {
        JSONObject result = new JSONObject();
        Iterator<Map.Entry<String ,String >> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String ,String > entry = iterator.next();
            try {
                result.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the live map, so changes made through it show up in later getParams calls.
     */
    public HashMap<String ,String > getParamsMap() {
        return hashMap;
    }

    @Override
    public String toString() {
        return hashMap.toString();
    }
}
