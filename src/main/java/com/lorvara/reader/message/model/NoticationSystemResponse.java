/*
 * Parses the system-notification list. Each element of "list" becomes a MessageModel carrying the
 * sender id, avatar, nickname, date strings, message text and unread count.
 */
package com.lorvara.reader.message.model;

import com.lorvara.reader.net.JungResponser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述 : 系统通知
 */

public class NoticationSystemResponse extends JungResponser {
    /**
     * Filled in array order by parse. parse does not clear it, so repeated parses accumulate
     * entries.
     */
    public List<MessageModel> messageModelList = new ArrayList<>();

    public NoticationSystemResponse(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONArray jsonArray =data.optJSONArray("list");
            if (jsonArray != null) {
                for(int i = 0;i < jsonArray.length();i ++){
                    MessageModel messageModel = new MessageModel("");
                    messageModel.parse(jsonArray.optJSONObject(i));
                    messageModelList.add(messageModel);
                }
            }
    }

    /**
     * One system message. fuid and unread are read with optInt and default to 0. msg_date and
     * msgDate are two separate fields filled from two different keys.
     */
    public static class MessageModel extends JungResponser{
        public int fuid;
        public String headImg;
        public String nickname;
        public String msg_date;
        public String msg_content;
        public int unread;
        public String msgDate;

        public MessageModel(String result) {
            super(result);
        }

        @Override
        public void parse(JSONObject data) {
            super.parse(data);
            fuid = data.optInt("fuid");
            headImg = data.optString("headImg");
            nickname = data.optString("nickname");
            msg_date = data.optString("msg_date");
            msg_content = data.optString("msg_content");
            unread = data.optInt("unread");
            msgDate = data.optString("msgDate");
        }
    }
}
