/*
 * Connects a Unity game to the XianyuSDK login and payment library, the ELvaChatServiceSdk help
 * chat and two analytics loggers (AppsFlyer and the Facebook app-events logger). Init must run
 * first: it stores the Activity and creates the event SDK, the chat SDK and the Facebook logger
 * that later calls use. The game then sends JSON strings to OnGameMessageReturn, which picks a
 * handler by the "method" field and returns a string at once. Results that arrive later, such as a
 * finished login, go back to the Unity object "SDKMgr" through UnitySendMessage. Login and
 * enter-game messages fill the cached uid, role name and server id that the tutorial, logout and
 * help-chat handlers read.
 */
package com.zalnetia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.meogames.LegendsofValkyries.ToastUtil;
import com.unity3d.player.UnityPlayer;
import com.dormefen.sdk.abroadlib.XianyuSDK;
import com.dormefen.sdk.abroadlib.base.BaseListener;
import com.dormefen.sdk.abroadlib.entity.PayInfo;
import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.event.XianyuConversionListener;
import com.dormefen.sdk.abroadlib.event.XianyuEventSDK;
import com.dormefen.sdk.abroadlib.event.parameter.XianyuEventParameter;
import com.dormefen.sdk.abroadlib.util.LogUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds all player state, so most handlers depend on earlier messages having filled
 * the fields below.
 */
public class anyApi implements ISDKApi {
    /**
     * Passed to the event SDK in Init as its dev key.
     */
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * Member id taken from XianyuSDK user info when isLogin succeeds; null until then, and
     * doLogout compares against it to tell whether the account changed.
     */
    private String _uid;
    /**
     * _roleName and _serverId are set only by the "OnEnterGame" tag in submitData; tutorial events
     * and openAIHelp send them as null if that tag has not arrived yet.
     */
    private String _roleName;
    private String _serverId;
    private String _appsFlyerId;
    private String _purchaseUrl;
    /**
     * Created as the last step of Init; every log* helper calls it, so those helpers need Init to
     * have finished.
     */
    private AppEventsLogger logger;
    /**
     * Both flags are refreshed on each login success and pick the label of the registration event.
     */
    private boolean isBindGoogle;
    private boolean isBindFb;


    /**
     * Null until Init; every SDK call, Toast and event below passes this Activity.
     */
    private Activity mActivity = null;

    @Override
    public void Init(Activity activity) {
        // Stored first because the event SDK setup on the next line reads its Application.
        mActivity = activity;
        // The listener only logs; each attribution key becomes one error-level line, so
        // {media_source=x} logs "attribute: media_source = x".
        XianyuEventSDK.getIntance().initEventSDK(mActivity.getApplication(), AF_DEV_KEY, new XianyuConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtils.e("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LogUtils.e(errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    LogUtils.e("attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.e(errorMessage);
            }
        });
        // The catch covers only the help-chat setup; if it throws, the error is logged and Init
        // still goes on to the key hash, XianyuSDK onCreate and the logger.
        try {
            // The callback is registered before init is called, so it is already in place when
            // init reports completion.
            setInitCallback();
            ELvaChatServiceSdk.init(mActivity, "YOUR_AIHELP_APP_KEY", "YOUR_AIHELP_DOMAIN",
                    "YOUR_AIHELP_APP_ID");
        } catch (Exception e) {
            Log.e("AIHelpEror", "invalid init params : ", e);
        }

        getHashKey();

