/*
 * Shows the signed-in user's collected books, opens a book's detail page on tap and removes a
 * collection entry after a long press. On view creation, the cached last reply is displayed and
 * then page 1 is fetched, replacing the list and rewriting the cache. The detail page gets a
 * callback that reloads page 1, so changes made there appear on return. mData is the single list
 * behind the adapter, and every change to it is followed by notifyDataSetChanged, which also hides
 * the list when it is empty.
 */
package com.lorvara.reader.mainfragment.bookrack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FmBookrackProductFragment extends BaseFragment {


    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fm_product_fragment;
    }

    /**
     * Used both as the request endpoint and, with TYPE appended, as the preference key for the
     * cached reply.
     */
    private final String URL_LIST = JuntHttpUtils.URL_COLL_LIST;
    private ListView listView;
    /**
     * Sent as the list type, used in the cache key and passed to delete.
     */
    private final String TYPE = "coll";

    private List<BookItem> mData = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listviewProduct);
        listView.setAdapter(myAdapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Kept final so the removal after the server reply matches by this entry's hid
                // rather than by a position that may have shifted.
                final BookItem item = mData.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressUtils.showProgress(getChildFragmentManager(), getString(R.string.app_progrsss_value));
                        // The entry captured at long-press time is both the one sent to the server
                        // and, wherever the list has moved it since, the row removed after success.
                        delete(item.hid, item.novel_id, FmBookrackProductFragment.this.TYPE, new JungRequestCallBack() {
                            @Override
                            public void onSuccess(ResponseInfo responseInfo) {
                                super.onSuccess(responseInfo);
                                ProgressUtils.dismiss();
                                JungResponser responser = new JungResponser(responseInfo.result.toString());
                                // Removes only the first row with a matching hid. If none matches,
                                // the adapter is still notified.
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
                                ProgressUtils.dismiss();
                                ToastHelper.makeText(getContext(), s + "", Toast.LENGTH_SHORT);
                            }
                        });

                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so the detail page is not opened as
                // well.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                BookItem item = mData.get(i);
                // A book with a word count of zero gets a toast instead of the detail page.
                if (item.novel_wordnumber == 0) {
                    ToastHelper.makeText(getContext(), getString(R.string.app_keyworkempty), Toast.LENGTH_SHORT);
                } else {

                    //打开书籍详情页，返回时刷新书架
                    BookInfo bookInfo = new BookInfo("");
                    // Only novel_id is passed to the detail page.
                    bookInfo.bookItem.novel_id = item.novel_id;
                    FmcoverFragment fmcoverFragment = new FmcoverFragment();
                    // When the detail page calls back, page 1 is fetched again, replacing the
                    // whole list.
                    fmcoverFragment.setFragmentCallback(new OnFragmentCallback() {
                        @Override
                        public void onCallBack(Object object) {
                            requestCollList(TYPE, 1);
                        }
                    });
                    fmcoverFragment.setBookItem(bookInfo);
                    Router.getInstance().startPage(fmcoverFragment);
                }

            }
        });
        this.hideTitleBar();
        // Without a login, the user only sees a toast, and the list stays empty and hidden.
        if (JungSharePreference.getInstance().hasLogin()) {
            if (!loadCache()) {

            }
            // The network request runs whether or not a cache was found, so the cached rows are
            // always replaced by page 1.
            requestCollList(TYPE, 1);
        } else {
            ToastHelper.makeText(getContext(), getString(R.string.login_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Posts hid, cid (filled from novel_id) and status 0 to the user-collection endpoint, then
     * forwards the reply to the given callback when there is one.
     */
    private void delete(String hid, String cid, final String type, final JungRequestCallBack jungRequestCallBack) {

        JungRequestParam param = new JungRequestParam();
        param.addQueryStringParameter("hid", hid);
        param.addQueryStringParameter("cid", cid);
        param.addQueryStringParameter("status", 0 + "");
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_USER_COLL, param, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);

                // The progress dialog is dismissed on every success reply before the caller's
                // callback runs, whatever status the reply carries.
                ProgressUtils.dismiss();
                JungResponser responser = new JungResponser(responseInfo.result.toString());
                if (responser.isSuccess()) {
                }
                if (jungRequestCallBack != null) {
                    jungRequestCallBack.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure, only the caller's callback can dismiss the progress dialog.
                super.onFailure(e, s);

                if (jungRequestCallBack != null) {
                    jungRequestCallBack.onFailure(e, s);
                }
            }
        });

    }

    //加载缓存
    private boolean loadCache() {
        // Reads the reply that requestCollList stored under the same key. When nothing is stored,
        // the default is an empty string.
        String content = JungSharePreference.getInstance().get(URL_LIST + this.TYPE, "");
        BookList list = new BookList(content);
        // The list is replaced only when the cached text parses as a success reply.
        if (list.isSuccess()) {
            list.parse(list.getContentData());
            mData = list.bookItemList;
            myAdapter.notifyDataSetChanged();
        }
        // Returns true whenever any cached text exists, even if it did not parse as a success
        // reply.
        return !TextUtils.isEmpty(content);
    }

    private MyAdapter myAdapter = new MyAdapter();

    private class MyAdapter extends BaseAdapter {
        private SimpleDateFormat time = new SimpleDateFormat("yyyy年MM月dd日");

        @Override
        public int getCount() {
            // Hides the ListView when there are no rows and shows it again once rows exist.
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
            // Locks the same list object that requestCollList locks.
            synchronized (mData) {
                return mData.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            if (view == null) {
                // A new row view is inflated only when no recycled one is passed in. All fields
                // below are reset for each row.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_layout_book, null);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.novel_conver);
            TextView name = ((TextView) view.findViewById(R.id.novel_name));
            TextView info = ((TextView) view.findViewById(R.id.novel_desc));
            TextView authorAndTime = ((TextView) view.findViewById(R.id.novel_author));
            ImageView update = (ImageView) view.findViewById(R.id.imageViewUpdate);

            BookItem item = mData.get(i);
            name.setText(item.novel_name);
            // The description line shows the chapter name, not the book's synopsis.
            info.setText(item.chapter_name);

            String date = item.novel_update;
            // novel_update is shown as the server sent it, between the author and the word 更新.
            authorAndTime.setText("作者:" + item.novel_author + "  | " + date + " 更新");
            Glide.with(getContext()).load(item.novel_cover).placeholder(R.drawable.icon_default).into(imageView);

            // The update badge is visible only for books that are not marked as read.
            if (item.isRead()) {
                update.setVisibility(View.GONE);
            } else {
                update.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Fetches one page of the collection. Page 1 clears the list first, and later pages append.
     */
    private void requestCollList(String type, final int page) {

        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("type", type);
        jungRequestParam.addQueryStringParameter("page", "" + page);
        // Requests Integer.MAX_VALUE rows, so in practice page 1 holds the whole collection.
        jungRequestParam.addQueryStringParameter("list_rows", Integer.MAX_VALUE + "");
        JuntHttpUtils.sendPostRequest(URL_LIST, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);

                // The reply is ignored once the fragment has no context.
                if (FmBookrackProductFragment.this.getContext()==null)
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
                        // Only success replies are cached, and loadCache reads them back under the
                        // same URL_LIST plus type key.
                        JungSharePreference.getInstance().put(URL_LIST + type, responseInfo.result.toString());
                    } else {
                        // A rejected reply keeps the current list and shows the server's message
                        // in a long toast.
                        ToastHelper.makeText(getContext(), bookList.getMessage() + "", Toast.LENGTH_LONG);
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures are silent, and the cached or current rows remain.
                super.onFailure(e, s);

            }
        });

    }
}
