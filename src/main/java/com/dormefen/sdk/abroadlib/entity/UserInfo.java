/*
 * Process-wide store of the current user's string data, with checks for whether the Google or
 * Facebook key holds a value.
 */
package com.dormefen.sdk.abroadlib.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    public static final String FACEBOOK = "facebook";

    public static final String GOOGLE = "google";

    public static final String MEMBER_ID = "member_id";

    public static final String APP_TOKEN = "app_token";

    private static UserInfo sUserInfo;

    private Map<String, String> mDatas;
    private UserInfo () {
        mDatas = new HashMap<>();
    }

    public static UserInfo getInstance() {
        if (sUserInfo == null) {
            sUserInfo = new UserInfo();
        }
        return sUserInfo;
    }

    /**
     * Returns the live map, not a copy, so entries callers put here are what the bind checks read.
     */
    public Map<String, String> getUserInfo(){
        return mDatas;
    }

    /**
     * Null and empty values both count as not bound.
     */
    public boolean isBindGoogle() {
       return !TextUtils.isEmpty(mDatas.get(GOOGLE));

    }

    public boolean isBindFacebook() {
        return !TextUtils.isEmpty(mDatas.get(FACEBOOK));
    }


}
