/*
 * Parses a response into one BookItem from its "info" object and one ChapterItem for each entry of
 * the "chapterList" array, and exposes both as public fields for callers to read after parsing.
 * The chapter array is taken from mContentData, which the parent's parse fills, so super.parse
 * must run first.
 */
package com.lorvara.reader.mainfragment.bookrack;

import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookInfo extends JungResponser {
    public BookItem bookItem;
    public List<ChapterItem> chapterItemList;

    public BookInfo(String content) {
        super(content);
        bookItem = new BookItem("");
        chapterItemList = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject contentJson) {
        super.parse(contentJson);
        if (contentJson != null) {
            JSONObject jsonObject = contentJson.optJSONObject("info");
            // The item built in the constructor is replaced here, so each parse of a non-null
            // contentJson yields a fresh BookItem.
            bookItem = new BookItem("");
            bookItem.parse(jsonObject);
            JSONArray array = mContentData.optJSONArray("chapterList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    ChapterItem item = new ChapterItem("");
                    item.parse(object);
                    // The list is never cleared, so parsing twice appends a second copy of the
                    // chapters.
                    chapterItemList.add(item);
                }
            }
        }
    }


    public static class ChapterItem extends JungResponser {

        public String chapter_id;
        public String chapter_name;
        public String chapter_number;
        public String chapter_lock;
        public String volume_name;

        public ChapterItem(String content) {
            super(content);
        }

        @Override
        public void parse(JSONObject contentJson) {
            super.parse(contentJson);
            // A missing key gives an empty string rather than null.
            this.chapter_id = contentJson.optString("chapter_id", "");
            this.chapter_name = contentJson.optString("chapter_name", "");
            this.chapter_number = contentJson.optString("chapter_number", "");
            this.chapter_lock = contentJson.optString("chapter_lock", "");
            this.volume_name = contentJson.optString("volume_name", "");
        }
    }
}
