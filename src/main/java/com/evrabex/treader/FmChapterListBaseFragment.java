/*
 * Shows a novel's chapters in a ListView, loaded in one POST to the URL a subclass returns from
 * getURL, and opens the reader when a row is tapped. onViewCreated wires the list and click
 * handler, then requestData stores the parsed ChapterList in chapters, which MyAdapter reads for
 * every row. The isAsc flag, set through sort, makes the adapter show that list reversed without
 * reordering it. Tapping an unlocked row runs requestChapterList, which fetches the full ascending
 * chapter list, hands it to TxtPlayManager and opens ReadActivity at that chapter.
 */
package com.evrabex.treader;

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

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.bookrack.responser.ChapterList;
import com.lorvara.reader.bookrack.responser.ChapterListItem;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JuntHttpUtils;
import com.evrabex.treader.db.BookList;

import java.util.HashMap;
import java.util.LinkedList;

public class FmChapterListBaseFragment extends BaseFragment {
    /**
     * Both ids start as empty strings rather than null.
     */
    private String novel_id="";
    /**
     * Compared with TextUtils.equals in getView and after loading, which also accepts null on
     * either side.
     */
    private String chapter_id="";
    public void setNovel_id(String novel_id) {
        this.novel_id = novel_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    /**
     * Only the adapter's index mapping changes; the data stays in server order, so no new request
     * is made.
     */
    public  void  sort(boolean isascend){
        this.isAsc=isascend;
        myAdapter.notifyDataSetChanged();
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideTitleBar();
        listViewChapterlist= (ListView) view.findViewById(R.id.listViewChapterlist);
        // The adapter can be attached before data arrives because getCount returns 0 while
        // chapters is null.
        listViewChapterlist.setAdapter(myAdapter);

        listViewChapterlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the on-screen row, and getItem maps it through isAsc, so the tapped
                // chapter is the right one in either order.
                ChapterListItem chapterListItem = myAdapter.getItem(position);
                final String chapterId=chapterListItem.chapter_id;
                // Rows with an empty chapter_id are ignored, and locked ones only show a toast.
                if (!chapterId.equals("")) {
                    if(chapterListItem.isLocked()){
                        ToastHelper.makeText(getActivity(),"该章节已锁定",Toast.LENGTH_SHORT);
                    }else {
                        requestChapterList(novel_id,chapterId,chapterListItem.mark_percentage);

                    }
                }
            }
        });
        // The first load takes novel_id straight from the host activity's intent rather than
        // waiting for setNovel_id.
        novel_id=getActivity().getIntent().getStringExtra("novel_id");
        requestData(novel_id);
    }




    /**
     * Fetches the whole chapter list in ascending order, page 1 with list_rows set to
     * Integer.MAX_VALUE (2147483647), so one response holds every chapter regardless of how the
     * displayed list is sorted.
     */
    private void requestChapterList(final String novel_id, final String chapterId, String mark_percentage) {
        ProgressUtils.showProgress(getFragmentManager(),"正在获取文章内容");
        JungRequestParam jungRequestParam=new JungRequestParam();
        jungRequestParam.addQueryStringParameter("id",novel_id);
        jungRequestParam.addQueryStringParameter("order","asc");
        jungRequestParam.addQueryStringParameter("page","1");
        jungRequestParam.addQueryStringParameter("list_rows","" + Integer.MAX_VALUE);
        ProgressUtils.showProgress(getFragmentManager(),getResources().getString(R.string.app_progrsss_value));
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_CHAPTERLIST, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ChapterList chapterList = new ChapterList((String) responseInfo.result);
                chapterList.parse(chapterList.getContentData());
                ProgressUtils.dismiss();

                // Each chapter becomes a map with five string keys; chapter_lock is turned into
                // text by concatenating it with an empty string.
                LinkedList<HashMap<String, String>> hashMapLinkedList = new LinkedList<HashMap<String, String>>();
                if (chapterList.isSuccess()) {
                    // An empty chapter list shows a toast and opens nothing.
                    if (chapterList.chapterItemList.size() == 0) {
                        ToastHelper.makeText(getContext(), getString(R.string.app_keyworkempty), Toast.LENGTH_SHORT);
                    } else {

                        for (int i = 0; i < chapterList.chapterItemList.size(); i++) {
                            ChapterListItem item = chapterList.chapterItemList.get(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("chapter_id", item.chapter_id);
                            hashMap.put("chapter_lock", item.chapter_lock + "");
                            hashMap.put("chapter_name", item.chapter_name);
                            hashMap.put("chapter_number", item.chapter_number);
                            hashMap.put("volume_name", item.volume_name);
                            hashMapLinkedList.add(hashMap);

                        }
                        // The chapter maps are handed to the TxtPlayManager singleton before
                        // openBook is called.
                        TxtPlayManager.getInstance().setHashMapLinkedList(hashMapLinkedList);
                        BookList bookList=new BookList();
                        bookList.novel_id=novel_id;

                        // Integer.valueOf needs the chapter id to be a decimal integer string,
                        // e.g. "1024" gives an id of 1024.
                        bookList.setId(Integer.valueOf(chapterId));
                        float mark_percentageFloat=0f;
                        // Any parse failure, including an empty or null string, leaves the value
                        // at 0f; for example "0.35" gives 0.35f and "" gives 0f.
                        try{
                            mark_percentageFloat=Float.parseFloat(mark_percentage);
                        }catch (Exception e){

                        }

                        ReadActivity.openBook(bookList, getActivity(),mark_percentageFloat);
                    }
                } else {
                    ToastHelper.makeText(getContext(), "" + chapterList.getMessage(), Toast.LENGTH_LONG);
                    ProgressUtils.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getContext(), "" + s, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Adapter over chapters that maps each display position through isAsc before reading the list.
     */
    public  class MyAdapter extends  BaseAdapter{
        @Override
        public int getCount() {
            // This returns 0 until the first response arrives, so getItem is never asked for rows
            // while chapters is null.
            return chapters==null?0:chapters.chapterItemList.size();
        }

        @Override
        public ChapterListItem getItem(int position) {
            // With isAsc false, position p maps to size-1-p; for 5 chapters, row 0 shows index 4
            // and row 4 shows index 0.
            int newPosition=!isAsc?chapters.chapterItemList.size()-position-1:position;
            return chapters.chapterItemList.get(newPosition);
        }

        @Override
        public long getItemId(int position) {
            // The id is the display position, not a chapter id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below sets both states of each view; without the
            // else parts a reused row would keep the previous row's color or icons.
            if(convertView==null){
                convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_chapterlist_layout1,null);
            }

            final  TextView chapter_name = (TextView) convertView.findViewById(R.id.chapter_name);
            final  TextView chapter_public_date=(TextView) convertView.findViewById(R.id.textViewUpdatetime);
            ChapterListItem chapterListItem = getItem(position);
            chapter_name.setText(chapterListItem.chapter_name);
            chapter_public_date.setText(chapterListItem.chapter_public_date);

            ImageView imageViewVip= (ImageView) convertView.findViewById(R.id.imageViewVip);
            ImageView imageViewLock= (ImageView) convertView.findViewById(R.id.imageViewLock);
            // The chapter matching chapter_id is drawn in the main green, and every other one in
            // black.
            if(TextUtils.equals(chapterListItem.chapter_id,chapter_id)){
                chapter_name.setTextColor(getResources().getColor(R.color.colorMainGreen));
            }else {
                chapter_name.setTextColor(getResources().getColor(R.color.black));
            }
            if (chapterListItem.isLocked()) {

                imageViewLock.setVisibility(View.VISIBLE);

            }else{
                imageViewLock.setVisibility(View.GONE);

            }
            if(chapterListItem.isPay()){
                imageViewVip.setVisibility(View.VISIBLE);
            }else {
                imageViewVip.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private ListView listViewChapterlist;
    public ChapterList chapters = null;
    private MyAdapter myAdapter = new MyAdapter();

    /**
     * Indexes chapterItemList in server order without the isAsc mapping, and needs chapters to be
     * loaded already.
     */
    public String getChapterID(int position) {
        return this.chapters.chapterItemList.get(position).chapter_id;
    }


    /**
     * True by default, so rows start in the order the server returned them.
     */
    boolean isAsc=true;



    /**
     * Loads one page with list_rows Integer.MAX_VALUE from getURL for the given novel id, and
     * fills the list from the response.
     */
    private void requestData(String id) {

        ProgressUtils.showProgress(getChildFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("id", id);
        jungRequestParam.addQueryStringParameter("list_rows",""+Integer.MAX_VALUE);
        jungRequestParam.addQueryStringParameter("page","1");
        JuntHttpUtils.sendPostRequest(getURL(), jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                final ChapterList chapterList = new ChapterList(responseInfo.result.toString());
                chapterList.parse(chapterList.getContentData());
                // chapters is replaced and the adapter refreshed even when the response reports
                // failure, so the list shows whatever the parse produced.
                chapters = chapterList;
                myAdapter.notifyDataSetChanged();
                if (!chapterList.isSuccess()) {
                    ToastHelper.makeText(getContext(), "" + chapterList.getMessage(), Toast.LENGTH_SHORT);
                } else {
                    // scroll to the current chapter once the list has been laid out
                    listViewChapterlist.post(new Runnable() {
                        @Override
                        public void run() {
                            // The loop index is the server-order index; it matches the on-screen
                            // row only while isAsc is true, which is the default.
                            for (int i = 0; i  < chapterList.chapterItemList.size(); i++) {
                                if(TextUtils.equals(chapter_id,chapterList.chapterItemList.get(i).chapter_id)){
                                    listViewChapterlist.setSelection(i);
                                    return;
                                }
                            }
                        }
                    });

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
                ToastHelper.makeText(getContext(), "" + s, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The base returns an empty URL; each subclass shown returns its own endpoint instead.
     */
    protected String getURL() {
        return "";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_chapterlist_fragment1;
    }
}
