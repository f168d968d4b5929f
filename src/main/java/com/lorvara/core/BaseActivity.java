/*
 * Registers itself with the Router singleton on every onResume, so Router is given whichever such
 * activity resumed last.
 */
package com.lorvara.core;

import android.support.v4.app.FragmentActivity;

import com.lorvara.reader.Router;

/**
 * 承载页面的 Activity：显示时页面都打开在它上面
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Router.getInstance().init(this);
    }
}
