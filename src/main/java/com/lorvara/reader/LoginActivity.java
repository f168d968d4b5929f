/*
 * Shows the login screen by inflating activity_login; it adds nothing to BaseActivity beyond that
 * layout.
 */
package com.lorvara.reader;

import android.os.Bundle;

import com.lorvara.core.BaseActivity;

/**
 * 登录：承载 login.LoginFragment（布局中声明），显示时页面都打开在这里
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
