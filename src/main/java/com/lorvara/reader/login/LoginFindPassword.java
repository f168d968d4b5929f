/*
 * First step of password recovery: reads an account, checks its form, and opens
 * LoginVerifyPhoneFragment with it through Router.
 */
package com.lorvara.reader.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.Utils;

public class LoginFindPassword extends BaseFragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // editId and buttonNext are looked up in the view returned by the base class.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle("找回密码");

        final EditText editId = (EditText) view.findViewById(R.id.editId);
        view.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editId.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastHelper.makeText(getActivity(), "请输入找回密码的帐号", Toast.LENGTH_SHORT);
                } else if (!Utils.isEmail(phone) && phone.length() != 11) {
                    ToastHelper.makeText(getActivity(), "请输入有效的帐号", Toast.LENGTH_SHORT);
                } else {

                    // setPhone is called before the fragment is handed to Router, so the account
                    // is set when that page starts.
                    LoginVerifyPhoneFragment verifyPhoneFragment = new LoginVerifyPhoneFragment();
                    verifyPhoneFragment.setPhone(phone);
                    Router.getInstance().startPage(verifyPhoneFragment);
                }

            }
        });

        return view;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fragment_findpassword;
    }
}
