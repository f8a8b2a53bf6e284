/*
 * Request payload for switching accounts: an account type string plus a nested account info
 * object. Gson writes the nested object as a JSON object under "account_info" with the id, token
 * and sign keys.
 */
package com.dormefen.sdk.abroadlib.repository.entity.request;

import com.google.gson.annotations.SerializedName;

public class XianyuSwitchRequestData extends XianyuBaseRequest {

    @SerializedName("account_type")
    private String mAccType;

    /**
     * Stays null until setAccInfo is called, because no constructor sets it.
     */
    @SerializedName("account_info")
    private XianyuSwitchRequestEntity mAccInfo;


    public String getAccType() {
        return mAccType;
    }

    public void setAccType(String mAccType) {
        this.mAccType = mAccType;
    }

    public XianyuSwitchRequestEntity getAccInfo() {
        return mAccInfo;
    }

    public void setAccInfo(XianyuSwitchRequestEntity mAccInfo) {
        this.mAccInfo = mAccInfo;
    }

    /**
     * Static, so it can be built without an outer instance, as in new
     * XianyuSwitchRequestData.XianyuSwitchRequestEntity(id, token, sign).
     */
    public static class XianyuSwitchRequestEntity{

        @SerializedName("account_id")
        private String mAccID;

        @SerializedName("account_token")
        private String mAccToken;

        @SerializedName("account_sign")
        private String mAccSign;

        /**
         * Arguments run id, token, sign, matching account_id, account_token and account_sign.
         */
        public XianyuSwitchRequestEntity(String mAccID, String mAccToken, String mAccSign) {
            this.mAccID = mAccID;
            this.mAccToken = mAccToken;
            this.mAccSign = mAccSign;
        }

        public String getAccID() {
            return mAccID;
        }

        public void setAccID(String mAccID) {
            this.mAccID = mAccID;
        }

        public String getAccToken() {
            return mAccToken;
        }

        public void setAccToken(String mAccToken) {
            this.mAccToken = mAccToken;
        }

        public String getAccSign() {
            return mAccSign;
        }

        public void setAccSign(String mAccSign) {
            this.mAccSign = mAccSign;
        }
    }
}