        // The Facebook logger is created after this, so a log helper reached before Init returns
        // would find logger null.
        XianyuSDK.getInstance().onCreate(mActivity);
        logger = AppEventsLogger.newLogger(mActivity);
    }

    public void setInitCallback() {
        ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
            @Override
            public void onInitialized() {
                System.out.println("AIHelp elva Initialization Done!");
            }
        });
    }

    /**
     * For each signing certificate of a fixed package name, hashes the certificate bytes with
     * SHA-1 and logs the Base64 text; Base64.DEFAULT adds a line break at the end. If the package
     * is not found or the algorithm is missing, the exception is swallowed and nothing is logged.
     */
    private void getHashKey() {
        PackageInfo info;
        try {
            info = mActivity.getPackageManager().getPackageInfo("com.meogames.LegendsofValkyries", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A separate digest per signature keeps each logged hash tied to one certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("SHA Key", "KeyHash=------:" + sign);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Matching is exact and case-sensitive; e.g. {"method":"getPid"} returns "985", while an
     * unknown method, malformed JSON or a missing "method" key returns "". A JSONException thrown
     * inside showLoginView or the update_guide branch also ends here and yields "". exit and
     * SubmitData pass null through to the caller.
     */
    @Override
    public String OnGameMessageReturn(Context context, String msg) {
        try {
            JSONObject jsonMessage = new JSONObject(msg);
            String strMethod = jsonMessage.getString("method");
            if (strMethod.equals("getSDK")) {
                return "any";
            } else if (strMethod.equals("getPid")) {
                return getPid();
            } else if (strMethod.equals("getPathid")) {
                return "1";
            } else if (strMethod.equals("getHost")) {
                return getHost();
            } else if (strMethod.equals("hasLoginView")) {
                return "NO";
            } else if (strMethod.equals("isLogin")) {
                return isLogin();
            } else if (strMethod.equals("showLoginView")) {
                // A message without "platForm" throws here and the caller gets "".
                return showLoginView(jsonMessage.getString("platForm"));
            } else if (strMethod.equals("update_guide")) {
                String stepId = jsonMessage.getString("guideCount");
                String stepCount = jsonMessage.getString("guideTotal");
                return guideCount(stepId, stepCount);
            } else if (strMethod.equals("purchase")) {
                return purchase(jsonMessage);
            } else if (strMethod.equals("doLogout")) {
                return doLogout(jsonMessage);
            } else if (strMethod.equals("exit")) {
                return exit();
            } else if (strMethod.equals("SubmitData")) {
                return submitData(jsonMessage);
            } else if (strMethod.equals("isPublic")) {
                return isPublic();
            }else if (strMethod.equals("openAIHelp")) {
                return openAIHelp();
            }  else if (strMethod.equals("onConnected")){
                return consumeItem();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts XianyuSDK payment setup and returns "" before the SDK answers; only a failure is
     * visible, as a Toast with the SDK's text.
     */
    private String consumeItem() {
        XianyuSDK.getInstance().initPay(mActivity, new BaseListener.XianyuPayListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String s) {
                Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });

        return "";
    }

    /**
     * Passes the cached role name, uid and server id, each null if login or OnEnterGame has not
     * happened yet.
     */
    private String openAIHelp() {
         ELvaChatServiceSdk.showElva(_roleName, _uid, _serverId, "1");
        return "";
    }

    /**
     * Only the exact string "26" fires the tutorial-completion events, so "26.0" or " 26" does
     * not. stepTotal is not read.
     */
    private String guideCount(String stepId, String stepTotal) {
        if (stepId.equals("26")) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("uid", _uid);
            eventValue.put("roleName", _roleName);
            eventValue.put("serverId", _serverId);
            // Both the AppsFlyer and the Facebook event fire every time "26" arrives, so a
            // repeated message counts the tutorial again.
            AppsFlyerLib.getInstance().trackEvent(mActivity, "af_tutorial_completion", eventValue);
            logCompletedTutorialEvent(null, null, true);
        }
        return "";

    }

    /**
     * Despite the name it reports nothing: it sets landscape orientation, starts XianyuSDK init
     * with login, and returns "" at once. The outcome reaches the game only through the
     * "sdk_logined" message sent on success.
     */
    private String isLogin() {
        XianyuSDK.getInstance().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        XianyuSDK.getInstance().init(mActivity,"YOUR_XIANYU_APP_ID","YOUR_XIANYU_APP_KEY", new BaseListener() {

            @Override
            public void onSuccess() {
                // This is the only place _uid is assigned, so later events use the id of the
                // latest successful login.
                _uid = UserInfo.getInstance().getUserInfo().get("member_id");
                String appToken = UserInfo.getInstance().getUserInfo().get("app_token");
                isBindGoogle = UserInfo.getInstance().isBindGoogle();
                isBindFb = UserInfo.getInstance().isBindFacebook();
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("uid", _uid);
                eventValue.put("app_token", appToken);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration", eventValue);
                // Facebook wins when both are bound, e.g. both true gives "Facebook"; the third
                // branch covers the only remaining case, neither bound.
                if (isBindFb) {
                    logCompletedRegistrationEvent("Facebook");
                } else if (isBindGoogle) {
                    logCompletedRegistrationEvent("Google");
                } else if (!isBindGoogle && !isBindFb) {
                    logCompletedRegistrationEvent("Customer");
                }
                // Sends {"method":"sdk_logined","uid":...,"token":...} to SDKMgr.OnSDKMessage; the
                // HashMap gives no fixed key order.
                Map<String, String> msg = new HashMap<String, String>();
                msg.put("method", "sdk_logined");
                msg.put("uid", _uid);
                msg.put("token", appToken);
                JSONObject jobj = new JSONObject(msg);
                UnityPlayer.UnitySendMessage("SDKMgr", "OnSDKMessage", jobj.toString());
            }

            // A failed init or login is ignored, so the game receives no message at all.
            @Override
            public void onFail(String s) {
            }
        });
        return "";
    }

    /**
     * The platform check has no effect, so any platform value returns "Use SDK".
     */
    private String showLoginView(String platform) {
        if (platform.equals("google")) {

        }
        return "Use SDK";
    }
    /**
     * Reads the "Param" object, builds a PayInfo and starts the XianyuSDK payment, returning ""
     * before the result is known. A missing Param key prints the exception and returns null;
     * without Play services it shows a Toast, starts no payment and returns "".
     */
    private String purchase(JSONObject jsonMessage) {

        try {
            if (isGooglePlayServiceAvailable(mActivity)) {
                JSONObject purchase_info = jsonMessage.getJSONObject("Param");

                // "xianyu_android_id" is the product id, "ext" the game's order id, and
                // "product_numberId" goes to ExtInfo.
                String productId = purchase_info.getString("xianyu_android_id");
                String orderId = purchase_info.getString("ext");
                // The price is kept as given, so 6.99 or "6.99" stays "6.99". That one string is
                // used as order money, pay money and the revenue in both purchase events.
                String productPrice = purchase_info.getString("product_price");
                String roleId = purchase_info.getString("role_id");
                String roleName = purchase_info.getString("role_name");
                String serverID = purchase_info.getString("server_id");
                String productNumberId=purchase_info.getString("product_numberId");

                // orderId and productPrice are read inside the pay callback, which works because
                // neither local is reassigned.
                final PayInfo payinfo = new PayInfo();
                payinfo.setAppOrderID(orderId);
                payinfo.setExtInfo(productNumberId);
                payinfo.setOrderMoney(productPrice);
                payinfo.setPayMoney(productPrice);
                payinfo.setPlayerID(roleId);
                payinfo.setPlayerName(roleName);
                payinfo.setServerID(serverID);
                payinfo.setProductID(productId);
                XianyuSDK.getInstance().pay(mActivity, payinfo, new BaseListener.XianyuPayListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(mActivity, "Pay Success!",Toast.LENGTH_SHORT).show();
                        LogUtils.e("onSuccess");
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        // AppsFlyer gets the price as the original string with the currency fixed
                        // to "CNY".
                        eventValue.put("af_revenue", productPrice);
                        eventValue.put("af_content_type", "diamond");
                        eventValue.put("af_content_id", orderId);
                        eventValue.put("af_currency", "CNY");
                        XianyuEventSDK.getIntance().submitData(mActivity, XianyuEventParameter.EventName.PURCHASE, eventValue);
                        // The price string becomes a double here, so "6" is logged as 6.0.
                        logPurchasedEvent(1, "diamond", null, "CNY", Double.valueOf(productPrice));
                    }

                    @Override
                    public void onFail(String s) {
                        // A failed payment shows the SDK's message and logs no purchase event.
                        Toast.makeText(mActivity, s,Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onCancel() {
                        LogUtils.e("onCancel");
                        Toast.makeText(mActivity, "支付取消",Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                ToastUtil.showShortToast(mActivity, "GooglePlay Service is Unavailable！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other outcomes, a missing Param key makes the method return null rather
            // than "".
            return null;
        }

        return "";
    }

    /**
     * Builds the address as _purchaseUrl + "/?" + data, so a data string "a=1" is requested as the
     * base followed by "/?a=1", with a five-second connect timeout. On HTTP 200 the body stream is
     * opened and closed unread. Exceptions are printed, and the value returned is null on every
     * path.
     */
    public String SendGetRequest(String data) {
        HttpURLConnection conn = null;
        String result = null;
        try {
            URL url = new URL(_purchaseUrl + "/?" + data);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.connect();
            Log.i("PostGetUtil", String.valueOf(conn.getResponseCode()));
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                InputStream inputStream = conn.getInputStream();
                inputStream.close();
            } else {
                Log.i("PostGetUtil", "get请求失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; conn is null only when building the URL or
            // opening the connection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * If Data.drop_game equals "drop_game", returns "" without opening the user center. When Data
     * or drop_game is missing, the exception is printed and the user center opens anyway.
     * Otherwise it returns "Do not logout" at once, and the game hears only through
     * "sdk_logouted".
     */
    private String doLogout(JSONObject msg) {
        String strDropgame = "";
        try {
            JSONObject data = msg.getJSONObject("Data");
            strDropgame = data.getString("drop_game");
            if (strDropgame.equals("drop_game")) {
                return "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XianyuSDK.getInstance().openUsercenter(mActivity, new BaseListener() {

            @Override
            public void onSuccess() {
                String uid = UserInfo.getInstance().getUserInfo().get("member_id");

                // "sdk_logouted" is sent only when the member_id after the user center differs
                // from the cached _uid, which is null before isLogin succeeds. Nothing is sent
                // when it is unchanged.
                if (_uid == null || !_uid.equals(uid)) {
                    Map<String, String> msg = new HashMap<String, String>();
                    msg.put("method", "sdk_logouted");
                    JSONObject jobj = new JSONObject(msg);
                    UnityPlayer.UnitySendMessage("SDKMgr", "OnSDKMessage", jobj.toString());
                }


            }

            @Override
            public void onFail(String s) {
                // A null failure message is neither logged nor shown.
                if (s != null) {
                    Log.e("onFail", s);
                    Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return "Do not logout";
    }

    /**
     * Returns null, which OnGameMessageReturn hands straight back to the game.
     */
    private String exit() {


        return null;
    }

    private String getHost() {
        return "";
    }

    private String getPid() {
        return "985";
    }

    private String isPublic() {
        return "";
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other result, such as an update being required,
     * counts as unavailable and blocks purchase.
     */
    public static boolean isGooglePlayServiceAvailable(Context ctx) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
    }

    /**
     * The level arrives as the role_grade string from the OnLevelUp tag.
     */
    private void logAchievedLevelEvent(String level) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
    }

    /**
     * Null content or contentId values are stored as null entries in the Bundle. Success is sent
     * as 1 or 0.
     */
    private void logCompletedTutorialEvent(String content, String contentId, boolean success) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);
    }

    /**
     * The method label is one of "Facebook", "Google" or "Customer", as chosen in the login
     * callback.
     */
    private void logCompletedRegistrationEvent(String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
    }

    /**
     * The value is passed to logPurchase as a BigDecimal built from the double, which holds that
     * double's exact binary value. Currency.getInstance needs an ISO 4217 code; purchase always
     * passes "CNY". The only caller passes one item with a null content id.
     */
    private void logPurchasedEvent(int numItems, String contentType, String contentId, String currency, double value) {
        Bundle parameters = new Bundle();
        parameters.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logPurchase(new BigDecimal(value), Currency.getInstance(currency), parameters);
    }

    /**
     * Dispatches on "tag": OnLevelUp sends a level event to AppsFlyer and Facebook, OnEnterGame
     * caches server id and role name and sends an AppsFlyer login event, and any other tag does
     * nothing. A missing field stops the branch at that read, so in OnEnterGame a missing
     * role_name leaves _serverId updated, keeps the old _roleName and sends no event. Returns null
     * in every case.
     */
    private String submitData(JSONObject jsonMsg) {
        try {
            String tag = jsonMsg.getString("tag");

            if (tag.equals("OnLevelUp")) {

                JSONObject json = jsonMsg.getJSONObject("Data");
                String server_id = json.getString("server_id");
                String server_name = json.getString("server_name");
                String role_id = json.getString("role_id");
                String role_name = json.getString("role_name");
                // getString returns text, so a numeric grade such as 12 comes back as "12".
                String role_grade = json.getString("role_grade");
                String create_role_time = json.getString("role_create_time");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_level", role_grade);
                eventValue.put("role_name", role_name);
                eventValue.put("server_id", server_id);
                eventValue.put("server_name", server_name);
                eventValue.put("role_id", role_id);
                eventValue.put("role_create_time", create_role_time);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_level_achieved", eventValue);
                logAchievedLevelEvent(role_grade);
            } else if (tag.equals("OnEnterGame")) {

                JSONObject json = jsonMsg.getJSONObject("Data");
                // These two fields are the cache later read by the tutorial event and openAIHelp.
                _serverId = json.getString("server_id");
                String server_name = json.getString("server_name");
                String role_id = json.getString("role_id");
                _roleName = json.getString("role_name");
                String role_grade = json.getString("role_grade");
                String create_role_time = json.getString("role_create_time");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_level", role_grade);
                eventValue.put("role_name", _roleName);
                eventValue.put("server_id", _serverId);
                eventValue.put("server_name", server_name);
                eventValue.put("role_id", role_id);
                eventValue.put("role_create_time", create_role_time);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_login", eventValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards the result to XianyuSDK unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XianyuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards the permission result to XianyuSDK unchanged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XianyuSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * onStart, onRestart, onResume, onPause, onStop and onNewIntent do nothing here; of the
     * lifecycle hooks only onDestroy reaches XianyuSDK.
     */
    public void onStart() {

    }

    public void onRestart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    /**
     * Ends the XianyuSDK session begun by its onCreate call in Init.
     */
    public void onDestroy() {
        XianyuSDK.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {

    }

}
