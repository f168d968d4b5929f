/*
 * Shows a book's chapter list, loading it page by page from the chapter-list endpoint into one
 * growing list. Pulling up at the end of the list asks for the next page. A short page turns
 * paging off. Tapping a chapter starts a second request for that chapter's text. On success, a
 * background thread writes the text to a file, and then the chapter id goes back through setBack
 * on the handler's thread. The fragment needs bookInfo through setBookInfo before its view is
 * created, because the first page request reads the novel id at once.
 */
package com.lorvara.reader.mainfragment.bookrack;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.FileUtil;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.bookrack.responser.ChapterList;
import com.lorvara.reader.bookrack.responser.ChapterListItem;
import com.lorvara.reader.bookrack.responser.NovelRead;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a book's chapters page by page in ascending order. Tapping a chapter fetches its text,
 * saves it to a file and hands the chapter id back to the page that opened this list.
 */
public class FmChapterListFragment extends BaseFragment {

    /**
     * Holds the book whose chapters are listed. Its bookItem.novel_id is sent as "id" with every
     * page request.
     */
    private BookInfo bookInfo;
    public void setBookInfo(BookInfo bookinfo)
    {
        this.bookInfo =bookinfo;
    }

    private PullToRefreshListView listViewChapterlist;
    private final String TYPE_ORDER_ASC = "asc";//按顺序的
    private final String TYPE_ORDER_DESC = "desc";//最新的
    /**
     * The order value sent with each page request. Only the ascending constant is ever assigned
     * here.
     */
    private String mTypeOrder = TYPE_ORDER_ASC;
    /**
     * The 1-based number of the next page to request. It goes up only after a page loads
     * successfully, so a failed or rejected request asks for the same page again.
     */
    private int page =1;
    /**
     * The rows asked for per page. It is also the limit used to spot the last page: any reply
     * shorter than this ends paging.
     */
    private int PAGE_ROWS = 10;

    private MyAdapter myAdapter = new MyAdapter();
    /**
     * All chapters loaded so far, appended page after page in arrival order. The adapter draws
     * from this list, and the click handler indexes into it.
     */
    private List<ChapterListItem> listItemArrayList = new ArrayList<ChapterListItem>();
    /**
     * Created with the fragment, so it posts to that thread's looper. The file-saving thread uses
     * it to run setBack back on that thread.
     */
    private Handler mHandler = new Handler();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listViewChapterlist = (PullToRefreshListView) view.findViewById(R.id.listViewChapterlist);
        // Only pull-from-end is enabled, and it means "load next page". The pull-down callback
        // below is empty.
        listViewChapterlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The whole control stays hidden until the first page arrives successfully, when the
        // success callback shows it.
        listViewChapterlist.setVisibility(View.GONE);
        listViewChapterlist.setAdapter(myAdapter);
        listViewChapterlist.getRefreshableView().setVisibility(View.VISIBLE);

        setTitle( "目录");

