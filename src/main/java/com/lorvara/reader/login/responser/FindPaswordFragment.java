/*
 * Reuses the ChangePassword screen for password recovery. setData stores the account and
 * verification code from an earlier step, and onViewCreated gives the confirm button a handler
 * that posts them with the new password to URL_FINDPASSWORD. A progress dialog spans the request
 * and is dismissed in both callbacks, and the server message or failure text is shown as a long
 * toast.
 */
package com.lorvara.reader.login.responser;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.login.ChangePassword;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

public class FindPaswordFragment extends ChangePassword {

    /**
     * Both stay null until setData is called, and they are sent exactly as stored, so setData has
     * to run before the confirm button is tapped.
     */
    private String account, code;

    public void setData(String account, String code) {
        this.account = account;
        this.code = code;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out only when the first password field is non-empty and both
                // fields match exactly; every other case, an empty first field included, falls
                // through to the mismatch toast.
                if (!TextUtils.isEmpty(edtpwd1.getText().toString()) &&
                        TextUtils.equals(edtpwd1.getText().toString(), edtpwd2.getText().toString())) {
                    ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
                    final JungRequestParam p = new JungRequestParam();
                    p.addQueryStringParameter("account", account);
                    p.addQueryStringParameter("password", edtpwd1.getText().toString());
                    p.addQueryStringParameter("code", code);
                    JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_FINDPASSWORD, p, new JungRequestCallBack() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            super.onSuccess(responseInfo);
                            ProgressUtils.dismiss();
                            JungResponser response = new JungResponser(responseInfo.result.toString());
                            // A successful reset pops three back-stack entries rather than only
                            // this one; the message toast is shown afterwards either way.
                            if (response.isSuccess()) {
                                getFragmentManager().popBackStack();
                                getFragmentManager().popBackStack();
                                getFragmentManager().popBackStack();
                            }
                            ToastHelper.makeText(getActivity(), response.getMessage() + "", Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            super.onFailure(e, s);
                            ProgressUtils.dismiss();
                            ToastHelper.makeText(getActivity(), s + "", Toast.LENGTH_LONG);
                        }
                    });

                } else {
                    // edtpwd1 and edtpwd2 come from ChangePassword, and this toast covers both an
                    // empty first field and differing fields.
                    Toast.makeText(getActivity(), "密码不一致", Toast.LENGTH_LONG).show();
                }


            }
        });
    }
}
