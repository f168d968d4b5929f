/*
 * Turns a category list response into Item objects: each object in the "list" array is parsed into
 * an Item and appended to mData in array order. Two lookups then scan mData linearly and return
 * new lists, one matching the parent id and one matching the id, so callers can build a category
 * tree from the flat list.
 */
package com.lorvara.reader.author;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NovelTypesResponse extends JungResponser {
    /**
     * Parsed categories in server order; parse only appends, so a second parse call adds its
     * entries after the first ones.
     */
    public List<Item> mData = new ArrayList<Item>();

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            // A missing or non-array "list" value yields null here and leaves mData unchanged.
            JSONArray jsonArray = data.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Item item = new Item("");
                    item.parse(jsonArray.optJSONObject(i));
                    mData.add(item);
                }
            }
        }
    }

    public NovelTypesResponse(String result) {
        super(result);
    }

    /**
     * Collects the children of a parent, meaning the items whose type_pid equals pid, in mData
     * order; it returns an empty list when none match.
     */
    public List<Item> getSubItemsById(int pid) {
        List<Item> tempList = new ArrayList<Item>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).type_pid == pid) {
                tempList.add(mData.get(i));
            }
        }
        return tempList;
    }

    /**
     * Same scan keyed on type_id; it returns more than one item if the server repeats an id.
     */
    public List<Item> getItemsById(int id) {
        List<Item> tempList = new ArrayList<Item>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).type_id == id) {
                tempList.add(mData.get(i));
            }
        }
        return tempList;
    }

    public static class Item extends JungResponser {
        public List<Item> subList = new ArrayList<>();
        public int type_id;//	类别ID
        public String type_name;//类别名
        public int type_pid;//	父类别ID
        public int type_rec;
        public int type_lock;
        public int novelCount;//漫画数量
        public String cover;


        public Item(String result) {
            super(result);
        }

        @Override
        public void parse(JSONObject data) {
            super.parse(data);
            // Missing integer keys fall back to 0 and missing string keys to an empty string, so a
            // category without type_pid counts as a child of parent 0.
            this.type_id = data.optInt("type_id");
            this.type_name = data.optString("type_name");
            this.type_pid = data.optInt("type_pid");
            this.type_rec = data.optInt("type_rec");
            this.type_lock = data.optInt("type_lock");
            this.novelCount = data.optInt("novelCount");
            this.cover = data.optString("cover");
        }
    }

}
