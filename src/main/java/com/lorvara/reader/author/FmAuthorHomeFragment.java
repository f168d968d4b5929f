/*
 * Shows one author's home page: a header with avatar, pen name, signing status, fan count, total
 * words and introduction, above a list of that author's novels, plus a follow button.
 * onViewCreated picks the author id, and initHeadView builds the header and starts requestData,
 * whose callback replaces mData, fills the header through bindData and refreshes MyAdapter.
 * MyAdapter reads the outer mData on every call, so swapping mData is enough for the list to show
 * the new novels.
 */
package com.lorvara.reader.author;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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

public class FmAuthorHomeFragment extends BaseFragment {
    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_authorhome_fragment;
    }

    private ImageView imageViewHead;
    private TextView textViewName;
    private TextView textViewSign;
    private TextView textViewfansCount;
    private TextView textViewAllTWSum;
    private TextView textViewDesc;
    /**
     * Created once and reads the outer mData field on each call, so it follows whichever responder
     * mData currently points at.
     */
    private MyAdapter myAdapter = new MyAdapter();
    private String uid;
    private AuthorHomeResponser mData = new AuthorHomeResponser("");

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A uid argument in the fragment's Bundle takes precedence over one set earlier through
        // setUid; without it, the setUid value is used, which may be null.
        if (getArguments() != null && getArguments().getString("uid") != null) {
            uid = getArguments().getString("uid");
        }
        initHeadView(view);
    }


    private void initHeadView(View v) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_authorhome_header, null);
        ListView listView = (ListView) v.findViewById(R.id.listView);
        // The header is added before setAdapter, which older ListView versions require; with a
        // header present, adapter positions start at 0 for the first novel, not for the header.
        listView.addHeaderView(view);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // These views belong to the header layout, so they are looked up on the inflated header
        // rather than on v.
        imageViewHead = (ImageView) view.findViewById(R.id.imageviewHead);
        textViewName = (TextView) view.findViewById(R.id.textViewName);
        textViewSign = (TextView) view.findViewById(R.id.textViewSign);
        textViewfansCount = (TextView) view.findViewById(R.id.textViewfansCount);
        textViewAllTWSum = (TextView) view.findViewById(R.id.textViewAllTWSum);
        textViewDesc = (TextView) view.findViewById(R.id.textViewdesc);

        //设置数据；
        requestData(uid);

        hideTitleBar();
        view.findViewById(R.id.imageViewBackClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.buttonCollAuthor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAuthorColl();

            }
        });


    }

    //关注作者；
    private void doAuthorColl() {
        // Sends a follow request for the author held in mData: cid is its author_id, with type
        // concern and status 1. The follow therefore targets whichever author the last requestData
        // response described, and the fragment's own state is not changed.
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam param = new JungRequestParam();
        param.addQueryStringParameter("cid", "" + mData.authorInfo.author_id);
        param.addQueryStringParameter("type", "concern");
        param.addQueryStringParameter("status", "1");
        JuntHttpUtils.sendGetRequest(JuntHttpUtils.URL_USER_COLL, param, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                // The result is wrapped in a plain JungResponser only to read its message, which
                // is shown whether or not the follow succeeded.
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                ToastHelper.makeText(getActivity(), "" + jungResponser.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Loads the author page for the given id, sent as aid, and shows a progress dialog until
     * either callback dismisses it.
     */
    private void requestData(String uid) {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("aid", uid);
        JuntHttpUtils.sendGetRequest(JuntHttpUtils.URL_AUTHOR_USERINFO, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);

                // mData is replaced before the success check, and notifyDataSetChanged runs in
                // both branches, so the list redraws from the new responder even when the server
                // reports failure and only its message is shown.
                mData = new AuthorHomeResponser(responseInfo.result.toString());
                if (mData.isSuccess()) {
                    mData.parse(mData.getContentData());
                    bindData(mData);
                } else {
                    ToastHelper.makeText(getActivity(), "" + mData.getMessage(), Toast.LENGTH_SHORT);
                }
                myAdapter.notifyDataSetChanged();
                ProgressUtils.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // A transport failure dismisses the progress dialog without a message and keeps
                // the previous mData and header.
                ProgressUtils.dismiss();
            }
        });
    }

    /**
     * Fills the header from a parsed response: sign_id 1 shows the signed-author label and any
     * other value shows the unsigned one. allTWSum gets a ten-thousand-characters suffix, so 12.5
     * becomes 12.5万字, and an absent value shows the suffix alone.
     */
    private void bindData(AuthorHomeResponser authorHomeResponser) {
        textViewName.setText(authorHomeResponser.authorInfo.author_nickname);
        textViewDesc.setText(authorHomeResponser.authorInfo.author_info);
        Glide.with(getContext()).load(authorHomeResponser.authorInfo.user_head).placeholder(R.drawable.icon_userhead).into(imageViewHead);

        textViewSign.setText(authorHomeResponser.authorInfo.sign_id == 1 ? "签约作家" : "非签约作家");
        textViewfansCount.setText(authorHomeResponser.fansCount);
        textViewAllTWSum.setText(authorHomeResponser.allTWSum + "万字");


    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.novelList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused through convertView, but each child view is
                // looked up again on every call.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_authorhome_layout, null);


            }
            TextView textViewName = (TextView) convertView.findViewById(R.id.textViewNovelName);
            TextView textViewDesc = (TextView) convertView.findViewById(R.id.textViewDesc);
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            TextView textViewTwNumber = (TextView) convertView.findViewById(R.id.textViewTNumber);
            TextView textViewType = (TextView) convertView.findViewById(R.id.textViewType);

            BookItem bookItem = mData.novelList.get(position);
            textViewName.setText(bookItem.novel_name);
            textViewDesc.setText(bookItem.novel_info);
            textViewDate.setText(bookItem.novel_update);
            // Concatenating with an empty string turns the word count into text whatever its type,
            // so setText never takes it as a resource id.
            textViewTwNumber.setText("" + bookItem.novel_wordnumber);

            textViewType.setText(bookItem.type_name);


            return convertView;
        }
    }
}
