/*
 * Shows a screen with two tabs: account-and-password sign-in and phone sign-up by verification
 * code. Each button either opens another page through Router or sends a request through
 * JuntHttpUtils. Sign-in takes two requests in order: getToken fetches an app token and stores it
 * in preferences, and only then does doLogin post the name and password. processOnLoginSuccess
 * then parses the reply, saves the user's profile fields to JungSharePreference and opens
 * MainActivity. The phone tab first asks the server to send a code, then posts the phone and code
 * for checking, and opens MainActivity if the check succeeds.
 */
package com.lorvara.reader.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.Utils.Utils;
import com.lorvara.reader.login.responser.UserLoginResponser;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

public class LoginFragment extends BaseFragment {
    private EditText editTextUserName;
    private EditText editTextPassword;
    private View loginLine;
    private View registLine;
    private LinearLayout linearLayoutLogin, linearLayoutRegist;
    private TextView loginName, registName;
    /**
     * Bodies of the two tabs; the tab header listeners in onCreateView show one of them and hide
     * the other.
     */
    private View includeLogin;
    private View includeReg;
    private EditText editTextPhone;
    private EditText editTextCode;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public LoginFragment() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_login_fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view returned by the base class must contain every id looked up below, or the casts
        // and listener calls on null fail.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        hideTitleBar();

        editTextPhone = (EditText) view.findViewById(R.id.editTextPhone);
        editTextCode = (EditText) view.findViewById(R.id.editTextCode);


