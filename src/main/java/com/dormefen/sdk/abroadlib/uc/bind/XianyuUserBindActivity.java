/*
 * Hosts the bind fragment and builds everything behind it: Facebook and Google sign-in plugins
 * with their handlers, a task repository over local and remote stores, and a presenter that uses
 * the fragment as both its view and its result callback. Each handler is given to its plugin and
 * to the presenter, which is how sign-in outcomes reach the presenter. Results from the sign-in
 * activities arrive here and are passed to the plugin that owns them.
 */
package com.dormefen.sdk.abroadlib.uc.bind;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.dormefen.sdk.abroadlib.XianyuSDK;
import com.dormefen.sdk.abroadlib.login.facebook.FaceBookSignIn;
import com.dormefen.sdk.abroadlib.login.google.GoogleSignIn;
import com.dormefen.sdk.abroadlib.login.handler.facebook.FaceBookSignInHandler;
import com.dormefen.sdk.abroadlib.login.handler.google.GoogleSignInHandler;
import com.dormefen.sdk.abroadlib.repository.TaskRepository;
import com.dormefen.sdk.abroadlib.repository.local.TaskLocalRepository;
import com.dormefen.sdk.abroadlib.repository.remote.TaskRemoteRepository;
import com.dormefen.sdk.abroadlib.util.ActivityUtils;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;
import com.dormefen.sdk.abroadlib.util.SharePrefUtil;

public class XianyuUserBindActivity extends FragmentActivity {

    private GoogleSignIn mGoogleSignIn;
    private FaceBookSignIn mFaceBookSignIn;

    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same stored orientation as the user center screen.
        orientation = SharePrefUtil.getInt(this, "orientation");
        setRequestedOrientation(orientation);
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_activity_container"));

        CallbackManager callbackManager = CallbackManager.Factory.create();
        FaceBookSignInHandler facebookSignInHandler = new FaceBookSignInHandler();
        mFaceBookSignIn = new FaceBookSignIn.Builder(this).setCallbackManager(callbackManager).setHandler(facebookSignInHandler).build();

        GoogleSignInHandler googleSignInHandler = new GoogleSignInHandler();
        mGoogleSignIn = new GoogleSignIn.Builder(this).setHandler(googleSignInHandler).build();

        // After a recreation the fragment manager already holds the fragment, so a new one is
        // added only when none is found, avoiding a duplicate.
        XianyuUserBindFragment bindFragment = (XianyuUserBindFragment) getSupportFragmentManager().findFragmentById(ResourceUtil.getId(this, "contentFrame"));
        if (bindFragment == null) {
            bindFragment = XianyuUserBindFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), bindFragment, ResourceUtil.getId(this, "contentFrame"));
        }

        TaskLocalRepository localRepository = new TaskLocalRepository(this);
        TaskRemoteRepository remoteRepository = new TaskRemoteRepository(this);
        TaskRepository taskRepository = new TaskRepository(this, localRepository, remoteRepository);
        // bindFragment is passed as the callback, so bind outcomes finish this activity or
        // re-enable the tapped row.
        XianyuBindContract.Presenter presenter = new XianyuBindPresenter(this, taskRepository, bindFragment, facebookSignInHandler, googleSignInHandler);
        // setView gives the fragment its presenter through setPresenter; the activity keeps no
        // reference of its own.
        presenter.setView(bindFragment);

        // Plugins must be set before the user taps a row, or bind starts no login.
        presenter.setPlugins(mFaceBookSignIn, mGoogleSignIn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Google 登录的请求码交给 Google 登录处理，其余交给 Facebook
        if (requestCode == XianyuSDK.REQUEST_GOOGLE_CODE) {
            mGoogleSignIn.handleResult(requestCode, resultCode, intent);
        } else {
            mFaceBookSignIn.handleResult(requestCode, resultCode, intent);
        }
    }
}
