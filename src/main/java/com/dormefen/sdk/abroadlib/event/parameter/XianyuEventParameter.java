/*
 * Holds string keys for analytics event parameters, each prefixed "af_", plus two enums that tie
 * an int code to each event name and to each hashing option. Nothing here sends events or hashes
 * data; callers read the keys and call getValue to get the codes.
 */
package com.dormefen.sdk.abroadlib.event.parameter;

public class XianyuEventParameter {

    public static final class EventParameter {

        public static final String CONTENT = "af_content";
        public static final String CONTENT_ID = "af_content_id";
        public static final String CONTENT_TYPE = "af_content_type";
        public static final String CURRENCY = "af_currency";
        public static final String DESCRIPTION = "af_description";
        public static final String LEVEL = "af_level";
        public static final String MAX_RATING_VALUE = "af_max_rating_value";
        public static final String PAYMENT_INFO_AVAILIBLE = "af_payment_info_available";
        public static final String PRICE = "af_price";
        public static final String QUANTITY = "af_quantity";
        public static final String RATING_VALUE = "af_rating_value";
        public static final String REGISTRATION_METHOD = "af_registration_method";
        public static final String REVENUE = "af_revenue";
        public static final String SCORE = "af_score";
        public static final String SEARCH_STRING = "af_search_string";
        public static final String SUCCESS = "af_success";
    }

    /**
     * Each code equals the constant's position in the list, from LEVEL at 0 to UPDATE at 20, so
     * inserting a constant mid-list would break that match unless later codes are renumbered.
     */
    public enum EventName {
        LEVEL(0),
        PAYMENT_INFO(1),
        CART(2),
        WISHLIST(3),
        COMPLETE_REGISTRATION(4),
        TUTORIAL_COMPELE(5),
        CHECKOUT(6),
        PURCHASE(7),
        RATE(8),
        SEARCH(9),
        SPENT_CREDITS(10),
        ACHIEVEMENT_UNLOCKED(11),
        CONTENT_VIEW(12),
        LIST_VIEW(13),
        TRAVEL_BOOKING(14),
        SHARE(15),
        INVITE(16),
        LOGIN(17),
        REENGAGE(18),
        NOTIFICATION(19),
        UPDATE(20);

        /**
         * The constructor always overwrites this initial 0.
         */
        private int value = 0;

        private EventName(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes run from NONE at 0 to SHA256 at 3. The names match standard digest algorithms, but
     * this enum only stores the code.
     */
    public enum EventCryptType {
        NONE(0),
        SHA1(1),
        MD5(2),
        SHA256(3);

        private int mValue = 0;

        private EventCryptType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
