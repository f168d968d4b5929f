/*
 * Loads the author's novel list with one POST to the author-list endpoint and shows each novel's
 * name, description and cover. A tap on a row opens the detail page for the BookItem at that
 * position. The list is requested once, from onViewCreated, and a progress dialog covers the
 * request. A response replaces the whole AuthorList held in mData, which the adapter reads for its
 * count and rows.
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

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;

/**
 * 我的小说
 * */
public class FmNovelList2Fragment extends BaseFragment{
    /**
     * Created with the fragment; it reads the outer mData field each time it is called, so
     * replacing mData needs only a notifyDataSetChanged.
     */
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Starts as an AuthorList built from an empty string and is replaced whole, never merged, each
     * time a response reports success.
     */
    private AuthorList mData = new AuthorList("");
    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_novellist_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideTitleBar();

        ListView listView = (ListView) view.findViewById(R.id.listViewNovelList);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FmNovelDetailFragment fmNovelDetailFragment = new FmNovelDetailFragment();
                // The row position indexes mData.mData directly, the same list getView draws from,
                // so a tap maps to the novel shown in that row.
                fmNovelDetailFragment.setBookItem(mData.mData.get(position));
                Router.getInstance().startPage(fmNovelDetailFragment);
            }
        });

        requestData();
    }

    /**
     * 请求数据
     * */
    private void requestData() {
        // The dialog opens on the parent fragment manager, and both callbacks dismiss it.
        ProgressUtils.showProgress(getFragmentManager(),getResources().getString(R.string.app_progrsss_value));
        JungRequestParam param = new JungRequestParam();
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_AUTHOR_LIST, param, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                AuthorList authorList = new AuthorList(responseInfo.result.toString());
                // The response is parsed before the success check. On failure the parsed object is
                // dropped and the list shown stays as it was.
                authorList.parse(authorList.getRootData());

                if(authorList.isSuccess()){
                    mData = authorList;
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
            }
        });
    }


    /**
     * Draws rows straight from mData.mData by position; getItem and getItemId return placeholders.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null){
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_authlist_layout,null);
            }
            TextView textViewName = (TextView)view.findViewById(R.id.textViewName);
            TextView textViewDesc = (TextView) view.findViewById(R.id.textViewDesc);
            ImageView imageViewHead = (ImageView) view.findViewById(R.id.imageViewHead);

            BookItem bookItem = mData.mData.get(i);
            textViewName.setText(bookItem.novel_name);
            textViewDesc.setText(bookItem.novel_desc);

            // The default icon shows while the cover loads.
            Glide.with(getContext()).load(bookItem.novel_cover).placeholder(R.drawable.icon_default).into(imageViewHead);

            return view;
        }
    }
}
