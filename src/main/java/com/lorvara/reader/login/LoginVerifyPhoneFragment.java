/*
 * Verifies an account during password recovery. The screen shows the phone number or email given
 * through setPhone, lets the user request a verification code for it, and hands the account and
 * the typed code on to FindPaswordFragment. Utils.isEmail on that account picks the title, the
 * label text and the type sent with the code request. The next button checks only that a code was
 * typed and forwards it without a server call.
 */
package com.lorvara.reader.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.Utils.Utils;
import com.lorvara.reader.login.responser.FindPaswordFragment;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

public class LoginVerifyPhoneFragment extends BaseFragment {
    /**
     * Account to verify, either a phone number or an email address; set through setPhone.
     */
    private String phone;
    private TextView textViewAccountName;
    private EditText editTextCode;

    public LoginVerifyPhoneFragment() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_loginverify_fragment;
    }

    /**
     * Must be called before the view is created, because onCreateView reads phone for the label,
     * the title and the request type.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = super.onCreateView(inflater, container, savedInstanceState);

        textViewAccountName = (TextView) view.findViewById(R.id.textViewAccountName);
        editTextCode = (EditText) view.findViewById(R.id.editTextCode);

        final TextView textviewPhone = (TextView) view.findViewById(R.id.textviewPhone);
        textviewPhone.setText(phone);

        // The same isEmail test at 407 chooses "email" or "mobile" for the code request, so the
        // text on screen and the request agree.
        setTitle(Utils.isEmail(phone) ? "验证邮箱" : "验证手机号");
        textViewAccountName.setText(Utils.isEmail(phone) ? "您的邮箱为" : "您的手机号为");

        // 下一步
        view.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Comparing with "" without regard to case is just an emptiness test; a code made
                // only of spaces passes and is forwarded.
                if (editTextCode.getText().toString().equalsIgnoreCase("")) {
                    ToastHelper.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT);
                } else {
                    FindPaswordFragment changePasswordFragment = new FindPaswordFragment();
                    changePasswordFragment.setFindPwd(true);
                    // The account and code go to the next page, which needs them when it submits
                    // the new password.
                    changePasswordFragment.setData(phone, editTextCode.getText().toString());
                    Router.getInstance().startPage(changePasswordFragment);
                }

            }
        });

        view.findViewById(R.id.buttonReqCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCode();
            }
        });
        return view;
    }

    /**
     * Asks the server to send a recovery code (module findpsw) to the phone or email. The server's
     * message is toasted on success and on rejection alike, and the network failure text
     * otherwise.
     */
    private void requestCode() {

        ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("type", Utils.isEmail(phone) ? "email" : "mobile");
        jungRequestParam.addQueryStringParameter("module", "findpsw");
        jungRequestParam.addQueryStringParameter("account", phone);

        // Shows the progress dialog once more just before the request; both callbacks dismiss it.
        ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_SYSTEM_GETIDENTIFYCODE, jungRequestParam, new JungRequestCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                jungResponser.parse(jungResponser.getRootData());
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), jungResponser.getMessage() + "", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), s + "", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Checks the typed code on the server with module getpsw and type mobile. It opens
     * FindPaswordFragment only if the server accepts the code, and otherwise toasts the server's
     * message. Its progress dialog goes through the child fragment manager, not getFragmentManager
     * as in requestCode.
     */
    private void checkCode() {
        ProgressUtils.showProgress(getChildFragmentManager(), getResources().getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("type", "mobile");
        jungRequestParam.addQueryStringParameter("module", "getpsw");
        jungRequestParam.addQueryStringParameter("account", phone);
        jungRequestParam.addQueryStringParameter("code", editTextCode.getText().toString());
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_SYSTEM_CHECKIDENTIFYCODE, jungRequestParam, new JungRequestCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                jungResponser.parse(jungResponser.getRootData());
                if (jungResponser.isSuccess()) {
                    FindPaswordFragment changePasswordFragment = new FindPaswordFragment();
                    changePasswordFragment.setFindPwd(true);
                    changePasswordFragment.setData(phone, editTextCode.getText().toString());
                    Router.getInstance().startPage(changePasswordFragment);
                } else {
                    ProgressUtils.dismiss();
                    ToastHelper.makeText(getActivity(), jungResponser.getMessage() + "", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // On network failure the dialog is closed and no message is shown.
                ProgressUtils.dismiss();

            }
        });
    }
}
