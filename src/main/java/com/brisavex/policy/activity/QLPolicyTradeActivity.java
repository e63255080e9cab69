package com.brisavex.policy.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.STD;

/**
 * 策略交易: the trade screen of the strategy chosen on the strategy list (visible_index, the
 * strategy's [policy] filed entry of the trade config, from 0) for the underlying chosen there
 * (sub_index). Its legs are ordered on the options order screen it holds (tradeFragment), handed
 * these extras, which other modules reach through OptionsTradeService.getPolicyTradeFragment.
 */
public class QLPolicyTradeActivity extends BaseActivity {
    public BaseFragment tradeFragment;
    private int visibleIndex;
    private TypeTmenu underlying;

    @Override
    protected void initIntentData() {
        visibleIndex = getIntent().getIntExtra("visible_index", 0);
        underlying = (TypeTmenu) getIntent().getSerializableExtra("sub_index");
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_trade);
    }

    @Override
    protected void initViews() {
        String policy = STD.getValue(tradeCfg.ReadString("policy", "filed" + (visibleIndex + 1), ""), 1, ',');
        ((TextView) findViewById(R.id.tv_title)).setText(underlying == null ? policy : underlying.name + " " + policy);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        Fragment fragment = ARouterUtils.getFragment("/options/fragment/OrderOptionsFragment");
        tradeFragment = fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
        // The order screen's contract choice starts on the underlying chosen (sub_index).
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onMessage(Message msg) {
    }
}
