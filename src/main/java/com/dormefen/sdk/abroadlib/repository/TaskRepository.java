/*
 * Sits in front of a remote data source, adding shared client data to each outgoing request, and
 * uses a local repository for key-value settings and the logged-in user. Every request method
 * changes the caller's map by adding a "common" entry, built from stored values and device info,
 * and a "secret" entry read from the local store. It then forwards the map and callback untouched.
 * After a user response, taskResultSuccess saves the identity either as a per-package user record
 * or as separate keys, depending on BaseApplication.isNeedGoogleAd. buildCommonRequestData reads
 * from the same place, so later requests carry the saved uid and token only if the flag has the
 * same value at both times.
 */
package com.dormefen.sdk.abroadlib.repository;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.dormefen.sdk.abroadlib.base.BaseApplication;
import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuBaseResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayOrderResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuPayTypeResponse;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuUserResponse;
import com.dormefen.sdk.abroadlib.repository.entity.request.XianyuCommonRequestData;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalRepository;
import com.dormefen.sdk.abroadlib.repository.local.entity.UserBean;
import com.dormefen.sdk.abroadlib.util.CheckNotNull;
import com.dormefen.sdk.abroadlib.util.DeviceUtil;
import com.dormefen.sdk.abroadlib.util.LogUtils;

import java.util.Map;

public class TaskRepository implements TaskDatasource {
    /**
     * Values for the action argument of login.
     */
    public static final int ACTION_LOGIN = 1;//登陆
    public static final int ACTION_SWITCH = 2;//切换账号
    public static final int ACTION_BIND = 3;//绑定

    /**
     * Source of the package name, which keys the stored user record, and of the hardware device
     * id.
     */
    private Activity mContext;
    private TaskLocalRepository mLocalRepository;
    private TaskDatasource mRemoteRepository;

    public TaskRepository(Activity context,
                          TaskLocalRepository localRepository,
                          TaskDatasource remoteRepository) {
        mContext = CheckNotNull.checkNotNull(context);
        mLocalRepository = CheckNotNull.checkNotNull(localRepository);
        mRemoteRepository = CheckNotNull.checkNotNull(remoteRepository);
    }

    @Override
    public void initTask() {
        mLocalRepository.initTask();
        mRemoteRepository.initTask();
    }

    @Override
    public void login(int action,Map<String, Object> params, TaskCallback<XianyuUserResponse> callback) {
        // params must be mutable and non-null, and an existing "common" or "secret" entry is
        // overwritten. The common data is built on every call, so it carries a fresh timestamp and
        // whatever identity is stored at that moment.
        params.put("common", buildCommonRequestData());
        // Null if no value was ever stored under "secret".
        params.put("secret", get("secret"));
        mRemoteRepository.login(action,params, callback);
    }

    @Override
    public void bind(Map<String, Object> params, TaskCallback<XianyuUserResponse> callback) {
        // Same enrichment as login; only the delegated call differs, with no action argument.
        params.put("common", buildCommonRequestData());
        params.put("secret", get("secret"));
        mRemoteRepository.bind(params, callback);
    }

    @Override
    public void payType(Map<String, Object> params, TaskCallback<XianyuPayTypeResponse> callback) {
        params.put("common", buildCommonRequestData());
        params.put("secret", get("secret"));
        mRemoteRepository.payType(params, callback);
    }


    @Override
    public void payOrder(Map<String, Object> params, TaskCallback<XianyuPayOrderResponse> callback) {
        params.put("common", buildCommonRequestData());
        params.put("secret", get("secret"));
        mRemoteRepository.payOrder(params, callback);
    }

    @Override
    public void payCallback(Map<String, Object> params, String type,TaskCallback<XianyuBaseResponse> callback) {
        params.put("common", buildCommonRequestData());
        params.put("secret", get("secret"));
        // type is not added to the map; it is passed alongside it.
        mRemoteRepository.payCallback(params,type, callback);
    }

    @Override
    public void put(String key, String value) {
        mLocalRepository.put(key, value);
    }

