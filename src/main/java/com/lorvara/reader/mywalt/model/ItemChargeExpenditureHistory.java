/*
 * Maps a JSON object onto one charge-log record: the constructor hands the raw response to the
 * superclass, and parse copies eight log_ keys into fields, giving 0 for a missing log_id and an
 * empty string for any other missing key.
 */
package com.lorvara.reader.mywalt.model;

import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

/**
 * 阅读币消费记录
 */
public class ItemChargeExpenditureHistory extends JungResponser {

    public int log_id;
    public String log_title;
    public String log_module;
    public String log_time;
    public String log_number;
    public String log_source;
    public String log_unit;
    public String log_date;

    public ItemChargeExpenditureHistory(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        log_id = data.optInt("log_id");
        log_title = data.optString("log_title");
        log_module = data.optString("log_module");
        log_time = data.optString("log_time");
        log_number = data.optString("log_number");
        log_source = data.optString("log_source");
        log_unit = data.optString("log_unit");
        log_date = data.optString("log_date");
    }
}
