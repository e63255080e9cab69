/*
 * Shows the 撤单 page, whose list comes from a StockWithdrawFragment placed in fl_withd_open of this
 * screen's own layout. The fragment is created in initData with history_query_child_type set to 3.
 * The activity only sets the title and a back view that finishes it, and it ignores every message.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.StockWithdrawFragment;

/**
 * 撤单
 */
public final class StockWithdrawActivity extends BaseActivity {

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initListeners() {
    }


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_withdraw_open);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("撤单");

    }

    @Override
    protected void initData() {
        Bundle bundle = new Bundle();
        // The child type reaches the fragment only through this bundle, passed to
        // StockWithdrawFragment.newInstance.
        bundle.putInt("history_query_child_type", 3);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // fl_withd_open belongs to ql_activity_withdraw_open, so initContentView must have set
        // that layout before this runs.
        transaction.replace(R.id.fl_withd_open,StockWithdrawFragment.newInstance(bundle));
        transaction.commit();
    }

    @Override
    public void onMessage(Message msg) {

    }
}
