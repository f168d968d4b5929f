/*
 * Hosts the recharge fragment declared in its layout and makes that fragment's title-bar back
 * button close the activity.
 */
package com.lorvara.reader.mywalt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorvara.core.BaseActivity;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;

public class WaitChargeActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_waltcharge_activity);
        // The cast requires the fragment placed at this id in the layout to be a BaseFragment.
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.FMWaltChargeListFragment);
        baseFragment.getTitleBar().setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
