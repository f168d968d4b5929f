/*
 * Turns the data array of a response into BookItem objects, one per element, kept in array order.
 */
package com.lorvara.reader.author;

import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorList extends JungResponser {
    public AuthorList(String source) {
        super(source);
    }

    public List<BookItem> mData = new ArrayList<>();

    @Override
    public void parse(JSONObject contentData) {
        super.parse(contentData);
        // A missing or non-array data key leaves mData unchanged; entries are appended, so
        // repeated parses accumulate.
        JSONArray jsonArray = contentData.optJSONArray("data");
        if (jsonArray != null) {
            for (int loop = 0; loop < jsonArray.length(); loop++) {
                BookItem item = new BookItem("");
                item.parse(jsonArray.optJSONObject(loop));
                mData.add(item);

            }
        }
    }
}
