/*
 * Parses a subscription-list response: after the base parse it reads the "list" array and turns
 * each element, in order, into a BookItem filled from the same-named keys. A null data object or a
 * missing array leaves list empty.
 */
package com.lorvara.reader.subscription;

import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionList extends JungResponser {

    public List<BookItem> list = new ArrayList<>();

    public SubscriptionList(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data == null) {
            return;
        }
        JSONArray jsonArray = data.optJSONArray("list");
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            BookItem bookItem = new BookItem("");
            // optString yields an empty string for a missing key, so absent fields become ""
            // rather than null.
            bookItem.novel_id = jsonObject.optString("novel_id");
            bookItem.novel_name = jsonObject.optString("novel_name");
            bookItem.novel_cover = jsonObject.optString("novel_cover");
            bookItem.novel_author = jsonObject.optString("novel_author");
            bookItem.novel_info = jsonObject.optString("novel_info");
            bookItem.type_id = jsonObject.optString("type_id");
            bookItem.type_name = jsonObject.optString("type_name");
            bookItem.chapter_id = jsonObject.optString("chapter_id");
            bookItem.chapter_name = jsonObject.optString("chapter_name");
            list.add(bookItem);
        }
    }
}
