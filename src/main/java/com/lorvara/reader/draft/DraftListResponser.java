/*
 * Collects the drafts in the "list" array into mData, one DraftBook per element.
 */
package com.lorvara.reader.draft;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DraftListResponser extends JungResponser {
    public List<DraftBook> mData = new ArrayList<>();

    public DraftListResponser(String responseBody) {
        super(responseBody);
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // A null json or a missing "list" adds nothing to mData.
        if (json != null){
            JSONArray jsonArray = json.optJSONArray("list");
            if (jsonArray != null){
                // mData is not cleared here, so each parse appends to what is already there.
                for (int i  = 0; i < jsonArray.length(); i++){
                    DraftBook  item = new DraftBook("");
                    item.parse(jsonArray.optJSONObject(i));
                    mData.add(item);
                }
            }
        }
    }
}
