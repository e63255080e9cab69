package com.sellalia.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.seldato.skin.manager.base.SkinBaseFragment;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.ToastUtils;

/**
 * Fragment that builds its view once and tells its subclass when the user first sees it, sees
 * it again, and stops seeing it (resume/pause, and pages of a ViewPager through the user-visible
 * hint).
 */
public abstract class BaseLazyFragment extends SkinBaseFragment {
    protected View rootView;
    protected Activity mActivity;
    protected QlMobileApp qlMobileApp = QlMobileApp.getInstance();
    private boolean firstVisible = true;

    public abstract int getLayoutResId();

    /** Finds the views of rootView; runs once, when it is built. */
    public void initView() {
    }

    /** Runs each time the view is created. */
    public void initData() {
    }

    public void registerEvents() {
    }

    public void onFirstUserVisible() {
    }

    public void onUserVisible() {
    }

    public void onUserInvisible() {
    }

    public void onFragmentHidden() {
    }

    public void onViewDestroyed() {
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }

    /** The server's or the check's error text in a message dialog; empty text shows nothing. */
    protected void showError(String msg) {
        if (msg != null && !msg.isEmpty() && getActivity() != null) {
            new DialogUtils(getActivity(), msg, "", null, true).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
            mActivity = getActivity();
            initView();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        registerEvents();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            visibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            visibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            visibilityChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHidden();
        }
    }

    @Override
    public void onDestroyView() {
        onViewDestroyed();
        super.onDestroyView();
    }

    private void visibilityChanged(boolean visible) {
        if (!visible) {
            onUserInvisible();
        } else if (firstVisible) {
            firstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }
}
