/*
 * Shows one novel's cover, name, status, word count, description and update date from the BookItem
 * handed in through setBookItem, and below them a selectable list of its chapters fetched from the
 * server. initData fills the header and then calls requestChapterList, which refills lists and
 * redraws MyAdapter. The title-bar menu and the buttons open pages to edit or delete the novel,
 * edit a chapter, or lock the selected chapter. Callbacks from the edit pages either replace
 * bookItem and rerun initData, or only reload the chapter list. setBookItem must run before the
 * view is created, because onViewCreated ends in initData, which reads bookItem.
 */
package com.lorvara.reader.author;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小说详情
 * */
public class FmNovelDetailFragment extends BaseFragment {
    //小说封面
    private ImageView imageViewHead;
    //小说名称
    private TextView textViewName;
    //小说属性
    private TextView textViewAttr;
    //小说描述
    private TextView textViewDesc;
    //更新时间
    private TextView textViewTime;

    //小说详情
    private BookItem bookItem;
    /**
     * Must be called before the fragment's view is created: initData reads bookItem without a null
     * check. The update button's callback also replaces it later.
     */
    public void setBookItem(BookItem bookItem){
        this.bookItem = bookItem;
    }
    /**
     * Built with the fragment, before any view exists. It reads the outer lists field directly, so
     * any change to lists must be followed by notifyDataSetChanged.
     */
    private MyAdapter myAdapter = new MyAdapter();
    /**
     * Backing rows for MyAdapter. Only requestChapterList fills it, and it is cleared only when a
     * response carries a replayList array.
     */
    List<NovelChapterItem> lists = new ArrayList<>();
    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_noveldetail_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("小说详情");
        // Each tap on the menu icon builds a new PopupWindow. The transparent background together
        // with setOutsideTouchable lets a tap outside close it, and Gravity.RIGHT lines it up with
        // the right edge of the title bar.
        getTitleBar().setRight(R.drawable.icon_noveldetal_menu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_noveldetail_menu,null);
                final PopupWindow popupWindow = new PopupWindow( contentView ,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setContentView(contentView);
                popupWindow.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(getTitleBar(), 0, 0, Gravity.RIGHT);

                contentView.findViewById(R.id.textViewEdit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This menu entry opens the edit page without a fragment callback, so
                        // edits made from here do not refresh this page's header the way
                        // buttonUpdate's callback does.
                        FmNovelDetailEditFragment fmNovelDetailEditFragment = new FmNovelDetailEditFragment();
                        fmNovelDetailEditFragment.setBookItem(bookItem);
                        Router.getInstance().startPage(fmNovelDetailEditFragment);
                        popupWindow.dismiss();
                    }
                });

                contentView.findViewById(R.id.textViewDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FmNovelDeleteFragment fragment = new FmNovelDeleteFragment();
                        fragment.setBookItem(bookItem);
                        Router.getInstance().startPage(fragment);
                        popupWindow.dismiss();
                    }
                });
            }
        });



        imageViewHead = view.findViewById(R.id.imageViewHead);
        textViewName = view.findViewById(R.id.textViewName);
        textViewAttr = view.findViewById(R.id.textViewAttr);
        textViewDesc = view.findViewById(R.id.textViewDesc);
        textViewTime = view.findViewById(R.id.textViewTime);

        ListView listView = view.findViewById(R.id.listviewchargelist);
        listView.setAdapter(myAdapter);

        //锁章节
        view.findViewById(R.id.buttonLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request carries the chapter id as cid and status "1". It is only sent once a
                // chapter is selected, and only rows that are neither locked nor pending can be
                // selected.
                JungRequestParam param = new JungRequestParam();
                final NovelChapterItem selectedChapter = myAdapter.getSelectedChapter();
                if(selectedChapter == null) {
                    ToastHelper.makeText(getActivity(),"请选择要锁定的章节",Toast.LENGTH_LONG);
                }else {
                    // The progress dialog opens only when a request is actually sent, and both
                    // onSuccess and onFailure dismiss it.
                    ProgressUtils.showProgress(getFragmentManager(),getResources().getString(R.string.app_progrsss_value));
                    param.addQueryStringParameter("cid",selectedChapter.chapter_id+"");
                    param.addQueryStringParameter("status","1");
                    JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_AUTHOR_NOVELLOCK, param, new JungRequestCallBack() {
                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            ProgressUtils.dismiss();
                            super.onSuccess(responseInfo);
                            // The body is parsed before the success check. Only a successful
                            // response changes the rows, but the server message is shown either
                            // way.
                            JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                            if(jungResponser.isSuccess()) {
                                // The chapter sent gets the lock flag in the rows shown now, found
                                // by id, whatever row was picked or reloaded while the request ran.
                                for(NovelChapterItem item : lists) {
                                    if(item.chapter_id == selectedChapter.chapter_id) {
                                        item.chapter_lock = 1;
                                    }
                                }
                                myAdapter.notifyDataSetChanged();
                            }
                            // Prefixing with "" turns a null message into the text "null" instead
                            // of passing null to makeText.
                            ToastHelper.makeText(getActivity(),""+jungResponser.getMessage(),Toast.LENGTH_LONG);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            super.onFailure(e, s);
                            ProgressUtils.dismiss();
                            ToastHelper.makeText(getActivity(),""+s,Toast.LENGTH_LONG);
                        }
                    });
                }
            }
        });


        //修改小说
        view.findViewById(R.id.buttonUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback assumes the edit page hands back a BookItem; the cast fails on
                // anything else. initData then redraws the header and requests the chapter list
                // again.
                FmNovelDetailEditFragment fmNovelDetailEditFragment = new FmNovelDetailEditFragment();
                fmNovelDetailEditFragment.setFragmentCallback(new OnFragmentCallback() {
                    @Override
                    public void onCallBack(Object object) {
                        bookItem = (BookItem)object;
                        initData();
                    }
                });
                fmNovelDetailEditFragment.setBookItem(bookItem);
                Router.getInstance().startPage(fmNovelDetailEditFragment);
            }
        });


        //编辑章节
        view.findViewById(R.id.buttonEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing needs a selected chapter. When that page reports back, only the chapter
                // list is reloaded and the header stays as it was.
                NovelChapterItem selectedChapter = myAdapter.getSelectedChapter();
                if(selectedChapter == null) {
                    ToastHelper.makeText(getActivity(),"请选择一章节编辑",Toast.LENGTH_SHORT);
                }else {
                    FmNovelChapterEditFragment fragment = new FmNovelChapterEditFragment();
                    fragment.setCid(selectedChapter.chapter_id+"");
                    fragment.setFragmentCallback(new OnFragmentCallback() {
                        @Override
                        public void onCallBack(Object object) {
                          requestChapterList();
                        }
                    });
                    // The novel id comes from bookItem as it is at click time, so it follows any
                    // replacement made by the update callback.
                    fragment.setNovel_id(bookItem.novel_id);
                    Router.getInstance().startPage(fragment);
                }
            }
        });

        // Runs last, after every header view has been found, because initData writes into all of
        // them.
        initData();
    }

    /**
     * Called from onViewCreated and again after the novel is edited. Each call redraws the header
     * and sends one more chapter-list request.
     */
    private void initData() {
        Glide.with(getContext()).load(bookItem.novel_cover).placeholder(R.drawable.icon_default).into(imageViewHead);
        textViewName.setText(bookItem.novel_name);
        // The "\r\n" puts the word count on a second line under the status.
        textViewAttr.setText("状态:"+bookItem.getNovelProcessName()+"\r\n字数"+bookItem.novel_wordnumber);
        textViewDesc.setText(bookItem.novel_desc);
        // novel_uptime is read as epoch milliseconds; for example 86400000 shows as 1970-01-02
        // when the default time zone is UTC. Any exception here is swallowed and leaves the old
        // text in place.
        try{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(bookItem.novel_uptime);
            textViewTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        }catch (Exception e){

        }

        requestChapterList();
    }

    /**
     * 请求数据
     * */
    private void requestChapterList() {
        // Posts the novel id as nid. No progress dialog is shown, and a failed request leaves the
        // current rows unchanged.
        JungRequestParam param = new JungRequestParam();
        param.addQueryStringParameter("nid",bookItem.novel_id);
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_AUTHOR_CHAPTERLIST, param, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {

                super.onSuccess(responseInfo);
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                if(jungResponser.isSuccess()){
                    JSONObject jsonObject = jungResponser.getContentData();
                    if(jsonObject != null){
                        JSONArray jsonArray = jsonObject.optJSONArray("replayList");
                        if(jsonArray != null){
                            // The old rows are cleared only once a replayList array is present. A
                            // successful response without it still calls notifyDataSetChanged, but
                            // on the old rows.
                            lists.clear();
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject object = jsonArray.optJSONObject(i);
                                // Each array element is parsed into a fresh NovelChapterItem, so a
                                // reload replaces every row object. Selection and locking
                                // therefore match rows by chapter_id rather than by object.
                                NovelChapterItem chapterItem = new NovelChapterItem("");
                                chapterItem.parse(object);
                                lists.add(chapterItem);
                            }
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
            }
        });
    }

    /**
     * Keeps the single selected chapter. getItem and getItemId return placeholders, and rows are
     * read straight from lists by position.
     */
    private class MyAdapter extends BaseAdapter{

        /**
         * Not reset when lists is reloaded, so it can be an object from an earlier response.
         * getView and the lock callback compare it only by chapter_id.
         */
        private NovelChapterItem selectedChapter = null;
        /**
         * Shared by all selectable rows. It takes the chapter from the row's tag, so it relies on
         * getView setting the tag before attaching the listener.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedChapter = (NovelChapterItem) view.getTag();
                notifyDataSetChanged();
            }
        };
        @Override
        public int getCount() {
            return lists.size();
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
                // A recycled row is reused as is, so every field, the icon and the click listener
                // must be set again below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_noveldetail_list,null);
            }
            TextView title = view.findViewById(R.id.chapter_name);
            TextView volumeName = view.findViewById(R.id.volume_name);
            ImageView status = view.findViewById(R.id.chapter_status);

            NovelChapterItem chapterItem = lists.get(i);
            title.setText(chapterItem.chapter_name);
            volumeName.setText(chapterItem.volume_name);
            // Clears any listener left on a recycled row, so locked and pending rows cannot be
            // tapped to become selected.
            view.setOnClickListener(null);
            // The lock check comes first: a locked chapter with a future chapter_public_time still
            // shows the lock icon. Only chapters that are neither locked nor pending can be
            // selected.
            if(chapterItem.chapter_lock == 1) {
                //已锁定
                status.setImageResource(R.drawable.icon_chapter_lock);
            }else if(chapterItem.chapter_public_time > System.currentTimeMillis()) {
                //待公布
                status.setImageResource(R.drawable.icon_chapter_timeout);
            }else{
                status.setImageResource(R.drawable.icon_chapter_normal);
                // The checked icon replaces the normal one only on the row whose id matches the
                // selection, so at most one row per id shows as checked.
                if(selectedChapter != null) {
                    if(selectedChapter.chapter_id == chapterItem.chapter_id) {
                        //选中可用
                        status.setImageResource(R.drawable.icon_checked);
                    }
                }
                // The tag is set only on selectable rows, which are the only rows that get the
                // listener that reads it.
                view.setTag(chapterItem);
                view.setOnClickListener(onClickListener);
            }
            return view;
        }

        public NovelChapterItem getSelectedChapter(){
            return selectedChapter;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setBack(null);
    }
}
