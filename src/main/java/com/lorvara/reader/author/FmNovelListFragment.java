/*
 * Loads the author's novel list from the author-list endpoint and shows each novel's name,
 * description, update text and cover. A tap on a row opens the novel's detail page, and a tap on a
 * cover opens the author's home page, using the author id stored on that cover. onViewCreated
 * shows a progress dialog and sends the first request. refresh sends the request again without
 * showing a dialog. Each successful response replaces mData whole, and the adapter redraws from
 * it.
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
public class FmNovelListFragment extends BaseFragment{
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Starts as an AuthorList built from an empty string. requestData swaps in each successful
     * response, and both adapter methods read mData.mData.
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
                fmNovelDetailFragment.setBookItem(mData.mData.get(position));
                // The callback only redraws the current rows. It does not request the list again;
                // refresh does that.
                fmNovelDetailFragment.setFragmentCallback(new OnFragmentCallback() {
                    @Override
                    public void onCallBack(Object object) {
                        //刷新数据
                        myAdapter.notifyDataSetChanged();
                    }
                });
                Router.getInstance().startPage(fmNovelDetailFragment);
            }
        });

        // The dialog is opened here rather than in requestData, so only the first load shows it.
        // Both callbacks still call dismiss, including for requests started by refresh.
        ProgressUtils.showProgress(getChildFragmentManager(),getResources().getString(R.string.app_progrsss_value));

        requestData();
    }


    //刷新
    public void refresh() {
        requestData();
    }

    /**
     * 请求数据
     * */
    private void requestData() {
        JungRequestParam param = new JungRequestParam();
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_AUTHOR_LIST, param, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                AuthorList authorList = new AuthorList(responseInfo.result.toString());
                authorList.parse(authorList.getRootData());

                // Only a successful response replaces mData; a failed or unsuccessful one keeps
                // the rows already shown.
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
     * Rows are read from mData.mData by position; getItem and getItemId return placeholders.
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
            TextView textViewTime = (TextView) view.findViewById(R.id.textViewTime);

            BookItem bookItem = mData.mData.get(i);
            textViewName.setText(bookItem.novel_name);
            textViewDesc.setText(bookItem.novel_desc);

            // Unlike the header image elsewhere, no placeholder is set, so the cover stays empty
            // until the load finishes.
            Glide.with(getContext()).load(bookItem.novel_cover).into(imageViewHead);
            // novel_update is shown as the text the server sent, with no date formatting.
            textViewTime.setText(bookItem.novel_update);

            // The author id travels on a keyed view tag (Glide owns the plain tag) to the shared
            // listener. It must be non-null, because the listener calls toString on it.
            imageViewHead.setTag(R.id.imageViewHead, bookItem.author_id);
            imageViewHead.setOnClickListener(onClickListener);
            return view;
        }

        /**
         * A single listener shared by every cover. It learns which author was tapped only from the
         * keyed tag that getView set on that cover.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入作者首页
                String author_id = view.getTag(R.id.imageViewHead).toString();
                // The author id string is passed as the uid of the author's home page.
                FmAuthorHomeFragment fmAuthorHomeFragment = new FmAuthorHomeFragment();
                fmAuthorHomeFragment.setUid(author_id);
                Router.getInstance().startPage(fmAuthorHomeFragment);
            }
        };
    }
}
