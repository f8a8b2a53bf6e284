/*
 * Wraps two analytics libraries behind one singleton: AppsFlyer for attribution and named events,
 * and Facebook's AppEventsLogger for app events. initEventSDK must run first, because it creates
 * the shared logger and the local repository, starts AppsFlyer tracking, and forwards conversion
 * callbacks to the caller's listener. deepLink and getConversionData register further forwarding
 * listeners in the same way. submitData and submitCustomData send maps to AppsFlyer, while the log
 * methods build Bundles with fb_ style keys and send them through the logger.
 */
package com.dormefen.sdk.abroadlib.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.dormefen.sdk.abroadlib.event.parameter.XianyuEventParameter;
import com.dormefen.sdk.abroadlib.repository.TaskDatasource;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalRepository;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class XianyuEventSDK {

    /**
     * Created on the first getIntance call and reused after that.
     */
    private static XianyuEventSDK sInstance;
    /**
     * Assigned only in initEventSDK, and read by submitCustomData, which therefore has to come
     * after initialisation.
     */
    private TaskDatasource mLocalDataSource;

    private XianyuEventSDK() {}

    public static XianyuEventSDK getIntance() {
        if (sInstance == null) {
            sInstance = new XianyuEventSDK();
        }
        return sInstance;
    }

    /**
     * Shared Facebook logger, null until initEventSDK assigns it. Every log method except
     * logInitiatedCheckoutEvent sends through this field.
     */
    AppEventsLogger logger = null;
    /**
     * 初始化自定义事件sdk
     * 集成af sdk
     */
    public void initEventSDK(Application application, String key, final XianyuConversionListener listener) {
        // Built from the application context, so the logger holds no reference to an Activity.
        logger = AppEventsLogger.newLogger(application.getApplicationContext());
        //conversion listener
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            // Each of the four callbacks passes the AppsFlyer data or error text unchanged to the
            // caller's listener. A null listener makes the first callback throw
            // NullPointerException.
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                //回到客户
                listener.onInstallConversionDataLoaded(map);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                listener.onInstallConversionFailure(errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                listener.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                listener.onAttributionFailure(errorMessage);
            }
        };
        // This repository later supplies the deviceID value that submitCustomData attaches.
        mLocalDataSource = new TaskLocalRepository(application.getApplicationContext());
        // The forwarding listener and the dev key are handed to AppsFlyer here, and startTracking
        // then receives the same key, so both calls depend on one key string.
        AppsFlyerLib.getInstance().init(key,conversionListener,application.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(application,key);
        //debug 模式
        AppsFlyerLib.getInstance().setDebugLog(true);    }

    /**
     * 需要采集url 中的广告渠道id参数 在initEventSDK 之后执行
     */
    public void deepLink(Activity activity, final XianyuConversionListener listener) {
        // Hands the Activity's launch data to AppsFlyer, then registers a forwarding listener tied
        // to that Activity.
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        // Forwards all four callbacks unchanged, in the same way as the listener built in
        // initEventSDK.
        AppsFlyerLib.getInstance().registerConversionListener(activity, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                listener.onInstallConversionDataLoaded(map);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                listener.onInstallConversionFailure(errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                listener.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                listener.onAttributionFailure(errorMessage);
            }
        });
    }

    /**
     * 自定义采集数据
     * 填入采集自定义数据的key 和数据格式化的键值对
     */
    public void submitCustomData(Context context,String key,Map<String, Object> data) {
        // Looks up the value stored under deviceID in the repository created by initEventSDK.
        String deviceId = mLocalDataSource.get("deviceID");
        // Writes into the caller's map, so the map must be mutable and the caller sees the new
        // entry. An existing deviceID entry is overwritten: {score=10} is sent as {score=10,
        // deviceID=<stored value>} under the given key.
        data.put("deviceID",deviceId);
        AppsFlyerLib.getInstance().trackEvent(context,key,data);
    }


    /**
     * 不同的事件数据build
     */
    public void submitData(Context context,XianyuEventParameter.EventName eventName, Map<String, Object> data) {
        // Switching on a null eventName throws NullPointerException, and a constant without a case
        // sends nothing. Unlike submitCustomData, this path adds no deviceID and passes data
        // unchanged.
        switch (eventName) {
            // Each case only chooses the predefined AppsFlyer event name. For example, CART sends
            // the same map as af_add_to_cart.
            case LEVEL:
                AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", data);
                break;
            case PAYMENT_INFO:
                AppsFlyerLib.getInstance().trackEvent(context, "af_add_payment_info", data);
                break;
            case CART:
                AppsFlyerLib.getInstance().trackEvent(context, "af_add_to_cart", data);
                break;
            case WISHLIST:
                AppsFlyerLib.getInstance().trackEvent(context, "af_add_to_wishlist", data);
                break;
            case COMPLETE_REGISTRATION:
                AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", data);
                break;
            case TUTORIAL_COMPELE:
                AppsFlyerLib.getInstance().trackEvent(context, "af_tutorial_completion", data);
                break;
            case CHECKOUT:
                AppsFlyerLib.getInstance().trackEvent(context, "af_initiated_checkout", data);
                break;
            case PURCHASE:
                AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", data);
                break;
            case RATE:
                AppsFlyerLib.getInstance().trackEvent(context, "af_rate", data);
                break;
            case SEARCH:
                AppsFlyerLib.getInstance().trackEvent(context, "af_search", data);
                break;
            case SPENT_CREDITS:
                AppsFlyerLib.getInstance().trackEvent(context, "af_spent_credits", data);
                break;
            case ACHIEVEMENT_UNLOCKED:
                AppsFlyerLib.getInstance().trackEvent(context, "af_achievement_unlocked", data);
                break;
            case CONTENT_VIEW:
                AppsFlyerLib.getInstance().trackEvent(context, "af_content_view", data);
                break;
            case LIST_VIEW:
                AppsFlyerLib.getInstance().trackEvent(context, "af_list_view", data);
                break;
            case TRAVEL_BOOKING:
                AppsFlyerLib.getInstance().trackEvent(context, "af_travel_booking", data);
                break;
            case SHARE:
                AppsFlyerLib.getInstance().trackEvent(context, "af_share", data);
                break;
            case INVITE:
                AppsFlyerLib.getInstance().trackEvent(context, "af_invite", data);
                break;
            case LOGIN:
                AppsFlyerLib.getInstance().trackEvent(context, "af_login", data);
                break;
            case REENGAGE:
                AppsFlyerLib.getInstance().trackEvent(context, "af_re_engage", data);
                break;
            // NOTIFICATION is reported as an app open from a push notification, not as a
            // notification receipt.
            case NOTIFICATION:
                AppsFlyerLib.getInstance().trackEvent(context, "af_opened_from_push_notification", data);
                break;
            // UPDATE is the last mapped constant, and control leaves the switch after it.
            case UPDATE:
                AppsFlyerLib.getInstance().trackEvent(context, "af_update", data);
                break;

        }
    }

    /**
     *唯一 AF ID
     */
    public String getAppsFlyerUID(Context context) {
        // Delegates to AppsFlyer, which generates and keeps this device-level ID.
        return  AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * set CustomerUserID 针对cross devices
     */
    public void setCustomerUserId(String customerUserId) {
        // Stored in the AppsFlyer singleton only. This class keeps no copy.
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
    }
    /**
     * 传递邮箱
     */
    public void setUserEmails(String... emails) {
        // The varargs array is passed whole, so calling with no arguments sends an empty array.
        AppsFlyerLib.getInstance().setUserEmails(emails);
    }

    /**
     * 会话数据
     */
    public void getConversionData(Activity activity, final XianyuConversionListener listener) {
        // Same forwarding as deepLink but without sending launch data, so it only registers the
        // listener.
        AppsFlyerLib.getInstance().registerConversionListener(activity, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                listener.onInstallConversionDataLoaded(map);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                listener.onInstallConversionFailure(errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                listener.onAppOpenAttribution(map);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                listener.onAttributionFailure(errorMessage);
            }
        });
    }

    /**
     *  facebook
     */
    public void setFbEventDebug(boolean isOpen) {
        // isOpen sets only the debug flag, while APP_EVENTS logging behaviour is added on every
        // call, even when isOpen is false.
        FacebookSdk.setIsDebugEnabled(isOpen);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    /**
     * Custom
     */
    public void logCustomEvent(String eventName) {
        // Sends just the event name, with no parameters and no value to sum.
        logger.logEvent(eventName);
    }

    /**
     * The level is sent as a string under fb_level.
     */
    public void logAchievedLevelEvent(String level) {
        Bundle params = new Bundle();
        params.putString("fb_level", level);
        logger.logEvent("fb_mobile_level_achieved", params);
    }

    /**
     * The boolean becomes an int under fb_success: true sends 1 and false sends 0.
     */
    public void logAddedPaymentInfoEvent(boolean isSuccess) {
        Bundle params = new Bundle();
        params.putInt("fb_success", isSuccess ? 1 : 0);
        logger.logEvent("fb_mobile_add_payment_info", params);
    }

    /**
     * price is passed as the event's value to sum, not in the Bundle, and currency travels as a
     * plain string under fb_currency.
     */
    public void logAddedToCartEvent(String cartName, String itemId, String contentType, String currency, double price) {
        Bundle params = new Bundle();
        params.putString("fb_content", cartName);
        params.putString("fb_content_id", itemId);
        params.putString("fb_content_type", contentType);
        params.putString("fb_currency", currency);
        logger.logEvent("fb_mobile_add_to_cart", price, params);
    }

    /**
     * Follows the cart event's pattern: amount becomes the value to sum and the other fields go
     * into the Bundle.
     */
    public void logAddedToWishlistEvent(String currency, String contentData, String contentId, String contentType, double amount) {
        Bundle params = new Bundle();
        params.putString("fb_content", contentData);
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        params.putString("fb_currency", currency);
        logger.logEvent("fb_mobile_add_to_wishlist", amount, params);
    }

    /**
     * Only the registration method string is sent, under fb_registration_method, through the
     * shared logger.
     */
    public void logCompletedRegistrationEvent(Context context, String registrationMethod) {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", registrationMethod);
        logger.logEvent("fb_mobile_complete_registration", params);
    }

    /**
     * isSuccess is sent as 1 or 0 under fb_success, next to the content strings.
     */
    public void logCompletedTutorialEvent(String content, String contentId, boolean isSuccess) {
        Bundle params = new Bundle();
        params.putString("fb_content", content);
        params.putString("fb_content_id", contentId);
        params.putInt("fb_success", isSuccess ? 1 : 0);
        logger.logEvent("fb_mobile_tutorial_completion", params);
    }

    /**
     * Builds its own logger from the given context, so unlike the other log methods it does not
     * depend on initEventSDK.
     */
    public void logInitiatedCheckoutEvent(Context context, String currency, String contentData, String contentId, int amount, boolean isSuccess, String contentType, double price) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("fb_content", contentData);
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        // amount is an item count stored in the Bundle, while price is the summed value. isSuccess
        // is reported as fb_payment_info_available, 1 or 0.
        params.putInt("fb_num_items", amount);
        params.putInt("fb_payment_info_available", isSuccess ? 1 : 0);
        params.putString("fb_currency", currency);
        logger.logEvent("fb_mobile_initiated_checkout", price, params);
    }

    /**
     * Delegates to the logger's purchase call, which takes a BigDecimal and a java.util.Currency
     * instead of the string currency the other methods use.
     */
    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        logger.logPurchase(amount, currency, parameters);
    }

    /**
     * maxRatingValue goes into the Bundle as an int, and price becomes the value to sum.
     */
    public void logRatedEvent(String contentType, String content, String contentId, int maxRatingValue, double price) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", contentType);
        params.putString("fb_content", content);
        params.putString("fb_content_id", contentId);
        params.putInt("fb_max_rating_value", maxRatingValue);
        logger.logEvent("fb_mobile_rate", price, params);
    }

    /**
     * No value to sum is sent; the search text goes under fb_search_string and the outcome as 1 or
     * 0.
     */
    public void logSearchedEvent(String contentType, String content, String contentId, String searchString, boolean isSuccess) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", contentType);
        params.putString("fb_content", content);
        params.putString("fb_content_id", contentId);
        params.putString("fb_search_string", searchString);
        params.putInt("fb_success", isSuccess ? 1 : 0);
        logger.logEvent("fb_mobile_search", params);
    }

    /**
     * price is the value to sum, and unlike the cart and content-view events no currency key is
     * added.
     */
    public void logSpentCreditsEvent(String content, String contentId, String contentType, double price) {
        Bundle params = new Bundle();
        params.putString("fb_content", content);
        params.putString("fb_content_id", contentId);
        params.putString("fb_content_type", contentType);
        logger.logEvent("fb_mobile_spent_credits", price, params);
    }

    /**
     * Carries only a description string under fb_description.
     */
    public void logUnlockedAchievementEvent(String description) {
        Bundle params = new Bundle();
        params.putString("fb_description", description);
        logger.logEvent("fb_mobile_achievement_unlocked", params);
    }

    /**
     * Sends the content fields with a currency string, and price becomes the value to sum.
     */
    public void logViewedContentEvent(String contentType, String content, String contentId, String currency, double price) {
        Bundle params = new Bundle();
        params.putString("fb_content_type", contentType);
        params.putString("fb_content", content);
        params.putString("fb_content_id", contentId);
        params.putString("fb_currency",currency);
        logger.logEvent("fb_mobile_content_view", price, params);
    }

    /**
     * Uses the plain event name Subscribe rather than an fb_mobile_ one, with the order ID and
     * currency in the Bundle and price as the value to sum.
     */
    public void logSubscribeEvent(String orderId, String currency, double price) {
        Bundle params = new Bundle();
        params.putString("fb_order_id", orderId);
        params.putString("fb_currency",currency);
        logger.logEvent("Subscribe", price, params);
    }

    /**
     * Same shape as the Subscribe event, sent under the name StartTrial.
     */
    public void logStartTrialEvent(String orderId, String currency, double price) {
        Bundle params = new Bundle();
        params.putString("fb_order_id", orderId);
        params.putString("fb_currency",currency);
        logger.logEvent("StartTrial", price, params);
    }

    /**
     * Sends the name Contact with no parameters.
     */
    public void logContactEvent() {
        logger.logEvent("Contact");
    }

    public void logFindLocationEvent() {
        logger.logEvent("FindLocation");
    }

    /**
     * The ad type goes under ad_type, a key without the fb_ prefix.
     */
    public void logAdClickEvent(String adType) {
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        logger.logEvent("AdClick", params);
    }

    /**
     * Sends the name Schedule with no parameters.
     */
    public void logScheduleEvent() {
        logger.logEvent("Schedule");
    }

    /**
     * Same shape as the ad click event, sent under the name AdImpression.
     */
    public void logAdImpressionEvent(String adType) {
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        logger.logEvent("AdImpression", params);
    }

    /**
     * Sends the name CustomizeProduct with no parameters, through the shared logger like the other
     * log methods.
     */
    public void logCustomizeProductEvent() {
        logger.logEvent("CustomizeProduct");
    }

}
