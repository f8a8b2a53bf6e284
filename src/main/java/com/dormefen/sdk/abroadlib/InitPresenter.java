/*
 * Runs SDK start-up for one activity: it checks Google Play services, asks for storage permission
 * when BaseApplication.isNeedGoogleAd is set, then initialises the datasource and logs in with no
 * extra parameters. The setters store game, channel, language and secret in the datasource, so
 * XianyuSDK calls them before start. Permission outcomes arrive later through
 * onRequestPermissionsResult or onActivityResult, and each granted path ends in the same initTask
 * then defaultLogin pair. The login result goes to the datasource first and then to the game's
 * BaseListener.
 */
package com.dormefen.sdk.abroadlib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dormefen.sdk.abroadlib.Common.CommonKey;
import com.dormefen.sdk.abroadlib.base.BaseApplication;
import com.dormefen.sdk.abroadlib.base.BaseListener;
import com.dormefen.sdk.abroadlib.repository.TaskDatasource;
import com.dormefen.sdk.abroadlib.repository.TaskRepository;
import com.dormefen.sdk.abroadlib.repository.entity.reponse.XianyuUserResponse;
import com.dormefen.sdk.abroadlib.util.ActivityUtils;
import com.dormefen.sdk.abroadlib.util.CheckNotNull;
import com.dormefen.sdk.abroadlib.util.LogUtils;
import com.dormefen.sdk.abroadlib.util.PermissionUtils;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class InitPresenter implements InitContract.Presenter {

    private Activity mContext;
    private TaskDatasource mDatasource;
    private BaseListener mListener;

    private PermissionUtils mPermissionUtils;

    /**
     * All three arguments are checked for null; the activity is passed as both arguments of
     * PermissionUtils.
     */
    public InitPresenter(Activity context, TaskDatasource datasource, BaseListener callback) {

        mContext = CheckNotNull.checkNotNull(context);

        mDatasource = CheckNotNull.checkNotNull(datasource);

        mListener = CheckNotNull.checkNotNull(callback);

        mPermissionUtils = new PermissionUtils(context, context);
    }

    @Override
    public void start() {

        // Without Play services start-up stops here: a dialog that can't be cancelled offers only
        // a close button, which finishes the host activity, and neither initTask nor login runs,
        // so the listener is never called.
        if (!ActivityUtils.isGooglePlayServiceAvailable(mContext)) {
            LogUtils.e("XianyuPayPresenter play_services_not_avilable show dialog");

            String msg = mContext.getString(ResourceUtil.getStringId(mContext, "play_services_not_avilable"));
            String close = mContext.getString(ResourceUtil.getStringId(mContext, "close"));

            AlertDialog dialog = new AlertDialog.Builder(mContext).create();

            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    mContext.finish();
                }
            });

            dialog.show();

            return;
        }


        // permissions stays null unless ads are enabled, which skips the request and starts login
        // at once.
        String[] permissions = null;
        if (BaseApplication.isNeedGoogleAd) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // When the permission is missing, start returns after the request; login waits for the
        // result forwarded with REQUEST_PERMISSION_CODE.
        if (permissions != null && mPermissionUtils.lacksPermissions(permissions)) {
            mPermissionUtils.requestPermissions(permissions, XianyuSDK.REQUEST_PERMISSION_CODE);
        } else {
            mDatasource.initTask();
            defaultLogin();
        }
    }

    @Override
    public void setGameID(String id) {
        mDatasource.put(CommonKey.LOGIN_GAME_ID, id);
    }

    @Override
    public void setChannelID(String id) {
        mDatasource.put(CommonKey.LOGIN_CHANNEL_ID, id);
    }

    @Override
    public void setLanguage(String language) {
        mDatasource.put(CommonKey.LANGUAGE, language);
    }

    @Override
    public void setSecret(String secret) {
        mDatasource.put(CommonKey.LOGIN_SECRET, secret);
    }


    /**
     * Sends ACTION_LOGIN with an empty map; on success the datasource records the response before
     * mListener.onSuccess runs, and on failure taskResultFail runs before onFail receives the
     * message.
     */
    private void defaultLogin() {
        LogUtils.e("defaultLogin");
        Map<String, Object> params = new HashMap<>();
        mDatasource.login(TaskRepository.ACTION_LOGIN, params, new TaskRepository.TaskCallback<XianyuUserResponse>() {
            @Override
            public void onSuccess(Context context, XianyuUserResponse response) {
                mDatasource.taskResultSuccess(response);
                mListener.onSuccess();
            }

            @Override
            public void onFail(Context context, String msg) {
                mDatasource.taskResultFail();
                mListener.onFail(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPermissionUtils.requestPermissionsResult(requestCode, new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted() {
                mDatasource.initTask();
                defaultLogin();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the permission is still missing, PermissionUtils decides whether the grant callback
        // runs; otherwise init and login run directly.
        if (mPermissionUtils.lacksPermissions(permissions)) {
            mPermissionUtils.requestPermissionsResult(requestCode, new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted() {
                    mDatasource.initTask();
                    defaultLogin();
                }
            });
        } else {
            mDatasource.initTask();
            defaultLogin();
        }
    }
}
