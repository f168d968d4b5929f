/*
 * Parses a response whose data.list entries each become an ItemChargeExpenditureHistory, appended
 * to list in array order after the base class's parse.
 */
package com.lorvara.reader.mywalt.model;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费记录列表，记录在 data.list
 */
public class ChargeExpenditureList extends JungResponser {

    public List<ItemChargeExpenditureHistory> list = new ArrayList<>();

    public ChargeExpenditureList(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        // Null data or no list array leaves jsonArray null; the loop condition checks it, so the
        // loop never runs and list stays empty.
        JSONArray jsonArray = data == null ? null : data.optJSONArray("list");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            ItemChargeExpenditureHistory item = new ItemChargeExpenditureHistory("");
            item.parse(jsonArray.optJSONObject(i));
            list.add(item);
        }
    }
}