    @Override
    public String get(String key) {
        return mLocalRepository.get(key);
    }

    @Override
    public void taskResultSuccess(XianyuBaseResponse response) {
        // Only user responses change state; pay responses pass through with no effect.
        if (response instanceof XianyuUserResponse) {
            XianyuUserResponse userResponse = (XianyuUserResponse) response;
            LogUtils.e("XianyuUserResponse uid=" + userResponse.getUid() + ", bindInfo=" + userResponse.getBindInfo());
            if(BaseApplication.isNeedGoogleAd){//支持google广告需要持久化登陆信息
                // pkg_name is the current package, the same key buildCommonRequestData uses in
                // getUser to read this record back.
                UserBean user = new UserBean();
                user.soft_device_id = userResponse.getDeviceID();
                user.app_token = userResponse.getCpToken();

                user.sdk_token = userResponse.getSdkToken();
                user.member_id = userResponse.getUid();
                user.bind_info = userResponse.getBindInfo();
                user.pkg_name = mContext.getPackageName();
                mLocalRepository.saveUser(user);
            }else{
                // These three keys are the ones buildCommonRequestData reads; in this mode the app
                // token and bind info are not stored locally.
                put("deviceID", userResponse.getDeviceID());
                put("uid", userResponse.getUid());
                put("sdkToken", userResponse.getSdkToken());
            }

            // The in-memory UserInfo map is filled in both modes.
            UserInfo.getInstance().getUserInfo().put("member_id", userResponse.getUid());
            UserInfo.getInstance().getUserInfo().put("app_token", userResponse.getCpToken());
            if(userResponse.getBindInfo() != null && userResponse.getBindInfo().size() > 0){
                // Each bind type becomes both key and value; for example, ["a","b"] adds a->a and
                // b->b. Entries are only added, so types from an earlier login remain.
                for (String bindType : userResponse.getBindInfo()) {
                    UserInfo.getInstance().getUserInfo().put(bindType, bindType);
                }
            }
        }
    }

    @Override
    public void taskResultFail() {
    }

    /**
     * Builds the common block from stored gameID, language and channelID, a device id, uid and
     * token chosen by mode, device facts and the current time.
     */
    private XianyuCommonRequestData buildCommonRequestData() {
        String gameID = get("gameID");
        String deviceID = get("deviceID");
        String hardDeviceID = DeviceUtil.getHardDeviceID(mContext);
        // With the flag set, the device id, uid and sdkToken come from this package's user record;
        // uid and sdkToken stay empty when there is none.
        String uid = "";
        String sdkToken = "";
        if(BaseApplication.isNeedGoogleAd){//支持google广告需要持久化登陆信息
            LogUtils.e("auto login get db info");
            UserBean userBean = mLocalRepository.getUser(mContext.getPackageName());
            // With no record for this package, deviceID keeps the value stored under "deviceID".
            if(userBean != null){
                deviceID = userBean.soft_device_id;
                uid = userBean.member_id;
                sdkToken = userBean.sdk_token;
            }
        }else{
            LogUtils.e("auto login sp info");
            uid = get("uid");
            sdkToken = get("sdkToken");
        }
        String language = get("language");
        String channelID = get("channelID");
        String os = "android";
        String osVersion = Build.VERSION.RELEASE;
        // Fixed value, not read from configuration.
        String sdkVersion = "1.0";
        String deviceType = Build.MODEL;
        // Milliseconds since the epoch, as a decimal string.
        String timestamp = System.currentTimeMillis() + "";
        // Every argument is a String, so the order must match the constructor's parameters; a
        // swapped pair still compiles.
        return new XianyuCommonRequestData(
                gameID,
                deviceID,
                hardDeviceID,
                uid,
                sdkToken,
                language,
                channelID,
                os,
                osVersion,
                sdkVersion,
                deviceType,
                timestamp);
    }

    /**
     * Outcome of a request: the parsed response on success, or an error message on failure, each
     * delivered with a Context.
     */
    public interface TaskCallback<T> {
        void onSuccess(Context context, T response);

        void onFail(Context context, String errorMsg);
    }

}
