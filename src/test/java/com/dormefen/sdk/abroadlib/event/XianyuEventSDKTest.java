/*
 * Checks the event wrapper over AppsFlyer and the Facebook app-event logger. init() starts the SDK
 * with a key and a conversion listener that does nothing. Sent events are then found in
 * Robolectric's captured log: AppsFlyer writes one line per tracked event, and Facebook's debug
 * log writes each created event as JSON. The last test only calls every Facebook log method after
 * init, then checks the user id and the debug flags that were set.
 */
package com.dormefen.sdk.abroadlib.event;

import android.os.Bundle;

import com.appsflyer.AppsFlyerProperties;
import com.dormefen.sdk.abroadlib.SdkTestCase;
import com.dormefen.sdk.abroadlib.event.parameter.XianyuEventParameter.EventName;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalRepository;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class XianyuEventSDKTest extends SdkTestCase {


    private XianyuEventSDK init(String key) {
        // The wrapper is a shared instance, so each test's init runs again on the same object.
        XianyuEventSDK events = XianyuEventSDK.getIntance();
        events.initEventSDK(game.getApplication(), key, new XianyuConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        });
        return events;
    }

    /** How often AppsFlyer (debug log on) sent the event. */
    private static long tracked(String event) {
        // Counts AppsFlyer log lines under this tag that end in the event name. The tag carries
        // the library version, so it must match the AppsFlyer in use.
        return ShadowLog.getLogsForTag("AppsFlyer_4.8.13").stream()
                .filter(item -> item.msg.endsWith("sendTrackingWithEvent: " + event)).count();
    }

    @Test
    public void initEventSdkStartsAppsFlyerWithTheKeyAndAFacebookLogger() {
        // The key differs on every run, so a key left over from an earlier test cannot make this
        // pass.
        String key = "key-" + System.nanoTime();
        XianyuEventSDK events = init(key);
        assertEquals(key, AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        assertNotNull(events.logger);
    }

    @Test
    public void submitCustomDataAddsTheStoredDeviceId() {
        XianyuEventSDK events = init("key");
        // The device id is read from local storage at submit time, so it must be stored before the
        // call.
        new TaskLocalRepository(game).put("deviceID", "device-7");
        Map<String, Object> data = new HashMap<>();
        data.put("level", 3);
        events.submitCustomData(game, "custom_event", data);
        // The device id is added to the caller's own map, and existing entries such as level stay.
        assertEquals("device-7", data.get("deviceID"));
        assertEquals(3, data.get("level"));
        // The device id goes out as its own xianyu_device_id event, next to the custom event.
        waitFor(() -> tracked("xianyu_device_id") > 0 && tracked("custom_event") > 0);
    }

    @Test
    public void submitDataSendsEachEventUnderItsAppsFlyerName() {
        XianyuEventSDK events = init("key");
        String[] names = {"af_level_achieved", "af_add_payment_info", "af_add_to_cart", "af_add_to_wishlist",
                "af_complete_registration", "af_tutorial_completion", "af_initiated_checkout", "af_purchase",
                "af_rate", "af_search", "af_spent_credits", "af_achievement_unlocked", "af_content_view",
                "af_list_view", "af_travel_booking", "af_share", "af_invite", "af_login", "af_re_engage",
                "af_opened_from_push_notification", "af_update"};
        for (EventName eventName : EventName.values()) {
            // names is indexed by ordinal, so its order must match the EventName declaration
            // order. An added enum value without a name overflows the array.
            String name = names[eventName.ordinal()];
            // Counting before the submit lets the check pass whether or not an earlier test sent
            // the same name.
            long before = tracked(name);
            events.submitData(game, eventName, new HashMap<>());
            waitFor(() -> tracked(name) > before);
        }
    }

    @Test
    public void wishlistAndCheckoutEventsPutEachArgumentUnderItsKey() throws Exception {
        XianyuEventSDK events = init("key");
        // Debug mode makes Facebook log each created event, which is what the loop below reads.
        events.setFbEventDebug(true);
        events.logAddedToWishlistEvent("USD", "data", "item", "gem", 1.5);
        events.logInitiatedCheckoutEvent(game, "USD", "data", "item", 2, true, "gem", 1.5);
        for (String name : new String[]{"fb_mobile_add_to_wishlist", "fb_mobile_initiated_checkout"}) {
            // Facebook's debug log shows each event it creates as JSON.
            String created = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().map(item -> item.msg)
                    .filter(msg -> msg.contains("\"" + name + "\"")).reduce((first, last) -> last).get();
            // The JSON is cut from the first '{' to the last '}' of the line, dropping the text
            // around it.
            JSONObject event = new JSONObject(created.substring(created.indexOf('{'), created.lastIndexOf('}') + 1));
            assertEquals("USD", event.getString("fb_currency"));
            assertEquals("data", event.getString("fb_content"));
            assertEquals("item", event.getString("fb_content_id"));
            assertEquals("gem", event.getString("fb_content_type"));
        }
    }

    @Test
    public void appsFlyerUidIsKnown() {
        // getAppsFlyerUID answers only after init, with a non-empty id.
        assertFalse(init("key").getAppsFlyerUID(game).isEmpty());
    }

    @Test
    public void userSettingsAndFacebookEventsRunAfterInit() {
        XianyuEventSDK events = init("key");
        events.setCustomerUserId("member-1");
        events.setUserEmails("player@example.com");
        events.setFbEventDebug(true);
        events.logCustomEvent("custom");
        events.logAchievedLevelEvent("3");
        events.logAddedPaymentInfoEvent(true);
        events.logAddedToCartEvent("cart", "item", "gem", "USD", 1.5);
        events.logAddedToWishlistEvent("USD", "data", "item", "gem", 1.5);
        events.logCompletedRegistrationEvent(game, "Google");
        events.logCompletedTutorialEvent("tutorial", "t1", false);
        events.logInitiatedCheckoutEvent(game, "USD", "data", "item", 2, true, "gem", 1.5);
        events.logPurchase(new BigDecimal("0.99"), Currency.getInstance("USD"), new Bundle());
        events.logRatedEvent("gem", "item", "i1", 5, 4.0);
        events.logSearchedEvent("gem", "item", "i1", "sword", true);
        events.logSpentCreditsEvent("gem", "item", "credits", 10);
        events.logUnlockedAchievementEvent("first win");
        events.logViewedContentEvent("gem", "item", "i1", "USD", 1.5);
        events.logSubscribeEvent("o1", "USD", 4.99);
        events.logStartTrialEvent("o2", "USD", 0);
        events.logContactEvent();
        events.logFindLocationEvent();
        events.logAdClickEvent("banner");
        events.logScheduleEvent();
        events.logAdImpressionEvent("banner");
        events.logCustomizeProductEvent();
        // setCustomerUserId goes to AppsFlyer as APP_USER_ID.
        assertEquals("member-1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        // setFbEventDebug(true) turns on both Facebook debug and APP_EVENTS logging.
        assertTrue(FacebookSdk.isDebugEnabled() && FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS));
    }
}
