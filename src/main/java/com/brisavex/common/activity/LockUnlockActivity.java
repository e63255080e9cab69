package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;

import com.brisavex.common.fragment.LockUnlockFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 证券锁定/解锁: hosts LockUnlockFragment, which has its own title bar and back button.
 */
public class LockUnlockActivity extends BaseActivity {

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
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new LockUnlockFragment()).commit();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onMessage(Message msg) {
    }
}