        // Resetting paging and clearing the list here means a recreated view reloads from page 1.
        // Without this, it would append to chapters already held.
        page = 1;
        listItemArrayList.clear();
        requestChapterList(bookInfo.bookItem.novel_id, mTypeOrder, "" + page, "" + PAGE_ROWS);
        listViewChapterlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page counter was already advanced after the last successful load, so this
                // asks for the following page.
                requestChapterList(bookInfo.bookItem.novel_id, mTypeOrder, "" + page, "" + PAGE_ROWS);
            }
        });
        listViewChapterlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgressUtils.showProgress(getFragmentManager(),getString(R.string.app_progrsss_value));
                // Clicked positions run one ahead of the chapter list, so position 1 maps to index
                // 0.
                requestReader(listItemArrayList.get(position -1).chapter_id, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        ProgressUtils.dismiss();
                        final NovelRead chapterRead = new NovelRead((String)responseInfo.result);
                        // The response object parses its own content data before isSuccess and
                        // chapter_content are read.
                        chapterRead.parse(chapterRead.getContentData());
                        if(chapterRead.isSuccess()){
                            // The chapter text is written on a separate thread, and setBack runs
                            // only after the write returns. This means whoever receives the id can
                            // expect the file to be in place.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtil.saveChapterReadFile(chapterRead.chapter_content);
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            // The book page that opened this list opens the chapter in the reader.
                                            setBack(listItemArrayList.get(position - 1).chapter_id);
                                        }
                                    });
                                }
                            }).start();

                        }else{
                            // Concatenating with "" turns a null message into the text "null"
                            // rather than failing.
                            ToastHelper.makeText(getContext(),""+chapterRead.getMessage(),Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        super.onFailure(error, msg);
                        ToastHelper.makeText(getContext(),""+msg,Toast.LENGTH_LONG);
                        ProgressUtils.dismiss();
                    }
                });
            }
        });
        return view;

    }

    /**
     * Sends the chapter id as "cid". All handling of the reply, including dismissing the progress
     * dialog, is left to the caller's callback.
     */
    private void requestReader(String cid,JungRequestCallBack jungRequestCallBack)
    {
        ProgressUtils.showProgress(getFragmentManager(),"正在获取文章内容");
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("cid",cid);
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_NOVEL_READ,jungRequestParam,jungRequestCallBack);
    }
    /**
     * Page and row count arrive as strings and are sent unchanged, with the book id and order, as
     * query parameters.
     */
    private void requestChapterList(String id,String order,String page,String listrows)
    {
        ProgressUtils.showProgress(getFragmentManager(),"正在获取文章内容");
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("id",id);
        jungRequestParam.addQueryStringParameter("order",order);
        jungRequestParam.addQueryStringParameter("page",page);
        jungRequestParam.addQueryStringParameter("list_rows",listrows);
        ProgressUtils.showProgress(getFragmentManager(),getResources().getString(R.string.app_progrsss_value));
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_CHAPTERLIST,jungRequestParam,new JungRequestCallBack(){
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                ChapterList chapterList = new ChapterList((String) responseInfo.result);
                chapterList.parse(chapterList.getContentData());
                if(chapterList.isSuccess())
                {
                    // New chapters are appended, never replaced, so earlier pages stay visible
                    // above the new ones.
                    listItemArrayList.addAll(chapterList.chapterItemList);
                    myAdapter.notifyDataSetChanged();
                    listViewChapterlist.setVisibility(View.VISIBLE);
                    // Ending the refresh state on both success and rejection lets the user pull
                    // again.
                    listViewChapterlist.onRefreshComplete();
                    // With PAGE_ROWS 10, a reply of 10 keeps pull-up on, while a reply of 4
                    // disables it, so no further page is requested. The counter still advances.
                    if(chapterList.chapterItemList.size() < PAGE_ROWS)
                    {
                        listViewChapterlist.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    FmChapterListFragment.this.page ++;
                }else{
                    ToastHelper.makeText(getContext(),""+chapterList.getMessage(),Toast.LENGTH_LONG);
                    listViewChapterlist.onRefreshComplete();
                }
            }

            // A network failure shows no message. It only clears the dialog and refresh state and
            // leaves page as it was.
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                ProgressUtils.dismiss();
                listViewChapterlist.onRefreshComplete();
            }
        });

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_chapterlist_fragment;
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItemArrayList != null ? listItemArrayList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return listItemArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row on each call and fills it with the chapter name and volume name of the
         * item at that position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_chapterlist_layout,null);
            TextView chapter_name = (TextView) view.findViewById(R.id.chapter_name);
            TextView volume_name = (TextView) view.findViewById(R.id.volume_name);
           ChapterListItem item = listItemArrayList.get(position);
            chapter_name.setText(item.chapter_name);
            volume_name.setText(item.volume_name);
            return view;
        }
    }

}
