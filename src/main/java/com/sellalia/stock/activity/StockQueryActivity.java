/*
 * Hosts a new StockQueryFragment in fl_container under the title 查询, with a back view that
 * finishes the activity. All query work is left to the fragment, and the activity's data and
 * message hooks do nothing.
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
import com.sellalia.stock.fragment.StockQueryFragment;

/**
 * 查询
 */
public final class StockQueryActivity extends BaseActivity {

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
        tv_title.setText("查询");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // replace leaves only this new fragment in the container and drops any earlier one.
        transaction.replace(R.id.fl_container,new StockQueryFragment());
        transaction.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the base onCreate, so the base class still drives the init hooks.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
      
    }

    @Override
    public void onMessage(Message msg) {

    }
}
