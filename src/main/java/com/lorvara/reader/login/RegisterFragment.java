/*
 * Drives a phone-number registration screen. Once the view exists it binds the form views, keeps
 * the two gender boxes mutually exclusive, and attaches click handlers for the agreement link, the
 * code button, the submit button and the back-to-login button. getCode and the submit handler each
 * build a JungRequestParam from the current field text, show a progress dialog and post it through
 * JuntHttpUtils.sendPostRequest. Each callback dismisses the dialog and toasts either the parsed
 * server message or the failure text. Only a successful registration also pops this fragment off
 * the back stack.
 */
package com.lorvara.reader.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.webfragment.WebFragment;

public class RegisterFragment extends com.lorvara.reader.BaseFragment {

    /**
     * Form inputs bound in onViewCreated; they stay null until then, and every handler that reads
     * them is attached there too.
     */
    private EditText edtPhone, edtCode, edtNick, editTextPwd1, editTextPwd2;
    /**
     * checkArgent gates submission, while checkNan and checkNv form a two-way choice kept
     * exclusive by the listeners set in onViewCreated.
     */
    private CheckBox checkArgent, checkNan, checkNv;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_register_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtPhone = (EditText) view.findViewById(R.id.editTextPhone);
        edtCode = (EditText) view.findViewById(R.id.editTextCode);
        edtNick = (EditText) view.findViewById(R.id.editTextNick);
        checkArgent = (CheckBox) view.findViewById(R.id.checkArgent);

        checkNan = (CheckBox) view.findViewById(R.id.nan);
        checkNv = (CheckBox) view.findViewById(R.id.nv);
        // Checking one gender box unchecks the other, so at most one is checked at a time;
        // unchecking does nothing, so both can end up clear, which the submit check catches.
        checkNan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    checkNv.setChecked(false);
            }
        });
        checkNv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    checkNan.setChecked(false);
            }
        });
        editTextPwd1 = (EditText) view.findViewById(R.id.editTextPwd);
        editTextPwd2 = (EditText) view.findViewById(R.id.editTextPwd2);
        setTitle("注册");
        // Opens the agreement page by pushing a WebFragment loaded with URL_ARGENT through the
        // shared Router.
        view.findViewById(R.id.textviewArgment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebFragment webFragment = new WebFragment();
                webFragment.setUrl(JuntHttpUtils.URL_ARGENT);
                Router.getInstance().startPage(webFragment);
            }
        });
        view.findViewById(R.id.buttonCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        view.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, each with its own toast:
                // code, nickname, phone, gender, agreement, then password match. Emptiness is
                // exact equality with "", so a field holding only spaces passes.
                if (edtCode.getText().toString().equals("")) {
                    ToastHelper.makeText(getContext(), "请填写验证码", Toast.LENGTH_SHORT);
                } else if (edtNick.getText().toString().equals("")) {
                    ToastHelper.makeText(getContext(), "请填写昵称", Toast.LENGTH_SHORT);
                } else if (edtPhone.getText().toString().equals("")) {
                    ToastHelper.makeText(getContext(), "请填写手机号", Toast.LENGTH_SHORT);
                } else if (!checkNan.isChecked() && !checkNv.isChecked()) {
                    ToastHelper.makeText(getContext(), "请选择性别", Toast.LENGTH_SHORT);
                } else if (!checkArgent.isChecked()) {
                    ToastHelper.makeText(getContext(), "请阅读用户协议", Toast.LENGTH_SHORT);
                } else if (!editTextPwd1.getText().toString().equals(editTextPwd2.getText().toString())) {
                    ToastHelper.makeText(getContext(), "密码不相同", Toast.LENGTH_SHORT);

                } else {
                    // Field text is read again here rather than cached, so the request carries
                    // whatever the boxes hold at the moment of the tap.
                    com.lorvara.reader.net.JungRequestParam param = new com.lorvara.reader.net.JungRequestParam();
                    param.addQueryStringParameter("regType", "mobile");
                    param.addQueryStringParameter("regName", edtPhone.getText().toString());
                    param.addQueryStringParameter("nickName", edtNick.getText().toString());
                    param.addQueryStringParameter("identifyCode", edtCode.getText().toString());
                    param.addQueryStringParameter("password", editTextPwd1.getText().toString());
                    // The gender check above guarantees that one box is checked, so the else
                    // branch is reached only when checkNan is the checked one.
                    if (checkNv.isChecked())
                        param.addQueryStringParameter("gender", "女");
                    else
                        param.addQueryStringParameter("gender", "男");
                    // The dialog shown here is dismissed in whichever callback runs, success or
                    // failure.
                    ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
                    JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_REGISTER, param, new JungRequestCallBack() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            super.onSuccess(responseInfo);
                            ProgressUtils.dismiss();
                            // The raw response text is wrapped and its root data parsed before
                            // isSuccess and getMessage are read.
                            JungResponser response = new JungResponser(responseInfo.result.toString());
                            response.parse(response.getRootData());
                            if (response.isSuccess()) {
                                // On success this fragment leaves the back stack and returns to
                                // the screen that opened it; on failure it stays so the form can
                                // be corrected.
                                getFragmentManager().popBackStack();
                            }

                            // The server message is shown in both outcomes; prefixing "" turns a
                            // null message into the text null instead of passing null.
                            Toast.makeText(getActivity(), "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            super.onFailure(e, s);
                            ProgressUtils.dismiss();
                            Toast.makeText(getActivity(), "" + s, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        view.findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to login just pops this fragment, and the entered form values are not
                // kept.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Requests a registration verification code for the entered phone number. Only an empty phone
     * field is rejected locally, and the server's reply message is toasted whether or not it
     * reports success.
     */
    private void getCode() {
        if (edtPhone.getText().toString().equals("")) {
            Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
            JungRequestParam p = new JungRequestParam();
            // These parameters tie the code to the mobile channel, the register module and the
            // phone text as the account.
            p.addQueryStringParameter("type", "mobile");
            p.addQueryStringParameter("module", "register");
            p.addQueryStringParameter("account", edtPhone.getText().toString());
            ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
            JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_SYSTEM_GETIDENTIFYCODE, p, new JungRequestCallBack() {

                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    super.onSuccess(responseInfo);
                    JungResponser response = new JungResponser(responseInfo.result.toString());
                    response.parse(response.getRootData());
                    ProgressUtils.dismiss();
                    Toast.makeText(getActivity(), "" + response.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e, s);
                    ProgressUtils.dismiss();
                    Toast.makeText(getActivity(), "" + s, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
