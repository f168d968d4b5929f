/*
 * A fragment with no behaviour of its own that reports 0 as its content layout id.
 */
package com.lorvara.reader.login;

import com.lorvara.reader.BaseFragment;

public class LoginNumFragment extends BaseFragment {
    public LoginNumFragment() {

    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }
}
