/*
 * Shows a page titled 持仓 whose content is a StockOpenFragment, created with argument 1 and placed
 * in fl_container during initViews. The back view finishes the activity, and the activity itself
 * loads no data and ignores every message.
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
import com.sellalia.stock.fragment.StockOpenFragment;

/**
 * 持仓
 */
public final class StockOpenActivityNew extends BaseActivity {

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initListeners() {
    }


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_container);
    }

    @Override
    protected void initViews() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("持仓");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // replace swaps out whatever fragment fl_container already holds, so a repeated initViews
        // leaves one fragment there instead of stacking them.
        transaction.replace(R.id.fl_container,StockOpenFragment.newInstance(1));
        transaction.commit();
    }

    @Override
    protected void initData() {
       
    }

    @Override
    public void onMessage(Message msg) {

    }
}
