/*
 * Public entry point used as a single instance: init wires Facebook and Google sign-in, saves
 * orientation and language, builds a repository chain over local and remote stores, and starts the
 * init presenter that logs in. Later calls for switching, binding, paying and recovering purchases
 * each build a fresh TaskRepository and presenter, reusing the sign-in objects that init created.
 * The host activity must forward onActivityResult and onRequestPermissionsResult here, and they
 * are routed by request code to the init presenter, the sign-in helpers or the latest pay
 * presenter. onDestroy clears the shared user info.
 */
package com.dormefen.sdk.abroadlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.dormefen.sdk.abroadlib.base.BaseApplication;
import com.dormefen.sdk.abroadlib.base.BaseListener;
import com.dormefen.sdk.abroadlib.billing.AndroidPayHelper;
import com.dormefen.sdk.abroadlib.billing.XianyuPayContract;
import com.dormefen.sdk.abroadlib.billing.XianyuPayPresenter;
import com.dormefen.sdk.abroadlib.entity.PayInfo;
import com.dormefen.sdk.abroadlib.entity.PurchaseData;
import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.login.facebook.FaceBookSignIn;
import com.dormefen.sdk.abroadlib.login.google.GoogleSignIn;
import com.dormefen.sdk.abroadlib.login.handler.facebook.FaceBookSignInHandler;
import com.dormefen.sdk.abroadlib.login.handler.google.GoogleSignInHandler;
import com.dormefen.sdk.abroadlib.repository.TaskDatasource;
import com.dormefen.sdk.abroadlib.repository.TaskRepository;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuBaseResponse;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalRepository;
import com.dormefen.sdk.abroadlib.repository.remote.TaskRemoteRepository;
import com.dormefen.sdk.abroadlib.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.abroadlib.uc.bind.XianyuBindContract;
import com.dormefen.sdk.abroadlib.uc.bind.XianyuBindPresenter;
import com.dormefen.sdk.abroadlib.uc.sw.XianyuSwitchContract;
import com.dormefen.sdk.abroadlib.uc.sw.XianyuSwitchPresenter;
import com.dormefen.sdk.abroadlib.util.DeviceUtil;
import com.dormefen.sdk.abroadlib.util.FileUtil;
import com.dormefen.sdk.abroadlib.util.LogUtils;
import com.dormefen.sdk.abroadlib.util.SharePrefUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * sdk 入口类
 */

public class XianyuSDK {

    /**
     * Android's orientation values, saved under the ORIENTATION key.
     */
    public static final int LAND = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public static final int PORT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * onActivityResult routes on these codes and on AndroidPayHelper.RC_REQUEST. They must stay
     * distinct, because any code that matches none of them goes to Facebook sign-in.
     */
    public static final int REQUEST_PERMISSION_CODE = 20;

    public static final int REQUEST_GOOGLE_CODE = 10;

    /**
     * Sign-in type strings; TYPE_GOOGLE also names the store when initPay resends a saved
     * purchase.
     */
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_GOOGLE = "google";

    /**
     * Starts as PORT; init saves the current value, so calling setOrientation before init decides
     * what gets stored.
     */
    private int orientation = PORT;

    private static XianyuSDK sInstance;

    /**
     * The same CallbackManager is passed to the FaceBookSignIn builder in initLogin.
     */
    private CallbackManager mCallbackManager;
    private FaceBookSignIn mFaceBookSignIn;
    private FaceBookSignInHandler mFaceBookSignInHandler;
    private ShareDialog shareDialog;

    private GoogleSignIn mGoogleSignIn;
    private GoogleSignInHandler mGoogleSignInHandler;

    /**
     * Set by init; the permission and activity-result routing use it, so init must run before the
     * host forwards those results.
     */
    private InitContract.Presenter mInitPresenter;
    private XianyuBindContract.Presenter mBindPresenter;
    private XianyuSwitchContract.Presenter mSwitchPresenter;
    /**
     * Taken from initLogin; logOut and setOrientation use it, and setOrientation skips the save
     * while it is null.
     */
    private Activity activity;
    /**
     * Replaced by each pay or initPay call, so only the latest presenter receives purchase
     * results.
     */
    private XianyuPayContract.Presenter mPayPresenter;

    private XianyuSDK() {

    }

    /**
     * Lazily creates the single instance, checking twice so only the first caller inside the lock
     * creates it.
     */
    public static XianyuSDK getInstance() {
        if (sInstance == null) {
            synchronized (XianyuSDK.class) {
                if (sInstance == null) {
                    sInstance = new XianyuSDK();
                }
            }
        }
        return sInstance;
    }


