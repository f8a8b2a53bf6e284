/*
 * Shows whether Google and Facebook are already bound, disables rows that are, and on a tap asks
 * the presenter to bind that type. It is also the presenter's result callback: success sets
 * BIND_SUCCESS on the host and finishes it, while failure re-enables the tapped row and toasts a
 * non-null message. The back button sets BIND_FAIL and finishes. mPresenter arrives through
 * setPresenter when the host calls presenter.setView, which happens in the host's onCreate before
 * any tap.
 */
package com.dormefen.sdk.abroadlib.uc.bind;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormefen.sdk.abroadlib.base.BaseListener;
import com.dormefen.sdk.abroadlib.entity.UserInfo;
import com.dormefen.sdk.abroadlib.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.abroadlib.util.ResourceUtil;

/**
 * 用户绑定界面，目前只绑定，
 */

public class XianyuUserBindFragment extends Fragment implements XianyuBindContract.View, View.OnClickListener, BaseListener {

    private TextView mFbState;
    private TextView mGoogleState;

    private ImageView mIvBack;
    private XianyuBindContract.Presenter mPresenter;

    /**
     * Remembers the last tapped type so onFail knows which row to re-enable; the "google" default
     * applies if a failure arrives before any tap.
     */
    private String mType = "google";
    private LinearLayout mGoogleLayout;
    private LinearLayout mFbLayout;
    /**
     * Both bound flags are read once when the view is created and are not refreshed while the
     * screen is open.
     */
    private boolean isGoogle;
    private boolean isFb;


    public static XianyuUserBindFragment newInstance() {
        return new XianyuUserBindFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(getContext(),"dormefen_uc_login_bind"), null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initData runs first because initView uses the bound flags to set row state and labels.
        initData();
        initView(view);
    }

    private void initView(View view) {
        mIvBack = view.findViewById(ResourceUtil.getId(getContext(), "dormefen_id_back"));
        mGoogleLayout = view.findViewById(ResourceUtil.getId(getContext(), "dormefen_id_bind_google"));
        mGoogleLayout.setClickable(!isGoogle);
        // setEnabled(false) is what stops a bound row from reacting, because setOnClickListener
        // further down marks the view clickable again.
        mGoogleLayout.setEnabled(!isGoogle);
        mFbLayout = view.findViewById(ResourceUtil.getId(getContext(), "dormefen_id_bind_fb"));
        mFbLayout.setClickable(!isFb);
        mFbLayout.setEnabled(!isFb);

        String bound = getString(ResourceUtil.getStringId(getContext(), "dormefen_uc_text_has_bound"));
        String notBound = getString(ResourceUtil.getStringId(getContext(), "dormefen_uc_text_has_not_bound"));
        mGoogleState = view.findViewById(ResourceUtil.getId(getContext(), "dormefen_id_account_google_state"));
        mFbState = view.findViewById(ResourceUtil.getId(getContext(), "dormefen_id_account_fb_state"));
        mGoogleState.setText(isGoogle ? bound : notBound);
        mFbState.setText(isFb ? bound : notBound);

        mIvBack.setOnClickListener(this);
        mGoogleLayout.setOnClickListener(this);
        mFbLayout.setOnClickListener(this);
    }

    private void initData() {
        isGoogle = UserInfo.getInstance().isBindGoogle();
        isFb = UserInfo.getInstance().isBindFacebook();
    }

    @Override
    public void setPresenter(XianyuBindContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "dormefen_id_back")) {
            if (getActivity() != null) {
                // The user center screen ignores BIND_FAIL and stays open.
                getActivity().setResult(XianyuUserCenterActivity.BIND_FAIL);
                getActivity().finish();
            }
        } else if (v.getId() == ResourceUtil.getId(getContext(), "dormefen_id_bind_google")) {
            // Disabling the tapped row prevents a second bind request while one is running; onFail
            // makes it clickable again, and success finishes the activity.
            v.setClickable(false);

            mType = "google";
            mPresenter.bind(mType);
        } else if (v.getId() == ResourceUtil.getId(getContext(), "dormefen_id_bind_fb")) {
            v.setClickable(false);

            mType = "facebook";
            mPresenter.bind(mType);
        }
    }

    @Override
    public void onSuccess() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(XianyuUserCenterActivity.BIND_SUCCESS);
            activity.finish();
        }
    }

    @Override
    public void onFail(String msg) {
        // Only clickability is restored; the enabled state set from the bound flags is left as it
        // is.
        if (mType.equalsIgnoreCase("google")) {
            mGoogleLayout.setClickable(true);
        } else if (mType.equalsIgnoreCase("facebook")) {
            mFbLayout.setClickable(true);
        }

        FragmentActivity activity = getActivity();
        // A null message comes from a failed or cancelled sign-in, so no toast is shown in that
        // case.
        if (activity != null && msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
