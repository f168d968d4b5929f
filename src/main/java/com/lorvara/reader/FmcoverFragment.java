/*
 * Shows one novel's details and wires its collect, read and chapter-list buttons. When the given
 * BookInfo lacks a name, the details are fetched by novel id, and the field is replaced on
 * success. Every button handler reads the field at click time, so it uses the fetched info once
 * that has arrived. Opening a chapter, from the read button or from the chapter list, goes through
 * openChapter, which hands the chapter list to TxtPlayManager and starts ReadActivity.
 */
package com.lorvara.reader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrabex.treader.ReadActivity;
import com.evrabex.treader.TxtPlayManager;
import com.evrabex.treader.db.BookList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.mainfragment.bookrack.BookInfo;
import com.lorvara.reader.mainfragment.bookrack.FmChapterListFragment;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 作品详情页：封面、书名、作者、分类、状态、字数、简介；加入书架、开始阅读、目录。
 * 收藏成功后 setBack 通知打开本页的书架刷新。
 */
public class FmcoverFragment extends BaseFragment {

    private BookInfo bookInfo;

    /**
     * 调用方常常只填了 bookItem.novel_id，这时本页按 id 取 novel/info
     */
    public void setBookItem(BookInfo bookInfo) {
        // Must be called before the view is created, because onViewCreated dereferences
        // bookInfo.bookItem directly.
        this.bookInfo = bookInfo;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_fmcover_fragment;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("作品详情");
        // isEmpty covers both null and empty names.
        if (TextUtils.isEmpty(bookInfo.bookItem.novel_name)) {
            JungRequestParam param = new JungRequestParam();
            param.addQueryStringParameter("id", bookInfo.bookItem.novel_id);
            JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_NOVEL_INFO, param, new JungRequestCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    super.onSuccess(responseInfo);
                    BookInfo info = new BookInfo((String) responseInfo.result);
                    // The parsed body replaces bookInfo only when the response reports success;
                    // otherwise the server message is shown and the partial info stays.
                    info.parse(info.getContentData());
                    if (info.isSuccess()) {
                        bookInfo = info;
                        showBook(view);
                    } else {
                        ToastHelper.makeText(getContext(), "" + info.getMessage(), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e, s);
                    ToastHelper.makeText(getContext(), "" + s, Toast.LENGTH_SHORT);
                }
            });
        } else {
            showBook(view);
        }
        // Handlers are attached before any fetch finishes, so a tap in between works on the
        // partial info passed in.
        view.findViewById(R.id.buttonColl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JungRequestParam param = new JungRequestParam();
                param.addQueryStringParameter("cid", bookInfo.bookItem.novel_id);
                param.addQueryStringParameter("type", "coll");
                param.addQueryStringParameter("status", "1");
                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_USER_COLL, param, new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        JungResponser responser = new JungResponser(responseInfo.result.toString());
                        ToastHelper.makeText(getContext(), "" + responser.getMessage(), Toast.LENGTH_SHORT);
                        // The server message is shown either way; only a successful collect passes
                        // bookInfo back to the opener through setBack.
                        if (responser.isSuccess()) {
                            setBack(bookInfo);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                        ToastHelper.makeText(getContext(), "" + s, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
        view.findViewById(R.id.buttonRead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty chapter list shows a notice instead of opening; otherwise the first
                // chapter's id goes to openChapter.
                if (bookInfo.chapterItemList.size() == 0) {
                    ToastHelper.makeText(getContext(), getString(R.string.app_keyworkempty), Toast.LENGTH_SHORT);
                } else {
                    // openChapter is an instance field, so it is already initialised here even
                    // though it is declared later in the class.
                    openChapter.onCallBack(bookInfo.chapterItemList.get(0).chapter_id);
                }
            }
        });
        view.findViewById(R.id.buttonChapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmChapterListFragment chapterListFragment = new FmChapterListFragment();
                chapterListFragment.setBookInfo(bookInfo);
                // Gives the chapter list openChapter as its result callback, so a result it sends
                // back opens that chapter.
                chapterListFragment.setFragmentCallback(openChapter);
                Router.getInstance().startPage(chapterListFragment);
            }
        });
    }

    /**
     * Fills the views from bookItem, with Glide loading the cover and showing a default icon until
     * it arrives; it runs at once or after the fetch.
     */
    private void showBook(View view) {
        Glide.with(getContext()).load(bookInfo.bookItem.novel_cover).placeholder(R.drawable.icon_default)
                .into((ImageView) view.findViewById(R.id.novel_conver));
        ((TextView) view.findViewById(R.id.textViewNovelName)).setText(bookInfo.bookItem.novel_name);
        ((TextView) view.findViewById(R.id.textViewAuthorNickName)).setText("作者:" + bookInfo.bookItem.novel_author);
        ((TextView) view.findViewById(R.id.textViewNovelType)).setText(bookInfo.bookItem.type_name);
        ((TextView) view.findViewById(R.id.textViewNovelStatus)).setText(bookInfo.bookItem.novel_process_text);
        ((TextView) view.findViewById(R.id.textViewNovelKeyNumber)).setText(bookInfo.bookItem.novel_wordnumber + "字");
        ((TextView) view.findViewById(R.id.textViewNovelInvo)).setText(bookInfo.bookItem.novel_info);
    }

    /**
     * 在阅读页打开这本书的一章（参数为章节 id）：开始阅读打开第一章，目录页把点中的章节交回这里
     */
    private final OnFragmentCallback openChapter = new OnFragmentCallback() {
        @Override
        public void onCallBack(Object chapterId) {
            // Copies every chapter, in list order, into a map of its id, lock, name, number and
            // volume name for TxtPlayManager.
            LinkedList<HashMap<String, String>> hashMapLinkedList = new LinkedList<>();
            BookList bookList = new BookList();
            for (BookInfo.ChapterItem item : bookInfo.chapterItemList) {
                HashMap<String, String> map = new HashMap<>();
                map.put("chapter_id", item.chapter_id);
                map.put("chapter_lock", item.chapter_lock);
                map.put("chapter_name", item.chapter_name);
                map.put("chapter_number", item.chapter_number);
                map.put("volume_name", item.volume_name);
                hashMapLinkedList.add(map);
                // equals against an Object matches only a String argument. With no match, or with
                // a non-String id, the chapter name stays null; with duplicate ids, the last match
                // wins.
                if (item.chapter_id.equals(chapterId)) {
                    bookList.setChapter_name(item.chapter_name);
                }
            }
            TxtPlayManager.getInstance().setHashMapLinkedList(hashMapLinkedList);
            bookList.novel_id = bookInfo.bookItem.novel_id;
            // The id is parsed from its string form, so a non-numeric id throws
            // NumberFormatException.
            bookList.setId(Integer.valueOf(chapterId.toString()));
            bookList.setBookname(bookInfo.bookItem.novel_name);
            // Only ids and names are filled here; bookpath is left unset and begin stays 0.
            ReadActivity.openBook(bookList, getActivity());
        }
    };
}
