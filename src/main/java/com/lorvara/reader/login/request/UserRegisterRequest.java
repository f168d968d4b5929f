/*
 * Packs the full set of registration fields into query-string parameters on a JungRequestParam
 * subclass, so a caller fills one object and posts it.
 */
package com.lorvara.reader.login.request;

import com.lorvara.reader.net.JungRequestParam;

public class UserRegisterRequest extends JungRequestParam {
    /**
     * Each argument is added under its own key in call order; no argument is validated or skipped
     * here.
     */
    public void register(String regType, String regName, String identifyCode, String password,
                         String password_c, String nickName, String gender, String signature, String profileImage) {
        addQueryStringParameter("regType", regType);
        addQueryStringParameter("regName", regName);
        addQueryStringParameter("identifyCode", identifyCode);
        addQueryStringParameter("password", password);
        addQueryStringParameter("password_c", password_c);
        addQueryStringParameter("nickName", nickName);
        addQueryStringParameter("gender", gender);
        addQueryStringParameter("signature", signature);
        addQueryStringParameter("profileImage", profileImage);
    }

}
