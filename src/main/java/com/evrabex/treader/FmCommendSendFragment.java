/*
 * Lets the user write a comment, shows how many of 60 characters remain in the title while typing,
 * and posts the text with the 发布 button. send posts cid, the text and module "novel" to the
 * comment endpoint, and on a successful response pops this fragment off the back stack. setCid has
 * to run before send for the request to carry the target id.
 */
package com.evrabex.treader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

public class FmCommendSendFragment extends BaseFragment {


    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_commendsend_fragment;
    }

    /**
     * Sent as the cid parameter; it stays null until setCid is called.
     */
    private String cid;
    private EditText editText;
    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setTitle("评论");
        editText= (EditText) view.findViewById(R.id.editTextCommend);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // remaining characters out of 60
                getTitleBar().setTitle("评论(" + (60 - s.length()) + ")");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getTitleBar().setRight("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                send();
            }
        });
    }

    /**
     * Posts the text exactly as typed. Only onSuccess is overridden here, and it closes the screen
     * only when the parsed response reports success.
     */
    private void send(){

        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("cid", cid);
        jungRequestParam.addQueryStringParameter("content", editText.getText().toString());
        // The module is fixed to "novel" here, whatever the surrounding screen shows.
        jungRequestParam.addQueryStringParameter("module", "novel");
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_COMMEND_COMMENT, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                jungResponser.parse(jungResponser.getRootData());
                if (jungResponser.isSuccess() && isAdded()) {
                    // Popping closes this screen only if it was added to the back stack. A screen
                    // already left has no manager, and nothing to close.
                    getFragmentManager().popBackStack();
                }

            }
        });
    }
}
