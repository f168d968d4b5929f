/*
 * A web fragment that passes null to setBack after the parent's view teardown.
 */
package com.lorvara.reader.mainfragment.bookrack;

import com.lorvara.reader.webfragment.WebFragment;

public class BookDetailWebFragment extends WebFragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setBack(null);
    }
}
