/*
 * A WebFragment that clears its web view's history, then loads the H5 home.html page with the
 * common request parameters minus the current-time entry, and hides its title bar.
 */
package com.lorvara.reader.mainfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvara.reader.Utils.HttpParamUtils;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.webfragment.WebFragment;

import java.util.HashMap;

public class MainFragment2Discover extends WebFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle("鱼塘");
        JungRequestParam jungRequestParam = new JungRequestParam();
        HashMap<String, String> parMap = jungRequestParam.getParamsMap();
        // Only the current-time key is dropped, so the query string still carries every other
        // parameter from JungRequestParam.
        parMap.remove(JungRequestParam.KEY_CURRENT_TIME);

        String param = HttpParamUtils.getParamString(parMap);
        // webView is used only after super.onCreateView has returned; its history is cleared
        // before home.html is loaded.
        webView.clearHistory();
        loadUrl(JuntHttpUtils.DOMAIN_H5 + "/home.html?" + param);

        hideTitleBar();

        return view;
    }
}
