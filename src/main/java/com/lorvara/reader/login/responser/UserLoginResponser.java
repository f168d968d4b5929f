/*
 * Parses a login response on top of JungResponser, copying the user profile values out of the data
 * object into public string fields.
 */
package com.lorvara.reader.login.responser;

import com.lorvara.reader.net.JungResponser;

import org.json.JSONObject;

public class UserLoginResponser extends JungResponser {
    public String mobile;
    public String email;
    public String nickName;
    public String gender;
    public String signature;
    public String profileImage;
    public String gold;
    public String ticket;
    public String level;

    public UserLoginResponser(String result) {
        super(result);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            mobile = data.optString("mobile", "");
            email = data.optString("email", "");
            nickName = data.optString("nickName", "");
            gender = data.optString("gender", "");
            signature = data.optString("signature", "");
            profileImage = data.optString("profileImage", "");
            gold = data.optString("gold", "");
            ticket = data.optString("ticket", "");
            level = data.optString("level", "");
        }
    }
}
