/*
 * Reuses the novel edit page as it is, except that it hides the title bar after the parent has
 * built the view.
 */
package com.lorvara.reader.author;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * 小说挖坑
 * */
public class FmNovelWaKenFragment extends FmNovelDetailEditFragment{
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideTitleBar();
    }
}
