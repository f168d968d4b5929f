/*
 * Maps each entry of the response's "list" array onto a BookItem and appends it to the inherited
 * bookItemList. The novel fields are reused to carry period data: the author's head image becomes
 * the cover and the period date becomes the update text.
 */
package com.lorvara.reader.mainfragment.bookrack;

import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.bookrack.BookList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取书籍刊期列表
 */

public class BookDetailReponser extends BookList {

    public BookDetailReponser(String content) {
        super(content);
    }


    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing or non-array "list" leaves bookItemList unchanged.
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject detailObject = jsonArray.optJSONObject(i);
                    BookItem bookItem = new BookItem("");
                    bookItem.novel_id = detailObject.optString("period_id");
                    bookItem.novel_name = detailObject.optString("period_name");
                    bookItem.novel_desc = detailObject.optString("period_desc");
                    bookItem.novel_cover = detailObject.optString("period_author_head");
                    bookItem.novel_update = detailObject.optString("period_date");
                    bookItem.novel_author = detailObject.optString("period_author_name");
                    // period_desc fills both novel_desc and chapter_name, so the two always hold
                    // the same text.
                    bookItem.chapter_name = detailObject.optString("period_desc");
                    bookItemList.add(bookItem);
                }
            }
        }
    }
}