    /**
     * A null activity is only logged and the method returns without calling the callback.
     * initLogin must run first because it sets the language default and the sign-in helpers; game,
     * channel and secret go into the datasource before start, which may log in at once.
     */
    public void init(Activity context, String gameID, String secret, final BaseListener callback) {
        if (context == null) {
            LogUtils.e(" XianyuSDK init activity is null");
            return;
        }
        initLogin(context);
    
        String channelID = DeviceUtil.getChannelID(context);
        SharePrefUtil.saveInt(context, Common.CommonKey.ORIENTATION, orientation);

        TaskLocalRepository local = new TaskLocalRepository(context);
        TaskDatasource remote = new TaskRemoteRepository(context);
        TaskDatasource datasource = new TaskRepository(context, local, remote);
        LogUtils.e("init Repository ");
        mInitPresenter = new InitPresenter(context, datasource, callback);
        mInitPresenter.setGameID(gameID);
        mInitPresenter.setChannelID(channelID);
        mInitPresenter.setSecret(secret);

        mInitPresenter.start();
        LogUtils.e("init over ");
    }


    /**
     * Builds a new repository chain and switch presenter on each call, reusing the sign-in helpers
     * and handlers that initLogin created.
     */
    public void switchAccount(Activity context, String type, final BaseListener callback) {
        TaskLocalRepository local = new TaskLocalRepository(context);
        TaskDatasource remote = new TaskRemoteRepository(context);
        TaskDatasource datasource = new TaskRepository(context, local, remote);

        mSwitchPresenter = new XianyuSwitchPresenter(context, datasource, callback, mFaceBookSignInHandler, mGoogleSignInHandler);
        mSwitchPresenter.setPlugins(mFaceBookSignIn, mGoogleSignIn);
        mSwitchPresenter.setType(type);
        mSwitchPresenter.start();
    }
    
    /**
     * Stores the default locale's language, such as "en", when the argument is null or empty;
     * otherwise stores it as given.
     */
    public void setLanguage(Activity activity, String language) {
        TaskLocalRepository taskLocalRepository = new TaskLocalRepository(activity);
        if ("".equals(language) || language == null) {
            taskLocalRepository.put(Common.CommonKey.LANGUAGE, Locale.getDefault().getLanguage());
        } else {
            taskLocalRepository.put(Common.CommonKey.LANGUAGE, language);
        }
    }

    /**
     * Acts only when ads are enabled and needs the activity saved by initLogin.
     */
    public void logOut() {
        if (BaseApplication.isNeedGoogleAd) {
            new TaskLocalRepository(activity).logoutUser(activity.getPackageName());
        }
    }


    /**
     * 绑定当前账号
     */
    public void bindAccount(final Activity context, String type, final BaseListener callback) {

        // Unlike the other entry points, a null callback fails fast here with an exception.
        if (callback == null) {
            throw new NullPointerException("callback is null");
        }

        TaskLocalRepository local = new TaskLocalRepository(context);
        TaskDatasource remote = new TaskRemoteRepository(context);
        TaskDatasource datasource = new TaskRepository(context, local, remote);

        mBindPresenter = new XianyuBindPresenter(context, datasource, callback, mFaceBookSignInHandler, mGoogleSignInHandler);
        mBindPresenter.setType(type);
        mBindPresenter.setPlugins(mFaceBookSignIn, mGoogleSignIn);
        mBindPresenter.start();

    }


