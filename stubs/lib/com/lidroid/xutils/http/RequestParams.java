/*
 * Stand-in for the xUtils HTTP library (not served by any registry): what one request carries. Query pairs go into
 * the URL; the body is the body entity when one is set, else a multipart body of the body parameters and files.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<String[]> queryStringParams = new ArrayList<>();
    private final List<String[]> bodyParams = new ArrayList<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();
    private final Map<String, String> fileMimeTypes = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpEntity bodyEntity;

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String key, File file) {
        addBodyParameter(key, file, "application/octet-stream");
    }

    public void addBodyParameter(String key, File file, String mimeType) {
        fileParams.put(key, file);
        fileMimeTypes.put(key, mimeType);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public String getFileMimeType(String key) {
        return fileMimeTypes.get(key);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