        // 关闭
        view.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() takes the login activity off the back stack, so pressing back in
                // MainActivity does not come back here.
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        });

        // 登录
        view.findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-in begins with the token request; doLogin runs only from its success
                // callback.
                getToken();
            }
        });
        // 协议按钮，打开注册页
        final TextView textViewAgreement = (TextView) view.findViewById(R.id.buttonagreement);
        textViewAgreement.setOnClickListener(new View.OnClickListener() {
            boolean isChecked = false;

            @Override
            public void onClick(View view) {

                // Opens the same RegisterFragment page as the buttonRegister listener at the end
                // of onCreateView.
                RegisterFragment fragment = new RegisterFragment();
                Router.getInstance().startPage(fragment);
            }
        });
        // 下一步
        view.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The progress dialog opened here is dismissed in both callbacks, whatever the
                // outcome.
                ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
                JungRequestParam jungRequestParam = new JungRequestParam();
                // The type and module match the code request made by buttonReqCode, so the check
                // pairs with a code issued for registration.
                jungRequestParam.addQueryStringParameter("type", "mobile");
                jungRequestParam.addQueryStringParameter("module", "register");
                jungRequestParam.addQueryStringParameter("account", editTextPhone.getText().toString());
                jungRequestParam.addQueryStringParameter("code", editTextCode.getText().toString());
                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_SYSTEM_CHECKIDENTIFYCODE, jungRequestParam, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                        // The reply must be parsed from its root data before isSuccess and
                        // getMessage are read.
                        jungResponser.parse(jungResponser.getRootData());
                        if (jungResponser.isSuccess()) {
                            ProgressUtils.dismiss();
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        } else {
                            ProgressUtils.dismiss();
                            // Concatenating "" turns a null message into the text "null" instead
                            // of passing null to the toast.
                            ToastHelper.makeText(getActivity(), jungResponser.getMessage() + "", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                        ProgressUtils.dismiss();
                        // s is the failure text from the HTTP layer; a null becomes the text
                        // "null".
                        ToastHelper.makeText(getActivity(), s + "", Toast.LENGTH_SHORT);
                    }
                });


            }
        });

        // 请求验证码
        view.findViewById(R.id.buttonReqCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JungRequestParam jungRequestParam = new JungRequestParam();
                jungRequestParam.addQueryStringParameter("type", "mobile");
                jungRequestParam.addQueryStringParameter("module", "register");
                // The phone is sent exactly as typed, with no local format check.
                jungRequestParam.addQueryStringParameter("account", editTextPhone.getText().toString());
                ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_SYSTEM_GETIDENTIFYCODE, jungRequestParam, new JungRequestCallBack() {

                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                        jungResponser.parse(jungResponser.getRootData());
                        ProgressUtils.dismiss();
                        // The server's message is shown whether the request succeeded or not, so a
                        // rejected number is reported here too.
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
        });

        // 找回密码
        view.findViewById(R.id.buttonFindPasword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the password recovery page.
                LoginFindPassword loginFindPassword = new LoginFindPassword();
                Router.getInstance().startPage(loginFindPassword);
            }
        });

        editTextUserName = (EditText) view.findViewById(R.id.edittextUserName);
        editTextPassword = (EditText) view.findViewById(R.id.edittextPasssword);
        // Prefill from stored values: the password is filled only when a username is also stored.
        // processOnLoginSuccess writes an empty password, so after any successful login only the
        // name comes back.
        String userName = JungSharePreference.getInstance().get("user_login_username", "");
        String userPwd = JungSharePreference.getInstance().get("user_login_password", "");
        if (!TextUtils.isEmpty(userName)) {
            editTextUserName.setText(userName);
            if (!TextUtils.isEmpty(userPwd)) {
                editTextPassword.setText(userPwd);
            }
        }
        loginLine = view.findViewById(R.id.loginLine);
        registLine = view.findViewById(R.id.registLine);
        linearLayoutLogin = (LinearLayout) view.findViewById(R.id.linearLayoutLogin);
        linearLayoutRegist = (LinearLayout) view.findViewById(R.id.linearLayoutRegist);
        loginName = (TextView) view.findViewById(R.id.loginName);
        registName = (TextView) view.findViewById(R.id.registName);

        includeLogin = view.findViewById(R.id.includeLogin);
        includeReg = view.findViewById(R.id.includeReg);

        // Login tab: shows its body, gives its header a green underline and green text, and sets
        // the other header to a transparent underline and gray text.
        linearLayoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                includeLogin.setVisibility(View.VISIBLE);
                includeReg.setVisibility(View.GONE);
                loginLine.setBackgroundResource(R.color.colorMainGreen);
                registLine.setBackgroundResource(R.color.colorTrans);
                loginName.setTextColor(getResources().getColor(R.color.colorMainGreen));
                registName.setTextColor(getResources().getColor(R.color.colorBlackGray));
            }
        });
        // Register tab: the mirror image of the login tab listener above.
        linearLayoutRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                includeLogin.setVisibility(View.GONE);
                includeReg.setVisibility(View.VISIBLE);
                loginLine.setBackgroundResource(R.color.colorTrans);
                registLine.setBackgroundResource(R.color.colorMainGreen);
                loginName.setTextColor(getResources().getColor(R.color.colorBlackGray));
                registName.setTextColor(getResources().getColor(R.color.colorMainGreen));
            }
        });
        view.findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterFragment fragment = new RegisterFragment();
                Router.getInstance().startPage(fragment);
            }
        });
        return view;
    }

    /**
     * First step of sign-in. On success it saves the token and calls doLogin while the progress
     * dialog is still showing. On rejection or network failure it dismisses the dialog and toasts
     * the message, and doLogin is never reached.
     */
    private void getToken() {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        Utils.getToken(new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                String result = (String) responseInfo.result;
                // Unlike the other handlers in this class, this one reads the reply without
                // calling parse first.
                JungResponser responser = new JungResponser(result);
                if (responser.isSuccess()) {
                    // If the reply has no appToken, an empty string is stored and doLogin still
                    // runs.
                    String token = responser.get("appToken", "");
                    JungSharePreference.getInstance().put("appToken", token);
                    doLogin();
                } else {
                    ProgressUtils.dismiss();
                    ToastHelper.makeText(getActivity(), responser.getMessage() + "", Toast.LENGTH_SHORT);
                }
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
     * Posts the typed name and password with loginType "Password". It adds nothing to the dialog
     * from getToken: it dismisses that dialog itself once the reply arrives.
     */
    private void doLogin() {
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("loginName", editTextUserName.getText().toString());
        jungRequestParam.addQueryStringParameter("password", editTextPassword.getText().toString());
        jungRequestParam.addQueryStringParameter("loginType", "Password");
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_LOGIN, jungRequestParam, new JungRequestCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                // A null context means the fragment has been detached before the reply came.
                // Toasts and startActivity need a context, so the reply is dropped.
                if (getContext() != null) {
                    ProgressUtils.dismiss();
                    processOnLoginSuccess(responseInfo.result.toString());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // The failure text is toasted before the shared progress dialog is closed.
                ToastHelper.makeText(getActivity(), s + "", Toast.LENGTH_SHORT);
                ProgressUtils.dismiss();
            }
        });
    }

    /**
     * Turns the login reply into stored user data. The content section is parsed first so that
     * isSuccess, getMessage and the profile fields are filled.
     */
    private void processOnLoginSuccess(String result) {
        final UserLoginResponser userLoginResponser = new UserLoginResponser(result);
        userLoginResponser.parse(userLoginResponser.getContentData());
        if (userLoginResponser.isSuccess()) {
            ToastHelper.makeText(getContext(), userLoginResponser.getMessage(), Toast.LENGTH_SHORT);
            // 保存用户信息
            JungSharePreference.getInstance().put("user_login_username", editTextUserName.getText().toString());
            // The whole reply is kept as text under user_login_data, next to the single fields
            // stored after it.
            JungSharePreference.getInstance().put("user_login_data", userLoginResponser.getRootData().toString());
            JungSharePreference.getInstance().put("user_login_nickname", userLoginResponser.nickName);
            JungSharePreference.getInstance().put("user_login_headimage", userLoginResponser.profileImage);
            JungSharePreference.getInstance().put("user_login_sign", userLoginResponser.signature);
            JungSharePreference.getInstance().put("user_login_gender", userLoginResponser.gender);
            JungSharePreference.getInstance().put("login_level", userLoginResponser.level);
            JungSharePreference.getInstance().put("user_login_gold", userLoginResponser.gold);
            // The password is not kept; this clears one that an earlier login stored
            JungSharePreference.getInstance().put("user_login_password", "");
            // As with the close button, MainActivity replaces this activity instead of sitting on
            // top of it.
            startActivity(new Intent(getContext(), MainActivity.class));
            getActivity().finish();
        } else {
            ToastHelper.makeText(getContext(), userLoginResponser.getMessage() + "", Toast.LENGTH_SHORT);
        }

    }


}
