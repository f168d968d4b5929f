/*
 * Shows the reader's main screen from layout_reader_main_fragment and hides the base fragment's
 * title bar.
 */
package com.lorvara.reader;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class MainReaderFragment extends BaseFragment {
    private final String TAG = "MainReaderFragment";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super so the view the base class set up is already in place.
        hideTitleBar();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_reader_main_fragment;
    }
}
