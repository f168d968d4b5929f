/*
 * Screen for asking the server to delete a novel, with a typed reason. setBookItem must be called
 * before the confirm button is tapped, because delete reads bookItem.novel_id. Tapping confirm
 * posts the novel id, the fixed module "novel" and the reason to the delete URL. The server
 * message is shown in a long toast either way, and the fragment pops only when the response
 * reports success.
 */
package com.lorvara.reader.author;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

public class FmNovelDeleteFragment extends BaseFragment {
    private BookItem bookItem;

    public void setBookItem(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_noveldelete_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("申请删除");
        // Declared final so the click listener below can read it.
        final EditText editDeleteContent = (EditText) view.findViewById(R.id.editDeleteContent);
        view.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reason is sent exactly as typed, empty text included; there is no check
                // before the request.
                delete(editDeleteContent.getText().toString());
            }
        });
    }

    private void delete(String reason) {
        // The progress dialog is dismissed in both callbacks, so it closes on success and on
        // failure.
        ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("id", bookItem.novel_id);
        jungRequestParam.addQueryStringParameter("module", "novel");
        jungRequestParam.addQueryStringParameter("reason", reason);
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_NOVEL_DELETE, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                ToastHelper.makeText(getActivity(), "" + jungResponser.getMessage(), Toast.LENGTH_LONG);
                if (jungResponser.isSuccess()) {
                    // On a failed response the screen stays open, so the user can edit the reason
                    // and try again.
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_LONG);
            }
        });
    }
}
