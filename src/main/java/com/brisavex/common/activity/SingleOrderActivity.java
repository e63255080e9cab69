/*
 * Hosts a SingleOrderFragment in fl_container and lets that fragment see and decide the outcome of
 * every touch dispatched to the activity. On Back it also switches off
 * CombinationPositionsFragment's static autoRefresh flag.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.brisavex.common.fragment.SingleOrderFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 单个合约挂一笔或者几笔定单，不显示持仓
 */
public class SingleOrderActivity extends BaseActivity {

    SingleOrderFragment singleOrderFragment;

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_singleorder_activity);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super.dispatchTouchEvent always runs first because it is an argument; the fragment
        // receives its result and decides what the activity returns. Before initViews creates the
        // fragment, the default result is returned unchanged.
        return singleOrderFragment!=null?
                singleOrderFragment.onActivityTouchEvent(ev
                , super.dispatchTouchEvent(ev))
                :super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        singleOrderFragment = new SingleOrderFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container,singleOrderFragment);
        transaction.commit();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The static flag is cleared before the default Back handling, which still runs
                // because the switch only breaks.
                CombinationPositionsFragment.autoRefresh = false;
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
