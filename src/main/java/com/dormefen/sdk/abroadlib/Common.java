/*
 * String keys shared across the SDK for values stored through TaskDatasource.put, saved with
 * SharePrefUtil, or sent as request parameters in the pay callback.
 */
package com.dormefen.sdk.abroadlib;

public final class Common {

    public static final class CommonKey {
        public static final String LANGUAGE = "language";
        /**
         * Saved as an int taken from XianyuSDK.LAND or PORT, not as a string.
         */
        public static final String ORIENTATION = "orientation";

        public static final String LOGIN_COMMON = "common";

        public static final String LOGIN_IMEI = "imei";
        public static final String LOGIN_DEVICE_ID = "deviceID";
        public static final String LOGIN_GAME_ID = "gameID";
        public static final String LOGIN_CHANNEL_ID = "channelID";
        public static final String LOGIN_UID = "uid";
        public static final String LOGIN_SDK_TOKEN = "sdkToken";
        public static final String LOGIN_ACC_TOKEN = "accToken";

        public static final String LOGIN_ACC_TYPE = "accType";

        public static final String LOGIN_ACC_ID = "accID";
        public static final String LOGIN_ACC_SIGN = "accSign";

        public static final String LOGIN_SECRET = "secret";


        public static final String PAY_INFO = "pay_info";

        /**
         * Preference key for a serialized PurchaseData; initPay resends it and removes it only
         * after the server accepts it.
         */
        public static final String ORDER_INFO_RECEIPT = "order_info_receipt";

        /**
         * These four name the parameters that initPay sends to payCallback.
         */
        public static final String XY_ORDER = "xy_order_id";
        public static final String STATUS = "status";
        public static final String RECEIPT = "receipt";
        public static final String SIGNATURE = "signature";
    }

}
