package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.GPTransferFragment;

/**
 * 银证转账 of the stock account (route /hsstock/activity/GPTransferActivity): GPTransferFragment
 * with its transfer pages under a title bar; what HSstockTradeService asks of the activity
 * (submitTransfer, selectPage) goes to that fragment.
 */
public class GPTransferActivity extends BaseActivity {
    private GPTransferFragment transferFragment;

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_container);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("银证转账");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        transferFragment = new GPTransferFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, transferFragment).commitNow();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    /** Asks for what page index can move (see GPTransferFragment.setTab). */
    public void selectPage(int index) {
        transferFragment.setTab(index);
    }

    public void submitTransfer(int type, String amount, String pwd1, String pwd2) {
        transferFragment.submitTransfer(type, amount, pwd1, pwd2);
    }

    @Override
    public void onMessage(Message msg) {
    }
}
