/*
 * A WebFragment that loads the H5 fishpond.html page with the common request parameters minus the
 * current-time entry, then sets its title and hides its title bar.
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

public class MainFragment3 extends WebFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        JungRequestParam jungRequestParam = new JungRequestParam();
        HashMap<String, String> parMap = jungRequestParam.getParamsMap();
        // Removing this key before the query string is built keeps the current-time parameter out
        // of the URL, while every other parameter stays in.
        parMap.remove(JungRequestParam.KEY_CURRENT_TIME);
        String param = HttpParamUtils.getParamString(parMap);
        loadUrl(JuntHttpUtils.DOMAIN_H5 + "/fishpond.html?" + param);
        setTitle("鱼塘");
        hideTitleBar();
        return view;
    }
}
