/*
 * Parses a book list response: each object in the "list" array becomes a BookItem, appended to
 * bookItemList in array order.
 */
package com.lorvara.reader.bookrack;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookList extends JungResponser {

    public BookList(String result) {
        super(result);
    }

    /**
     * Only grows; parsing twice appends the second response's items after the first.
     */
    public List<BookItem> bookItemList = new ArrayList<BookItem>();

    @Override
    public void parse(JSONObject data) {
        if (data != null) {
            JSONArray jsonArray = data.optJSONArray("list");
            if (jsonArray != null) {
                JSONObject obj;
                for (int i = 0; i < jsonArray.length(); i++) {
                    obj = jsonArray.optJSONObject(i);
                    BookItem item = new BookItem("");
                    item.parse(obj);
                    // Recreates the list if a caller has set the public field to null, so
                    // appending never starts from a null list.
                    if (null == this.bookItemList) {
                        this.bookItemList = new ArrayList<BookItem>();
                    }
                    this.bookItemList.add(item);
                }
            }
        }
    }

}
