/*
 * Sends the two entered password fields to the set-password endpoint and, on success, opens
 * LoginActivity and closes the current activity. setFindPwd must be called before the view is
 * created, since onViewCreated reads isFindPwd once to choose the hints. A progress dialog covers
 * the request, and both callbacks dismiss it and toast a message.
 */
package com.lorvara.reader.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.LoginActivity;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

public class ChangePassword extends BaseFragment {

    /**
     * Calling this after onViewCreated leaves the current hints unchanged.
     */
    public void setFindPwd(boolean findPwd) {
        isFindPwd = findPwd;
    }

    private boolean isFindPwd;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_changpwd_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle("修改密码");

        edtpwd1 = (EditText) view.findViewById(R.id.editPwd1);
        edtpwd2 = (EditText) view.findViewById(R.id.editPwd2);
        // Only the hints change in this mode; the request still sends the fields as oldPassword
        // and newPassword.
        if (isFindPwd) {
            edtpwd1.setHint("请输入密码");
            edtpwd2.setHint("请确认输入密码");
        }

        view.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
                JungRequestParam ajaxParams = new JungRequestParam();
                // Both fields are sent as typed, with no empty or match check here.
                ajaxParams.addQueryStringParameter("oldPassword", edtpwd1.getText().toString());
                ajaxParams.addQueryStringParameter("newPassword", edtpwd2.getText().toString());

                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_SETPWD, ajaxParams, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        JungResponser responser = new JungResponser(responseInfo.result.toString());
                        // The toast comes before the success check, so the server message shows
                        // whether or not the change succeeded.
                        responser.parse(responser.getRootData());
                        ProgressUtils.dismiss();
                        ToastHelper.makeText(getActivity(), responser.getMessage() + "", Toast.LENGTH_SHORT);
                        if (responser.isSuccess()) {
                            // LoginActivity is started before finish, so it is what the user sees
                            // once this activity closes.
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                        // On failure the progress dialog is closed and the network message is shown.
                        ProgressUtils.dismiss();
                        ToastHelper.makeText(getActivity(), s + "", Toast.LENGTH_SHORT);
                    }
                });

            }
        });
    }

    /**
     * Assigned in onViewCreated and read by the click handler when the button is pressed.
     */
    protected EditText edtpwd1, edtpwd2;
}
