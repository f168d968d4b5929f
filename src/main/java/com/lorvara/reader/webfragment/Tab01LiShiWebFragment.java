/*
 * Web tab that hides the title bar and, once its view exists, loads one fixed site address through
 * WebFragment.loadUrl, which appends "&status=new".
 */
package com.lorvara.reader.webfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class Tab01LiShiWebFragment extends WebFragment {
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideTitle();
        loadUrl("http://www.12306.cn");
    }
}
