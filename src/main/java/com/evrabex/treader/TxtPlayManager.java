/*
 * Keeps one process-wide instance that holds the ordered list of chapter maps for the book being
 * read, and answers lookups by chapter id over that list. Each map stores string values under the
 * key constants declared below. The lookup methods are synchronized and scan a copy of the list.
 * request fetches one chapter's text with a blocking POST.
 */
package com.evrabex.treader;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lorvara.reader.net.JuntHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录和管理章节信息
 */
public class TxtPlayManager {
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static TxtPlayManager manager;

    /**
     * Keys of each chapter map; the lookups match on chapter_id.
     */
    public static final String novel_name = "novel_name";
    public static final String chapter_name = "chapter_name";
    public static final String chapter_number = "chapter_number";
    public static final String chapter_id = "chapter_id";
    public static final String chapter_lock = "chapter_lock";
    public static final String volume_name = "volume_name";

    private TxtPlayManager() {
    }

    private Handler mHandler = new Handler();
    private Context context;
    /**
     * Empty until setAppToken is called; it is sent with every chapter request.
     */
    private String appToken = "";
    private LinkedList<HashMap<String, String>> hashMapLinkedList = new LinkedList();
    private int mCurrentIndex = 0;
    private HashMap<String, String> mCurrentHashMap = null;

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public LinkedList<HashMap<String, String>> getHashMapLinkedList() {
        return hashMapLinkedList;
    }

    public int getSize() {
        return hashMapLinkedList.size();
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference; the caller's list itself is kept, not copied.
     */
    public void setHashMapLinkedList(LinkedList<HashMap<String, String>> linkedList) {
        this.hashMapLinkedList = linkedList;
    }

    public static TxtPlayManager getInstance() {
        if (manager == null) {
            manager = new TxtPlayManager();
        }
        return manager;
    }

    /**
     * 查询index
     */
    public synchronized int findIndexByCid(String cid) {
        // Returns a 1-based position, with 0 meaning not found: ids [a, b, c] give 2 for b and 0
        // for d. Every map must hold a chapter_id value, or the toString call throws.
        LinkedList<HashMap<String, String>> list = new LinkedList<>(hashMapLinkedList);
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index).get(chapter_id).toString().equals(cid)) {
                return index + 1;
            }
        }
        return 0;
    }

    /**
     * 查找下一个章节ID
     *
     * @param lastCid 正在阅读的章节的cid
     */
    public synchronized String findNext(String lastCid) {
        // With ids [a, b, c], findNext("b") returns c, while findNext("c") finds no later entry
        // and ends with null.
        LinkedList<HashMap<String, String>> list = new LinkedList<>(hashMapLinkedList);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get(chapter_id).toString().equals(lastCid)) {
                //如果下一条记录小于总记录数
                if (i + 1 < list.size()) {
                    return list.get(i + 1).get(chapter_id);
                }
            }
        }
        return null;
    }

    /**
     * 查找上一个章节ID
     *
     * @param lastCid 正在阅读的章节的cid
     */
    public synchronized String findPre(String lastCid) {
        // With ids [a, b, c], findPre("b") returns a, while findPre("a") returns null.
        LinkedList<HashMap<String, String>> list = new LinkedList<>(hashMapLinkedList);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get(chapter_id).toString().equals(lastCid)) {
                //如果存在上一条记录
                if (i - 1 >= 0) {
                    return list.get(i - 1).get(chapter_id);
                }
            }
        }
        return null;
    }

    public void moveNext() {
        // Only the counter moves; the list and mCurrentHashMap are left as they are.
        mCurrentIndex++;
    }

    public void movePre() {
        mCurrentIndex--;
    }

    /**
     * 通过cid获取文本对象
     */
    public synchronized String request(String cid) {
        // Blocks the calling thread until the server answers, so it must run off the main thread.
        // It returns the body as a string, or null when the request or the read fails.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("appToken", appToken);
        requestParams.addBodyParameter("cid", cid);

        // appToken and cid are sent both in a JSON body and in the URL query string.
        JSONObject body = new JSONObject();
        try {
            body.put("appToken", appToken);
            body.put("cid", cid);
            try {
                requestParams.setBodyEntity(new StringEntity(body.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestParams.setHeader("Content-type", "text/html; charset=utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            ResponseStream responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, JuntHttpUtils.URL_NOVEL_READ + "?appToken=" + appToken + "&cid=" + cid, requestParams);
            return responseStream.readString();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
