/*
 * Loads the system messages in a single request and opens a message's web page when it is tapped.
 * onViewCreated hides the title bar, attaches MyAdapter and calls request with page 1 and
 * Integer.MAX_VALUE rows, so one call asks for every row. A successful response replaces mData and
 * notifies the adapter. A row tap appends that message's fuid to DOMAIN_H5_MESSAGE_DETAIL and
 * starts WebActivity with it.
 */
package com.lorvara.reader.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.lorvara.core.GlideRoundTransform;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.WebActivity;
import com.lorvara.reader.message.model.NoticationSystemResponse;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表->系统
 */
public class FmNoticationSystemFragment extends BaseFragment {

    private MyAdapter myAdapter = new MyAdapter();
    /**
     * mData is a field and outlives the view. request replaces its rows with the page it gets.
     */
    private List<NoticationSystemResponse.MessageModel> mData = new ArrayList<>();
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideTitleBar();

        ListView listView = (ListView) view.findViewById(R.id.listviewNotication);
        listView.setAdapter(myAdapter);
        // position indexes mData directly, since no header views are added to this list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(),WebActivity.class);
                // The fuid is joined by plain concatenation, not String.format. A fuid of "7" is
                // added to the end of DOMAIN_H5_MESSAGE_DETAIL as it stands.
                intent.putExtra("url",JuntHttpUtils.DOMAIN_H5_MESSAGE_DETAIL+ mData.get(position).fuid);
                startActivity(intent);
            }
        });
        // Runs on every view creation. Results replace the rows in mData.
        request(page + "", list_row + "");

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fm_mymessage_notication_fragment;
    }

    /**
     * page is assigned only here, so every request asks for page 1. list_row is sent as
     * "2147483647", asking the server for every row in one response.
     */
    private int page = 1;
    private final int list_row = Integer.MAX_VALUE;

    /**
     * Sends module "system" with page and list_rows as strings to the message-list URL.
     */
    private void request(String page, String list_rows) {
        JungRequestParam param = new JungRequestParam();
        param.addQueryStringParameter("module", "system");
        param.addQueryStringParameter("page", page);
        param.addQueryStringParameter("list_rows", list_rows);

        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_MESSAGELIST, param, new JungRequestCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                NoticationSystemResponse messageListResponse = new NoticationSystemResponse(responseInfo.result.toString());
                // Parses before checking isSuccess, so the failure toast can show the parsed msg.
                // A null msg shows as "null".
                messageListResponse.parse(messageListResponse.getContentData());
                if (messageListResponse.isSuccess()) {
                    // Clearing before addAll keeps a repeated request from duplicating rows.
                    mData.clear();
                    mData.addAll(messageListResponse.messageModelList);
                    myAdapter.notifyDataSetChanged();
                } else {
                    ToastHelper.makeText(getActivity(), "" + messageListResponse.msg, Toast.LENGTH_LONG);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // On a network failure mData is left as it was, so rows from an earlier load stay
                // on screen.
                ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_LONG);
            }
        });

    }


    /**
     * One row per entry in mData. getItem and getItemId follow the position into that list.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when offered. Title, time, content and image are all set on
            // every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_fm_mymessage_notication, null);
            }
            ImageView imageViewHead = (ImageView) convertView.findViewById(R.id.imageViewHead);
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            TextView textViewModules = (TextView) convertView.findViewById(R.id.textViewModules);
            TextView textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);

            NoticationSystemResponse.MessageModel messageModel = mData.get(position);
            textViewTitle.setText(messageModel.nickname);
            textViewTime.setText(messageModel.msg_date);
            textViewModules.setText(messageModel.msg_content);
            // Loads the sender's head image rounded, showing icon_default until it arrives or when
            // loading fails.
            Glide.with(getContext()).load(messageModel.headImg).transform(new GlideRoundTransform(getContext())).placeholder(R.drawable.icon_default).into(imageViewHead);

            return convertView;
        }
    }

}
