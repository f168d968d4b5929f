/*
 * Profile editor that shows the stored nickname, signature, gender and head image. On confirm it
 * posts them to the user-info endpoint, first uploading a new head image through the child
 * FmPhotoFragment when one was picked. Stored preferences feed initData and are rewritten in
 * setUserInfo once the server accepts the change, including the cached login JSON. setRegister
 * must be called before the view is created, because it decides whether the head image is
 * clickable and where the page goes after a successful save.
 */
package com.lorvara.reader.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.core.GlideRoundTransform;
import com.lorvara.reader.Application;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.MainActivity;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.view.FmPhotoFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class FmUserInfoFragment extends BaseFragment {
    /**
     * The two gender labels; the text of the selected one becomes the gender value that is sent
     * and stored.
     */
    TextView  textViewBoy, textViewGirl;
    /**
     * Starts empty and is set by setSex. initData calls setSex on every path, so by the time a
     * save is possible the field holds one label's text.
     */
    private String gender="";
    /**
     * Child fragment found by id in this layout; when its getPath file exists, an upload runs
     * before the profile is saved.
     */
    private FmPhotoFragment fmPhotoFragment;
    private EditText editTextNickName;
    private EditText editTextSignature;
    private ImageView imageViewHead;
    /**
     * Read in onCreateView and again after a successful save, so it must be set before the
     * fragment's view is built.
     */
    private boolean isRegister = false;

    public void setRegister(boolean register) {
        isRegister = register;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        fmPhotoFragment = (FmPhotoFragment) getChildFragmentManager().findFragmentById(R.id.fragmentPHoto);
        setTitle("个人信息");
        textViewBoy = (TextView) view.findViewById(R.id.textViewBoy);
        textViewGirl = (TextView) view.findViewById(R.id.textViewGirl);
        editTextNickName = (EditText) view.findViewById(R.id.editNickName);
        editTextSignature = (EditText) view.findViewById(R.id.editSignature);
        imageViewHead = (ImageView) view.findViewById(R.id.imageViewHead);
        // Head-image taps are allowed only outside registration, and isRegister is read just once
        // here, at view creation.
        imageViewHead.setClickable(!isRegister);
        textViewBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSex(true);
            }
        });
        textViewGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSex(false);
            }
        });
        view.findViewById(R.id.buttonExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final JungRequestParam jungRequestParam = new JungRequestParam();
                jungRequestParam.addQueryStringParameter("nickName",editTextNickName.getText().toString());
                jungRequestParam.addQueryStringParameter("signature",editTextSignature.getText().toString());
                jungRequestParam.addQueryStringParameter("gender",gender);
                // When a picked file exists, the upload runs first and the profile request waits
                // for its result. The dialog is made non-cancelable so it cannot be dismissed
                // mid-upload.
                if(fmPhotoFragment.getPath()!=null&&fmPhotoFragment.getPath().exists()){
                    ProgressUtils.showProgress(getFragmentManager(),"正在上传头像");
                    ProgressUtils.setCancelable(false);
                    fmPhotoFragment.uploadFile(new FmPhotoFragment.OnUploadFileListener() {
                        @Override
                        public void onUploadSuccess(String srcCommon, String src) {
                            // An empty src means the upload returned no usable address, so only
                            // the dialog is closed and no profile request is sent.
                            if(!TextUtils.isEmpty(src)) {
                                setUserInfo(jungRequestParam, src, srcCommon);
                                // srcCommon is stored right after setUserInfo starts the request,
                                // before the server replies; setUserInfo stores it again on
                                // success.
                                JungSharePreference.getInstance().put("user_login_headimage", srcCommon);
                            }else {
                                    ProgressUtils.dismiss();
                            }
                        }
                    });
                }else{
                    ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
                    // Without a new file, empty strings make setUserInfo reuse the stored head
                    // image.
                    setUserInfo(jungRequestParam, "","");
                }


            }
        });
        initData();
        return view;
    }

    /**
     * Sends the profile fields already in the param plus profileImage, then on success mirrors
     * them into preferences and leaves the page. For example, editing only the nickname sends
     * profileImage equal to the stored user_login_headimage, so the server keeps the same picture.
     */
    private void setUserInfo(final JungRequestParam jungRequestParam, String src, final String srcCommon) {
        // src is the just-uploaded image address; when it is empty, the stored head image path is
        // sent instead.
        final String imageSrc = TextUtils.isEmpty(src)?JungSharePreference.getInstance().get("user_login_headimage", ""):src;
        jungRequestParam.addQueryStringParameter("profileImage", imageSrc);
            JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_USER_SETINFO, jungRequestParam, new JungRequestCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    super.onSuccess(responseInfo);
                    ProgressUtils.dismiss();
                    JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                    jungResponser.parse(jungResponser.getRootData());
                    if (jungResponser.isSuccess()) {
                        String result = JungSharePreference.getInstance().get("user_login_data", "");
                        try {
                            // Rewrites the nested data object of the cached login JSON with the
                            // new fields, so later readers of user_login_data see the edited
                            // profile; a JSONException is only printed.
                            JSONObject root = new JSONObject(result);
                            JSONObject dataJson = root.optJSONObject("data");
                            dataJson.put("nickName",editTextNickName.getText());
                            dataJson.put("gender",gender);
                            dataJson.put("signature",editTextSignature.getText().toString());
                            dataJson.put("profileImage",imageSrc);
                            root.put("data",dataJson);
                            JungSharePreference.getInstance().put("user_login_data",root.toString());
                            // The separate per-field keys written next are the ones initData
                            // reads, so the form shows these values when it is reopened.
                            JungSharePreference.getInstance().put("user_login_sign",editTextSignature.getText().toString());
                            JungSharePreference.getInstance().put("user_login_nickname",editTextNickName.getText().toString());
                            JungSharePreference.getInstance().put("user_login_gender",gender);
                            // keep the stored head image when no new one was uploaded
                            if (!TextUtils.isEmpty(srcCommon)) {
                                JungSharePreference.getInstance().put("user_login_headimage", srcCommon);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // After registration, open the main screen and close this activity; from
                        // settings, just pop back. Once the user has left the page before the reply
                        // there is no activity, and the detached page does neither.
                        if(isRegister && getActivity() != null){
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }else {
                            if (getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }
                        }
                    }
                    // The server's message is toasted for both success and failure replies. It
                    // uses the application context, which does not depend on this fragment still
                    // being attached.
                    ToastHelper.makeText(Application.getContext(), "" + jungResponser.getMessage(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e, s);
                    // A network failure shows the error string from the HTTP layer and closes the
                    // dialog; nothing is stored.
                    ToastHelper.makeText(Application.getContext(), "" + s, Toast.LENGTH_SHORT);
                    ProgressUtils.dismiss();
                }
            });
    }

    /**
     * Fills the form from the per-field preference keys. Gender is matched against the literal
     * "男", and any other stored value, including none, selects the girl label. A relative head
     * image path gets JuntHttpUtils.DOMAIN prepended: a stored "/img/a.png" loads DOMAIN +
     * "/img/a.png", while full http or https addresses load as they are.
     */
    private void initData() {
        if ("男".equals(JungSharePreference.getInstance().get("user_login_gender", ""))) {
            setSex(true);
        } else  {
            setSex(false);
        }
        editTextNickName.setText(JungSharePreference.getInstance().get("user_login_nickname",""));
        editTextSignature.setText(JungSharePreference.getInstance().get("user_login_sign",""));
        String headUrl =  JungSharePreference.getInstance().get("user_login_headimage","");
        if(!TextUtils.isEmpty(headUrl)&&!headUrl.startsWith("http://")&&!headUrl.startsWith("https://")){
            headUrl = JuntHttpUtils.DOMAIN+headUrl;
        }
        // Glide draws the head image through GlideRoundTransform and shows icon_default until it
        // loads.
        Glide.with(getContext()).load(headUrl).transform(new GlideRoundTransform(getContext())).placeholder(R.drawable.icon_default).into(imageViewHead);
    }



    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_userinfo_fragment;
    }

    /**
     * Marks one label with the green circle and green text and clears the other to no background
     * and black text. It then copies the selected label's text into gender, so the stored value
     * depends on the label strings in the layout.
     */
    private void setSex(boolean isBoy) {

        if(isBoy) {
            textViewBoy.setBackgroundResource(R.drawable.btn_greencirecle_selected);
            textViewBoy.setTextColor(getResources().getColor(R.color.colorMainGreen));
            textViewGirl.setBackgroundResource(0);
            textViewGirl.setTextColor(getResources().getColor(R.color.colorBlack));
            gender = textViewBoy.getText().toString();
        }else {
            textViewBoy.setBackgroundResource(0);
            textViewBoy.setTextColor(getResources().getColor(R.color.colorBlack));
            textViewGirl.setBackgroundResource(R.drawable.btn_greencirecle_selected);
            textViewGirl.setTextColor(getResources().getColor(R.color.colorMainGreen));
            gender = textViewGirl.getText().toString();
        }
    }
}