    public void openUsercenter(Activity context, final BaseListener callback) {

        // Without stored user info, for example after onDestroy cleared it, the call returns and
        // the callback is never used.
        if (UserInfo.getInstance().getUserInfo().isEmpty()) {
            return;
        }
        // The listener is stored in CallBackManager before the activity starts, replacing any
        // earlier one.
        CallBackManager.getInstance().register(callback);

        Intent intent = new Intent(context, XianyuUserCenterActivity.class);
        context.startActivity(intent);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded as is; InitPresenter checks again whether the permission is now held.
        mInitPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.e("XianyuSDK  requestCode " + requestCode);
        // Any exception from a handler is printed and swallowed, so the host never sees it.
        try {
            if (requestCode == XianyuSDK.REQUEST_PERMISSION_CODE) {
                mInitPresenter.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == REQUEST_GOOGLE_CODE) {
                mGoogleSignIn.handleResult(requestCode, resultCode, data);
            } else if (requestCode == AndroidPayHelper.RC_REQUEST) {
                // The purchase result reaches the pay presenter only after pay or initPay has created one.
                if (mPayPresenter != null) {
                    mPayPresenter.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                mFaceBookSignIn.handleResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void pay(Activity context, PayInfo info, final BaseListener.XianyuPayListener callback) {

        TaskLocalRepository local = new TaskLocalRepository(context);
        TaskDatasource remote = new TaskRemoteRepository(context);
        TaskDatasource datasource = new TaskRepository(context, local, remote);

        mPayPresenter = new XianyuPayPresenter(context, datasource, callback);
        mPayPresenter.setPayInfo(info);
        mPayPresenter.start();

    }

    public void setOrientation(int orientation) {
        // The field always changes; the preference is written only once initLogin has supplied an
        // activity, and otherwise init writes it later.
        this.orientation = orientation;

        if(activity != null) {
            SharePrefUtil.saveInt(activity, Common.CommonKey.ORIENTATION, orientation);
        }
    }


    /**
     * Creates the pay presenter so later purchase results have a receiver, then resends one saved
     * purchase. The saved receipt is deserialized into PurchaseData and posted with status "3" as
     * a Google callback; only success removes it, so a failed send is tried again on the next
     * initPay. With nothing saved, or when deserialization throws, the callback is never called.
     */
    public void initPay(final Activity activity, final BaseListener.XianyuPayListener callback) {


        TaskLocalRepository local = new TaskLocalRepository(activity);
        TaskDatasource remote = new TaskRemoteRepository(activity);
        TaskDatasource datasource = new TaskRepository(activity, local, remote);
    
    
        mPayPresenter = new XianyuPayPresenter(activity, datasource, callback);


        String ser = SharePrefUtil.getString(activity, Common.CommonKey.ORDER_INFO_RECEIPT);

        LogUtils.e("initPay ser" + ser);
        if (ser != null && !"".equals(ser)) {
            try {
                PurchaseData object = (PurchaseData) FileUtil.deSerialization(ser);
    
                Map<String, Object> params = new HashMap<>();
                params.put(Common.CommonKey.XY_ORDER, object.mOrderID);
                params.put(Common.CommonKey.STATUS, "3");
                params.put(Common.CommonKey.RECEIPT, object.mOriginalJson);
                params.put(Common.CommonKey.SIGNATURE, object.mSignature);
    
                datasource.payCallback(params, XianyuSDK.TYPE_GOOGLE, new TaskRepository.TaskCallback<XianyuBaseResponse>() {
    
                    @Override
                    public void onSuccess(Context context, XianyuBaseResponse result) {
                        LogUtils.d(result.getCode() + result.getMessage());
                        SharePrefUtil.remove(activity, Common.CommonKey.ORDER_INFO_RECEIPT);
                        callback.onSuccess();
                    }
    
                    @Override
                    public void onFail(Context context, String msg) {
                        LogUtils.d(msg);
                        callback.onFail(msg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
               
            }
        }
    
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        // Returns the shared UserInfo singleton itself, whose contents onDestroy clears.
        return UserInfo.getInstance();
    }

    public void onCreate(Activity act) {
    }

    /**
     * Stores the activity for logOut and setOrientation and rebuilds the share dialog and both
     * sign-in helpers, replacing any from an earlier call.
     */
    public void initLogin(Activity act) {
        this.activity = act;
        shareDialog = new ShareDialog(act);
        // Stores the device language as the default, unless setLanguage already chose one. A
        // later setLanguage call with a value overrides it.
        if ("".equals(new TaskLocalRepository(act).get(Common.CommonKey.LANGUAGE))) {
            setLanguage(act,null);
        }
        mCallbackManager = CallbackManager.Factory.create();
        mFaceBookSignInHandler = new FaceBookSignInHandler();
        mFaceBookSignIn = new FaceBookSignIn.Builder(act)
                .setCallbackManager(mCallbackManager)
                .setHandler(mFaceBookSignInHandler)
                .build();

        mGoogleSignInHandler = new GoogleSignInHandler();
        mGoogleSignIn = new GoogleSignIn.Builder(act)
                .setHandler(mGoogleSignInHandler)
                .build();
    }

    public void onDestroy() {
        // Clearing user info makes openUsercenter return early until user info is set again; the
        // pay presenter is destroyed only if pay or initPay created one.
        UserInfo.getInstance().getUserInfo().clear();

        if (mPayPresenter != null) {
            mPayPresenter.onDestroy();
        }
    }

}
