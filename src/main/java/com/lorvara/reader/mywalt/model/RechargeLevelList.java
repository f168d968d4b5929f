/*
 * Parses a top-up price list from the object given to parse: a ratio value, numbered tip lines
 * joined into one text block, and one RechargeLevelItem per entry of the list array. A null data
 * object leaves the defaults: ratio 1, empty tips and no items.
 */
package com.lorvara.reader.mywalt.model;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值档次列表
 */
public class RechargeLevelList extends JungResponser {

    public int ratio = 1;

    public List<RechargeLevelItem> levelItems = new ArrayList<>();

    /**
     * Neither this builder nor levelItems is cleared, so calling parse twice appends the tips and
     * items a second time.
     */
    public StringBuilder tips = new StringBuilder();

    public RechargeLevelList(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            ratio = data.optInt("ratio", 1);

            JSONArray jsonArrayTips = data.optJSONArray("tips");
            if (jsonArrayTips != null) {
                for (int i = 0; i < jsonArrayTips.length(); i++) {
                    // Numbers each tip from 1 and ends it with CRLF; for example, tips ["Bonus",
                    // "Limit"] give "1 Bonus\r\n2 Limit\r\n".
                    tips.append("" + (i + 1)).append(" ").append(jsonArrayTips.optString(i)).append("\r\n");
                }
            }

            JSONArray jsonArray = data.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = jsonArray.optJSONObject(i);
                    // Built with an empty result only to satisfy the constructor; its values come
                    // solely from parse(temp).
                    RechargeLevelItem rechargeLevelItem = new RechargeLevelItem("");
                    rechargeLevelItem.parse(temp);
                    levelItems.add(rechargeLevelItem);
                }
            }
        }
    }

    public static class RechargeLevelItem extends JungResponser{

        /**
         * 充值金额
         */
        public int money;
        public int realMoney; // 真实支付金额
        public int reward; // 赠送金额
        public int gold; // 获得阅读币

        public RechargeLevelItem(String result) {
            super(result);
        }

        @Override
        public void parse(JSONObject data) {
            super.parse(data);
            money = data.optInt("money");
            realMoney = data.optInt("realMoney");
            reward = data.optInt("reward");
            gold = data.optInt("gold", 0);
        }
    }
}
