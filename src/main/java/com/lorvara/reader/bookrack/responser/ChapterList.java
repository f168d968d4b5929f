/*
 * Parses a chapter list response: after the base parse, each element of data.list becomes a
 * ChapterListItem appended to chapterItemList in array order.
 */
package com.lorvara.reader.bookrack.responser;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 章节列表，章节在 data.list
 */
public class ChapterList extends JungResponser {

    public List<ChapterListItem> chapterItemList = new ArrayList<ChapterListItem>();

    public ChapterList(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        // A null data object or a missing list leaves chapterItemList empty rather than throwing.
        JSONArray jsonArray = data == null ? null : data.optJSONArray("list");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            ChapterListItem item = new ChapterListItem("");
            item.parse(jsonArray.optJSONObject(i));
            chapterItemList.add(item);
        }
    }
}
