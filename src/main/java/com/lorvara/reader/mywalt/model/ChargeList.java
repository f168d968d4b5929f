/*
 * Turns a response into ItemChargeHistory records: the base class parses first, then each element
 * of data.list is parsed and appended to list.
 */
package com.lorvara.reader.mywalt.model;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录列表，记录在 data.list
 */
public class ChargeList extends JungResponser {

    public List<ItemChargeHistory> list = new ArrayList<>();

    public ChargeList(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        // With null data or no list, jsonArray is null and the loop never runs, leaving list
        // empty.
        JSONArray jsonArray = data == null ? null : data.optJSONArray("list");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            ItemChargeHistory item = new ItemChargeHistory("");
            item.parse(jsonArray.optJSONObject(i));
            list.add(item);
        }
    }
}
