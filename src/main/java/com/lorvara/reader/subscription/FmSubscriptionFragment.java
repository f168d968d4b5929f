/*
 * Shows the user's automatically subscribed novels in a paged list and lets them open one in the
 * reader or cancel its subscription. onCreateView wires the list, the load-more footer and the
 * click listeners, then asks for the first page. requestData appends each parsed SubscriptionList
 * page to mData, which MyAdapter renders, and delete removes a cancelled row from the same list.
 * Tapping a row fetches that novel's whole chapter list, hands it to TxtPlayManager and opens
 * ReadActivity. Each request shows a progress dialog that its callbacks dismiss.
 */
package com.lorvara.reader.subscription;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.bookrack.responser.ChapterList;
import com.lorvara.reader.bookrack.responser.ChapterListItem;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.view.BookItemView;
import com.evrabex.treader.ReadActivity;
import com.evrabex.treader.TxtPlayManager;
import com.evrabex.treader.db.BookList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FmSubscriptionFragment extends BaseFragment {

    /**
     * Backing rows for the adapter; it grows by appended pages and shrinks on cancel, and its size
     * decides which page is asked for next.
     */
    private List<BookItem> mData = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    private ListView listView;
    /**
     * Page size, used both as list_rows in requests and to turn the current row count into the
     * next page number.
     */
    private final int ROWS = 10;
    private View viewLoadMore;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_subscription_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listViewSubscription);

        // The footer is a load-more button; it is removed once a page shorter than ROWS arrives.
        viewLoadMore = LayoutInflater.from(getContext()).inflate(R.layout.item_loadmore, null);
        viewLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next page is 1-based: with 10 rows shown, 10 / 10 + 1 asks for page "2"; with 19
                // rows it asks for page "2" again.
                requestData((myAdapter.getCount() / ROWS + 1) + "", ROWS + "");
            }
        });
        listView.addFooterView(viewLoadMore);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after all data rows, so a data row's position is also its index
                // in mData.
                final BookItem bookItem = mData.get(position);
                ProgressUtils.showProgress(getFragmentManager(), "正在获取文章内容");
                JungRequestParam params = new JungRequestParam();
                params.addQueryStringParameter("id", bookItem.novel_id);
                params.addQueryStringParameter("order", "asc");
                params.addQueryStringParameter("page", "1");
                // Integer.MAX_VALUE as list_rows asks for every chapter in one page, in ascending
                // order.
                params.addQueryStringParameter("list_rows", Integer.MAX_VALUE + "");
                ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));

                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_CHAPTERLIST, params, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        final ChapterList info = new ChapterList((String) responseInfo.result);

                        // The ChapterList is built from the raw response string, and parse on its
                        // content data fills chapterItemList.
                        info.parse(info.getContentData());
                        ProgressUtils.dismiss();
                        LinkedList<HashMap<String, String>> hashMapLinkedList;
                        if (info.isSuccess()) {
                            // Each chapter is flattened into a string map; chapter_lock becomes
                            // text, and the tapped novel's name is copied into every entry.
                            hashMapLinkedList = new LinkedList<>();
                            for (int i = 0; i < info.chapterItemList.size(); i++) {
                                ChapterListItem item = info.chapterItemList.get(i);
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("chapter_id", item.chapter_id);
                                hashMap.put("chapter_lock", item.chapter_lock + "");
                                hashMap.put("chapter_name", item.chapter_name);
                                hashMap.put("chapter_number", item.chapter_number);
                                hashMap.put("volume_name", item.volume_name);
                                hashMap.put("novel_name", bookItem.novel_name);
                                hashMapLinkedList.add(hashMap);
                            }
                            // The chapter list is handed to the TxtPlayManager instance before any
                            // reader opens, even when it is empty.
                            TxtPlayManager.getInstance().setHashMapLinkedList(hashMapLinkedList);
                            if (hashMapLinkedList.size() == 0) {
                                ToastHelper.makeText(getActivity(), "未获取到文章内容", Toast.LENGTH_LONG);
                            } else {
                                BookList bookList = new BookList();
                                bookList.novel_id = bookItem.novel_id;
                                // The subscription row's chapter_id must be numeric, since
                                // Integer.valueOf throws NumberFormatException otherwise.
                                bookList.setId(Integer.valueOf(bookItem.chapter_id));
                                bookList.setBookname(bookItem.novel_name);
                                bookList.setChapter_name(bookItem.chapter_name);
                                ReadActivity.openBook(bookList, getActivity());
                            }
                        } else {
                            ToastHelper.makeText(getContext(), info.getMessage() + "", Toast.LENGTH_LONG);
                            ProgressUtils.dismiss();
                        }
                    }

                    private void requestReader(String cid, JungRequestCallBack callBack) {
                        JungRequestParam params = new JungRequestParam();
                        params.addQueryStringParameter("cid", cid);
                        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_NOVEL_READ, params, callBack);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        super.onFailure(error, msg);
                        ProgressUtils.dismiss();
                        ToastHelper.makeText(getContext(), msg + "", Toast.LENGTH_LONG);
                    }
                });
            }
        });
        // The first load below runs with mData empty, so getCount() is 0 and page "1" is
        // requested.
        setTitle("自动订阅");
        requestData((myAdapter.getCount() / ROWS + 1) + "", ROWS + "");

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long press offers a single option, cancelling the subscription.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setItems(new String[]{"取消订阅"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position captured at long press is looked up in mData only when the
                        // option is chosen.
                        delete(mData.get(position));
                    }
                });
                builder.create().show();
                return true;
            }
        });

        return view;
    }

    /**
     * Cancels by posting the novel id with status "0"; on server success the row is removed
     * locally instead of reloading the list, and the server message is toasted either way.
     */
    private void delete(final BookItem bookItem) {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam params = new JungRequestParam();
        params.addQueryStringParameter("nid", bookItem.novel_id);
        params.addQueryStringParameter("status", "0");
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_CANCEL_CHAPGE_SUBSCRIBE_AUTHOR, params, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                ProgressUtils.dismiss();
                super.onSuccess(responseInfo);
                final JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                if (jungResponser.isSuccess()) {
                    // List.remove(Object) drops the first element equal to bookItem.
                    mData.remove(bookItem);
                    myAdapter.notifyDataSetChanged();
                }
                ToastHelper.makeText(getActivity(), jungResponser.getMessage() + "", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), msg + "", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Fetches one page of novel subscriptions with a GET; page is a 1-based number as text and is
     * parsed back in onSuccess to skip rows already shown.
     */
    private void requestData(final String page, String rows) {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam params = new JungRequestParam();
        params.addQueryStringParameter("page", page);
        params.addQueryStringParameter("list_rows", rows);
        params.addQueryStringParameter("type", "novel");
        JuntHttpUtils.sendGetRequest(JuntHttpUtils.URL_SUBSCRIBE_LIST, params, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                SubscriptionList subscriptionList = new SubscriptionList(responseInfo.result.toString());
                subscriptionList.parse(subscriptionList.getContentData());
                if (subscriptionList.isSuccess()) {
                    // Pages are appended, never replacing earlier rows. After a cancel the server's
                    // list has moved up, so the page asked for starts with rows already shown; those
                    // are skipped.
                    int shown = Math.min(Math.max(mData.size() - (Integer.valueOf(page) - 1) * ROWS, 0), subscriptionList.list.size());
                    mData.addAll(subscriptionList.list.subList(shown, subscriptionList.list.size()));
                    myAdapter.notifyDataSetChanged();
                    // a short page means there is nothing more to load
                    if (subscriptionList.list.size() < ROWS){
                        // The test uses the full page length, not the appended count, so a page of
                        // 10 with skipped rows still keeps the footer.
                        listView.removeFooterView(viewLoadMore);
                    }
                } else {
                    // On a server-reported failure nothing is appended and the footer stays, so
                    // the user can tap it to retry.
                    ToastHelper.makeText(getActivity(), subscriptionList.getMessage() + "", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getActivity(), msg + "", Toast.LENGTH_SHORT);
            }
        });

    }


    /**
     * Renders mData rows; the count tracks mData's size, so notifyDataSetChanged after each change
     * keeps the list in step.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Every view this adapter creates is a BookItemView, which is what the cast below
                // relies on when convertView is reused.
                convertView = new BookItemView(getContext());
            }
            BookItemView bookItemView = (BookItemView) convertView;
            BookItem bookItem = mData.get(position);
            bookItemView.setData(bookItem.novel_name, bookItem.type_name, bookItem.novel_cover);
            return bookItemView;
        }
    }
}
