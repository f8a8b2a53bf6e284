/*
 * Shows the signed-in user's member id and lets the user open the account-switch or account-bind
 * screen, each started for a result. onCreate applies the stored orientation and inflates a layout
 * looked up by name, then reads the id before wiring the views. onActivityResult matches the
 * request code used in onClick against that screen's own success code and closes this screen only
 * on success, so the user returns to whatever opened it.
 */
package com.dormefen.sdk.abroadlib.uc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.uc.bind.XianyuUserBindActivity;
import com.dormefen.sdk.abroadlib.uc.sw.XianyuUserSwitchActivity;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;
import com.dormefen.sdk.abroadlib.util.SharePrefUtil;

public class XianyuUserCenterActivity extends Activity implements View.OnClickListener {
    private RelativeLayout mSwitchLayout;
    private RelativeLayout mBindLayout;
    private ImageView mIvBack;
    private TextView mTvUserID;

    private String mUid;

    /**
     * Request codes identify which child screen returned; the result codes below are custom values
     * set by the child screens through setResult, not the platform's RESULT_OK or RESULT_CANCELED.
     */
    public static final int BIND_REQUEST_CODE = 1;
    public static final int SWITCH_REQUEST_CODE = 2;

    public static final int SWITCH_SUCCESS = 20;
    public static final int SWITCH_FAIL = 21;

    public static final int BIND_SUCCESS = 10;
    public static final int BIND_FAIL = 11;
    
    private TextView tv_version;

    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait initializer is replaced here by whatever the stored "orientation" value is,
        // so the bind screen and this screen follow the same setting.
        orientation = SharePrefUtil.getInt(this, "orientation");
        setRequestedOrientation(orientation);
        setContentView(ResourceUtil.getLayoutId(this, "dormefen_uc_home"));
        // initData must run before initView because initView formats mUid into the id label; in
        // the other order the label would show "null".
        initData();
        initView();
    }

    private void initView() {
        mTvUserID = findViewById(ResourceUtil.getId(this, "dormefen_id_uid"));
        String idFormat = getString(ResourceUtil.getStringId(this, "dormefen_uc_id_format"));
        mTvUserID.setText(String.format(idFormat , mUid));
        mSwitchLayout = findViewById(ResourceUtil.getId(this, "dormefen_id_switch"));
        mSwitchLayout.setOnClickListener(this);
        mBindLayout = findViewById(ResourceUtil.getId(this, "dormefen_id_bind"));
        mIvBack = findViewById(ResourceUtil.getId(this, "dormefen_id_back"));
        mBindLayout.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    private void initData() {
        // If the user map has no "member_id" entry mUid stays null, and String.format renders it
        // as the text "null".
        mUid = UserInfo.getInstance().getUserInfo().get("member_id");
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by resource name on every click and compared with the clicked
        // view's id.
        if (v.getId() == ResourceUtil.getId(this, "dormefen_id_switch")) {
            Intent intent = new Intent(this, XianyuUserSwitchActivity.class);
            startActivityForResult(intent, SWITCH_REQUEST_CODE);
        } else if (v.getId() == ResourceUtil.getId(this, "dormefen_id_bind")) {
            Intent intent = new Intent(this, XianyuUserBindActivity.class);
            startActivityForResult(intent, BIND_REQUEST_CODE);
        } else if (v.getId() == ResourceUtil.getId(this, "dormefen_id_back")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SWITCH_REQUEST_CODE) {
            // Any other result, including SWITCH_FAIL, leaves this screen open.
            if (resultCode == SWITCH_SUCCESS) {
                // 切换成功，销毁自己
                finish();
            }
        } else if (requestCode == BIND_REQUEST_CODE) {
            // BIND_FAIL, which the bind screen sets when its back button is pressed, keeps this
            // screen open without a toast.
            if (resultCode == BIND_SUCCESS) {
                Toast.makeText(this, getString(ResourceUtil.getStringId(this, "dormefen_bind_succeed")), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
