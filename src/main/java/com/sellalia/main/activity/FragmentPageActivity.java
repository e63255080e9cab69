/*
 * Hosts a single fragment, made by the subclass, in fl_content; the other BaseActivity steps are
 * left empty.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;

/**
 * A page that shows one fragment.
 */
public abstract class FragmentPageActivity extends BaseActivity {

    /**
     * Called only when fl_content holds no fragment. After a recreation the restored fragment is
     * kept and this is not called, so each call should return a new fragment.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_fragment);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // After a restart the fragment manager brings the fragment back itself.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, createFragment()).commit();
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onMessage(Message msg) {
    }
}
