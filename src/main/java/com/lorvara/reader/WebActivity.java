/*
 * Hosts the web fragment declared in the layout and passes it the intent's url with the app token
 * and a status flag appended. It finishes the activity when the fragment's title bar back button
 * is tapped.
 */
package com.lorvara.reader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

public class WebActivity extends FragmentActivity {

    public static final String URL = "url";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.lorvara.core.R.layout.layout_webactivity);
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(com.lorvara.core.R.id.webfragment);
        Bundle bundle = new Bundle();
        String url = getIntent().getStringExtra(URL);
        // The token is read unscoped because SP_APP_TOKEN is exempt from user-name keys; for
        // example, page?id=3 becomes page?id=3&appToken=<token>&status=new, so the incoming url
        // needs a query string already.
        url = url + "&appToken=" + JungSharePreference.getInstance().get(JungSharePreference.SP_APP_TOKEN, "")
                + "&status=new";
        bundle.putString(URL, url);
        fragment.setArguments(bundle);
        fragment.getTitleBar().setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
    }
}
