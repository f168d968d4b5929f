/*
 * Shows the signed-in user's reading history as a list, lets the user delete single entries or
 * clear all of them, and opens a book's detail page on tap. On view creation, a cached server
 * reply is shown first and then page 1 is fetched, which replaces the list and refreshes the
 * cache. Every list change goes through mData and then a notifyDataSetChanged call on the adapter,
 * which also hides the whole list when mData is empty. Deletions post to the history-delete
 * endpoint through delete, whose callback contract decides who dismisses the shared progress
 * dialog.
 */
package com.lorvara.reader.mainfragment.bookrack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.lorvara.reader.FmcoverFragment;
import com.lorvara.reader.JungSharePreference;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.bookrack.BookList;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class FmBookrackHistoryFragment extends BaseFragment {


    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fm_product_fragment;
    }

    /**
     * Serves both as the list endpoint and, with TYPE appended, as the preference key under which
     * the last successful reply is cached.
     */
    private final String URL_LIST = JuntHttpUtils.URL_COLL_HISTORY;
    private ListView listView;
    /**
     * Sent as the list type, appended to the cache key and handed to delete for every removal.
     */
    private final String TYPE = "concern";

    /**
     * Backs the adapter. loadCache swaps in a new list, requestCollList clears or extends it, and
     * the delete handlers remove rows from it.
     */
    private List<BookItem> mData = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.listviewProduct);
        TextView textViewClear = new TextView(getContext());
        // Converts 40dp to pixels with the screen density, so the footer is 80px tall at density
        // 2.0.
        textViewClear.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (40 * getResources().getDisplayMetrics().density)));
        textViewClear.setText("一键清除");
        textViewClear.setGravity(Gravity.CENTER);
        textViewClear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textViewClear.setTextColor(getResources().getColor(R.color.dark_gray));
        textViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog cannot be cancelled, so the user cannot interact until the
                // sequential clear-all chain ends and dismisses it.
                ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
                ProgressUtils.setCancelable(false);
                deleteAll();
            }
        });
        // The footer is added before setAdapter, which older platform versions require. It sits
        // after every data row, so row positions match mData indexes.
        listView.addFooterView(textViewClear);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes mData directly because the footer comes after all data
                // rows.
                BookItem item = mData.get(i);
                // A book with a word count of zero only shows a toast and does not open its detail
                // page.
                if (item.novel_wordnumber == 0) {
                    ToastHelper.makeText(getContext(), getString(R.string.app_keyworkempty), Toast.LENGTH_SHORT);
                } else {
                    //打开书籍详情页
                    BookInfo bookInfo = new BookInfo("");
                    // The detail page receives nothing but the novel_id taken from the tapped row.
                    bookInfo.bookItem.novel_id = item.novel_id;


                    FmcoverFragment fmcoverFragment = new FmcoverFragment();
                    fmcoverFragment.setBookItem(bookInfo);
                    Router.getInstance().startPage(fmcoverFragment);
                }


            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Captured as final so the later server reply can find the same entry by hid, even
                // if the list has changed in the meantime.
                final BookItem item = mData.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressUtils.showProgress(getChildFragmentManager(), getString(R.string.app_progrsss_value));
                        // The row is the one pressed, captured at long-press time, and is removed
                        // once the server confirms, wherever the list has moved it since.
                        delete(item.hid, item.novel_id, FmBookrackHistoryFragment.this.TYPE, new JungRequestCallBack() {
                            @Override
                            public void onSuccess(ResponseInfo responseInfo) {
                                super.onSuccess(responseInfo);
                                ProgressUtils.dismiss();
                                JungResponser responser = new JungResponser(responseInfo.result.toString());
                                // Only the first row whose hid matches is removed. If a refresh
                                // already dropped it, nothing is removed and the adapter is still
                                // notified.
                                if (responser.isSuccess()) {
                                    for (int i = 0; i < mData.size(); i++) {
                                        if (mData.get(i).hid.equals(item.hid)) {
                                            mData.remove(i);
                                            break;
                                        }
                                    }
                                    myAdapter.notifyDataSetChanged();
                                } else {
                                    ToastHelper.makeText(getContext(), responser.getMessage() + "", Toast.LENGTH_SHORT);
                                }

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                super.onFailure(e, s);
                                // A transport failure leaves the row in place and shows the
                                // library's error text.
                                ProgressUtils.dismiss();
                                ToastHelper.makeText(getContext(), s + "", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        this.hideTitleBar();
        // Without a login, no cache is read and no request is sent, so the list stays empty and
        // hidden.
        if (JungSharePreference.getInstance().hasLogin()) {
            // The cache is shown immediately, and the page-1 request then replaces it once the
            // server answers.
            loadCache();
            requestCollList(TYPE, 1);
        } else {
            ToastHelper.makeText(getContext(), getString(R.string.login_error), Toast.LENGTH_SHORT);
        }


    }

    /**
     * Deletes entries one request at a time, always taking the head of mData and recursing only
     * after the server confirms. For three entries, three requests run in turn, and the fourth
     * call finds the list empty and dismisses the progress dialog.
     */
    private void deleteAll() {
        if (mData.size() > 0) {
            delete(mData.get(0).hid, mData.get(0).novel_id, FmBookrackHistoryFragment.this.TYPE, new JungRequestCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    super.onSuccess(responseInfo);
                    JungResponser responser = new JungResponser(responseInfo.result.toString());
                    if (responser.isSuccess()) {
                        // The head is removed only after the server accepts it, so the next
                        // recursive call targets the following entry.
                        mData.remove(0);
                        deleteAll();
                    } else {
                        // A rejected delete ends the chain and leaves that entry and all later
                        // ones in the list.
                        ProgressUtils.dismiss();
                        ToastHelper.makeText(getContext(), responser.getMessage() + "", Toast.LENGTH_SHORT);
                    }
                    // Runs after every reply, so rows disappear one by one as the chain
                    // progresses.
                    myAdapter.notifyDataSetChanged();

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e, s);
                    ProgressUtils.dismiss();
                    ToastHelper.makeText(getContext(), s, Toast.LENGTH_SHORT);
                }
            });
        } else {
            // This is the chain's only normal exit, and it is also reached when clear-all is
            // pressed on an empty list.
            ProgressUtils.dismiss();
        }
    }

    /**
     * Posts hid and cid (filled from novel_id) with status 0 to the history-delete endpoint. The
     * callback may be null; when given, it must dismiss the progress dialog.
     */
    private void delete(String hid, String cid, String type, final JungRequestCallBack jungRequestCallBack) {

        JungRequestParam param = new JungRequestParam();
        param.addQueryStringParameter("hid", hid);
        param.addQueryStringParameter("cid", cid);
        param.addQueryStringParameter("status", 0 + "");
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_HISTORY_DEL, param, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);

                // Without a caller's callback this dismisses the progress on every success reply,
                // whatever its status; a caller's callback dismisses it itself (clear-all only at
                // the end of its chain).
                if (jungRequestCallBack == null) {
                    ProgressUtils.dismiss();
                }
                JungResponser responser = new JungResponser(responseInfo.result.toString());
                if (responser.isSuccess()) {
                }
                if (jungRequestCallBack != null) {
                    jungRequestCallBack.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // This wrapper never dismisses the progress dialog on failure. A caller's failure
                // callback must do that.
                super.onFailure(e, s);

                if (jungRequestCallBack != null) {
                    jungRequestCallBack.onFailure(e, s);
                }
            }
        });

    }

    //加载缓存
    private void loadCache() {
        // Reads the reply that requestCollList stored under the same key. When nothing is stored,
        // the default is an empty string.
        String content = JungSharePreference.getInstance().get(URL_LIST + this.TYPE, "");
        BookList list = new BookList(content);
        // The list is replaced only when the cached payload parses as a success reply. Otherwise
        // the current contents stay.
        if (list.isSuccess()) {
            list.parse(list.getContentData());
            // This assigns a new list object rather than copying into the existing one, so later
            // code works on the parsed list.
            mData = list.bookItemList;
            myAdapter.notifyDataSetChanged();

        }
    }

    private MyAdapter myAdapter = new MyAdapter();

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Besides counting rows, this toggles the ListView's visibility, so an empty history
            // also hides the clear-all footer.
            int count = mData.size();
            if (count == 0) {
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            // Locks the same list object that requestCollList locks while rewriting it.
            synchronized (mData) {
                return mData.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the row position.
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            // Recycled row views are reused, and every field is reset below, so stale values from
            // a previous row never show.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_booktrackhistory, null);
            }

            ImageView novel_conver = ((ImageView) view.findViewById(R.id.novel_conver));
            TextView textViewNovelName = ((TextView) view.findViewById(R.id.textViewNovelName));
            TextView textViewNovelInvo = ((TextView) view.findViewById(R.id.textViewNovelInvo));

            TextView textViewAuthorNickName = ((TextView) view.findViewById(R.id.textViewAuthorNickName));
            TextView textViewNovelType = ((TextView) view.findViewById(R.id.textViewNovelType));
            TextView textViewNovelStatus = ((TextView) view.findViewById(R.id.textViewNovelStatus));
            TextView textViewNovelKeyNumber = ((TextView) view.findViewById(R.id.textViewNovelKeyNumber));

            BookItem item = mData.get(i);
            textViewNovelName.setText(item.novel_name);
            textViewNovelInvo.setText(item.novel_info);
            textViewAuthorNickName.setText("作者:" + item.novel_author);
            textViewNovelType.setText(item.type_name);
            // The server's KTnumber is shown followed by the unit 万字.
            textViewNovelKeyNumber.setText(item.novel_KTnumber + "万字");
            textViewNovelStatus.setText(item.novel_process_text);
            // Glide shows the default icon until the cover has loaded.
            Glide.with(getContext()).load(item.novel_cover).placeholder(R.drawable.icon_default).into(novel_conver);


            return view;
        }
    }

    /**
     * Loads one page of history. Page 1 replaces the list, and any other page appends to it.
     */
    private void requestCollList(String type, final int page) {

        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("type", type);
        jungRequestParam.addQueryStringParameter("page", "" + page);
        // Asks for Integer.MAX_VALUE rows, so in practice page 1 returns the whole history in one
        // reply.
        jungRequestParam.addQueryStringParameter("list_rows", Integer.MAX_VALUE + "");

        JuntHttpUtils.sendPostRequest(URL_LIST, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                // The reply is dropped if the fragment no longer has a context, for example after
                // it was detached.
                if (FmBookrackHistoryFragment.this.getContext()==null)
                    return;
                BookList bookList = new BookList(responseInfo.result.toString());
                synchronized (mData) {
                    if (bookList.isSuccess()) {

                        bookList.parse(bookList.getContentData());
                        if (page == 1) {
                            mData.clear();
                        }
                        mData.addAll(bookList.bookItemList);
                        myAdapter.notifyDataSetChanged();
                        // Only a success reply is written to the cache, so loadCache never reads a
                        // rejected reply.
                        JungSharePreference.getInstance().put(URL_LIST + type, responseInfo.result.toString());
                    } else {
                        ToastHelper.makeText(getContext(), bookList.getMessage() + "", Toast.LENGTH_LONG);
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failures are silent here: the cached or previous list stays on screen.
                super.onFailure(e, s);

            }
        });

    }
}
