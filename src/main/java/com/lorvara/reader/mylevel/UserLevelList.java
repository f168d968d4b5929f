/*
 * Turns the user-level payload into the current level and three display rows: check-in reward,
 * followed-author limit and collection limit. parse reads the required "current" object and the
 * optional "next" object. Each row's subtitle comes from the current level, and its desc describes
 * the next level or stays empty when "next" is absent. A missing or non-object "current" throws
 * JSONException, which is caught and printed, so no rows are added in that case.
 */
package com.lorvara.reader.mylevel;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLevelList   extends JungResponser {

    /**
     * Filled only by parse, with three rows per successful call. It is not cleared first, so
     * parsing twice yields six rows.
     */
    public List<LevelItem> listDatas = new ArrayList<>();

    public UserLevelList(String result) {
        super(result);
    }


    public UserLevelItem currentUserLevel = new UserLevelItem("");

    @Override
    public void parse(JSONObject data) {
        super.parse(data);

        if (data != null) {
            try {
                // getJSONObject throws when "current" is absent, which skips everything up to the
                // catch block.
                JSONObject jsonObject = data.getJSONObject("current");
                currentUserLevel.parse(jsonObject);

                // "next" is optional. When it is missing (already at the highest level), the rows
                // get no next-level text.
                jsonObject = data.optJSONObject("next");

                UserLevelItem nextLevel = new UserLevelItem("");
                // UserLevelItem.parse skips its fields when given null. Each desc below also
                // checks jsonObject, so the unset next-level values are never displayed.
                nextLevel.parse(jsonObject);
                LevelItem checkInItem = new LevelItem();
                checkInItem.title = "海星";
                // level_rec is a string. When the key is missing, optString gives an empty string
                // and the subtitle reads "签到个".
                checkInItem.subtitle = "签到" + currentUserLevel.level_rec + "个";
                // For example, a "next" object with level_number 4 and level_rec "20" gives
                // "下一等级LV.4每日签到20海星".
                checkInItem.desc = jsonObject == null ? "" : "下一等级LV."+nextLevel.level_number + "每日签到"+nextLevel.level_rec+"海星";
                listDatas.add(checkInItem);
                LevelItem concernItem = new LevelItem();
                concernItem.title = "关注作者上限";
                concernItem.subtitle = ""+currentUserLevel.level_concern + "个";
                concernItem.desc = jsonObject == null ? "" : "下一等级LV."+nextLevel.level_number + "关注上限"+nextLevel.level_concern+"个";
                listDatas.add(concernItem);
                LevelItem collItem = new LevelItem();
                collItem.title = "作品收藏上限";
                collItem.subtitle = ""+currentUserLevel.level_coll + "个";
                collItem.desc = jsonObject == null ? "" : "下一等级LV."+nextLevel.level_number + "收藏上限"+nextLevel.level_coll+"个";
                listDatas.add(collItem);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public static class LevelItem{
        public String title;
        public String subtitle;
        public String desc;
    }


    /**
     * One level's data. level_number is an int that is 0 when missing. The reward and limit values
     * are kept as strings, so the rows concatenate them exactly as received.
     */
    public static class UserLevelItem extends JungResponser {

        public UserLevelItem(String result) {
            super(result);
        }

        public String level;
        public int level_number;
        public String level_rec;
        public String level_concern;
        public String level_coll;

        @Override
        public void parse(JSONObject data) {
            super.parse(data);
            if (data != null) {
                level = data.optString("level");
                level_number = data.optInt("level_number");
                level_rec = data.optString("level_rec");
                level_concern = data.optString("level_concern");
                level_coll = data.optString("level_coll");
            }
        }
    }


}
