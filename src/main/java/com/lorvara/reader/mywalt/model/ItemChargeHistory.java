/*
 * Maps one top-up record from JSON: the constructor passes the raw response to the superclass, and
 * parse reads log_id as an int and eleven more keys as strings, giving 0 or an empty string when a
 * key is missing.
 */
package com.lorvara.reader.mywalt.model;

import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

/**
 * 充值记录
 */
public class ItemChargeHistory extends JungResponser {

    public int log_id;
    public String log_type;
    public String log_time;
    public String log_gold;
    public String log_source;
    public String title;
    public String charge_gold;
    public String charge_money;
    public String charge_source;
    public String charge_paydate;
    public String charge_addtime;
    public String charge_id;

    public ItemChargeHistory(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        log_id = data.optInt("log_id");
        log_type = data.optString("log_type");
        log_time = data.optString("log_time");
        log_gold = data.optString("log_gold");
        log_source = data.optString("log_source");
        title = data.optString("title");
        // Amounts stay strings, so a JSON number such as 100 arrives as the text "100" and must be
        // parsed before any arithmetic.
        charge_gold = data.optString("charge_gold");
        charge_money = data.optString("charge_money");
        charge_source = data.optString("charge_source");
        charge_paydate = data.optString("charge_paydate");
        charge_addtime = data.optString("charge_addtime");
        charge_id = data.optString("charge_id");
    }
}
