/*
 * Default callback with empty success and failure handlers, passed to the JuntHttpUtils senders;
 * subclasses override whichever result they need.
 */
package com.lorvara.reader.net;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class JungRequestCallBack extends RequestCallBack<String> {

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

    }

    @Override
    public void onFailure(HttpException e, String s) {

    }
}
