/*
 * Shows the account-switch choices and turns clicks into presenter calls. A user bound to neither
 * Facebook nor Google counts as a guest and first sees a guest panel, whose confirm button unlocks
 * only after a fixed word is typed. Confirming reveals the normal panel with the two provider
 * buttons. Tapping a provider disables it, sets the presenter's type and starts the switch;
 * failure re-enables that button, and success finishes the activity with SWITCH_SUCCESS.
 */
package com.dormefen.sdk.abroadlib.uc.sw;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.abroadlib.util.DeviceUtil;
import com.dormefen.sdk.abroadlib.util.LogUtils;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;

public class XianyuUserSwitchFragment extends Fragment implements XianyuSwitchContract.View,View.OnClickListener {

    private XianyuSwitchContract.Presenter mPresenter;

    /**
     * Set in initData from the current UserInfo before any view is bound; it decides which panel
     * starts visible.
     */
    private boolean isGuest = false;

    private LinearLayout mNormalLayout;
    private ImageView mIvBack;
    private LinearLayout mFbLayout;
    private LinearLayout mGoogleLayout;

    private RelativeLayout mGuestLayout;
    private EditText mInputEdit;
    private Button mBtnCancel;
    private Button mBtnConfirm;

    /**
     * Remembers the last provider tapped, so onSwitchFailure knows which button to re-enable.
     */
    private String mType = "google";

    public static XianyuUserSwitchFragment newInstance() {
        return new XianyuUserSwitchFragment();
    }

    @Override
    public void setPresenter(XianyuSwitchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(getContext(),"dormefen_uc_login_switch"), null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initData();
        // initData must run first, because initView reads isGuest to pick the visible panel.
        initView(view);
    }

    private void initView(View view) {
        mNormalLayout = view.findViewById(ResourceUtil.getId(getContext(),"dormefen_id_layout_normal"));
        mIvBack = view.findViewById(ResourceUtil.getId(getContext(),"dormefen_id_back"));
        mGoogleLayout = view.findViewById(ResourceUtil.getId(getContext(),"dormefen_id_google"));
        mFbLayout = view.findViewById(ResourceUtil.getId(getContext(),"dormefen_id_fb"));

        mGuestLayout = view.findViewById(ResourceUtil.getId(getContext(),"dormefen_id_guest_layout"));
        mInputEdit = view.findViewById(ResourceUtil.getId(getContext(),"dormefen_id_edit"));
        // The watcher uses mBtnConfirm, which is assigned a few lines below, before any typing can
        // fire the watcher.
        mInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.e("onTextChanged : "+s.toString());
                // The required word depends on the device language. With a language containing
                // "zh", the text is compared case-insensitively with a fixed escaped string;
                // otherwise it must equal "Confirm" exactly, so "confirm" or "Confirm " leaves the
                // button disabled.
                if (DeviceUtil.getLanguage(getContext()).contains("zh")){
                    if (s.toString().equalsIgnoreCase("\u786e\u8ba4")) {
                        mBtnConfirm.setEnabled(true);
                    }else{
                        mBtnConfirm.setEnabled(false);
                    }
                }else{
                    LogUtils.e("s.toString().equalsIgnoreCase");
                    if (s.toString().equals("Confirm")){
                        LogUtils.e("setEnabled true");
                        mBtnConfirm.setEnabled(true);
                    }else{
                        mBtnConfirm.setEnabled(false);
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnCancel = view.findViewById(ResourceUtil.getId(getContext(),"dormefen_id_cancel"));
        mBtnConfirm = view.findViewById(ResourceUtil.getId(getContext(),"dormefen_id_confirm"));
        // Starts disabled, so a guest cannot confirm until the typed text matches.
        mBtnConfirm.setEnabled(false);

        mIvBack.setOnClickListener(this);
        mGoogleLayout.setOnClickListener(this);
        mFbLayout.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Exactly one panel is visible: a guest sees the guest panel, and anyone else sees the
        // normal one.
        mGuestLayout.setVisibility(isGuest ? View.VISIBLE : View.GONE);
        mNormalLayout.setVisibility(isGuest ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        isGuest = !UserInfo.getInstance().isBindFacebook() && !UserInfo.getInstance().isBindGoogle();
    }

    @Override
    public void onClick(View v) {

        // View ids are resolved by name through ResourceUtil at click time rather than taken from
        // generated constants.
        if (v.getId() == ResourceUtil.getId(getContext(),"dormefen_id_confirm")){
            mGuestLayout.setVisibility(View.GONE);
            mNormalLayout.setVisibility(View.VISIBLE);
        }else if(v.getId() == ResourceUtil.getId(getContext(),"dormefen_id_cancel")){
            if (getActivity() != null) {
                // Cancel and back both finish with SWITCH_FAIL; a successful switch finishes with
                // SWITCH_SUCCESS.
                getActivity().setResult(XianyuUserCenterActivity.SWITCH_FAIL);
                getActivity().finish();
            }
        }else if(v.getId() == ResourceUtil.getId(getContext(),"dormefen_id_back")){
            if (getActivity() != null){
                getActivity().setResult(XianyuUserCenterActivity.SWITCH_FAIL);
                getActivity().finish();
            }
        }else if(v.getId() == ResourceUtil.getId(getContext(),"dormefen_id_google")){
            // Disabling the tapped button blocks a second login while one is running;
            // onSwitchFailure turns it back on, and success closes the screen. setType must come
            // before start, which reads the presenter's stored type.
            v.setClickable(false);
            mType = "google";
            mPresenter.setType(mType);
            mPresenter.start();
        }else if(v.getId() == ResourceUtil.getId(getContext(),"dormefen_id_fb")){
            v.setClickable(false);
            mType = "facebook";
            mPresenter.setType(mType);
            mPresenter.start();
        }
    }

    @Override
    public void onSwitchSuccess() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(XianyuUserCenterActivity.SWITCH_SUCCESS);
            activity.finish();
        }
    }

    @Override
    public void onSwitchFailure() {
        // Only the button for the provider last tapped is re-enabled. Because mType starts as
        // "google", a failure before any tap would affect the Google button.
        if (mType.equalsIgnoreCase("google")){
            mGoogleLayout.setClickable(true);
        }else if(mType.equalsIgnoreCase("facebook")){
            mFbLayout.setClickable(true);
        }

    }
}
