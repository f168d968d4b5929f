/*
 * Abstract activity base that only inflates the layout from getLayoutRes() in onCreate; subclasses
 * implement initData, initListener and hideProgress, and must call the first two themselves.
 */
package com.evrabex.treader.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 阅读器页面的基类：onCreate 载入 getLayoutRes()，子类自己调用 initData / initListener
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
    }

    public abstract int getLayoutRes();

    protected abstract void initData();

    protected abstract void initListener();

    public abstract void hideProgress();
}
