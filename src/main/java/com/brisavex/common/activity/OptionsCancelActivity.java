/*
 * Shows the cancel-order screen: it puts an OrderCancelFragment into the fl_content container and
 * adds title-bar buttons that call into it. initData reads rightView and refreshView, which only
 * initViews assigns, so it depends on initViews having run first. The config flags chosen in
 * initData decide whether the cancel-all text and refresh icon are shown at all. Both click
 * handlers act only while qlMobileApp.isTradeLogin is true and the fragment exists.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.OrderCancelFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 撤单
 */

public class OptionsCancelActivity extends BaseActivity {
    TextView titleView;
    TextView rightView;
    ImageView refreshView;
    /**
     * Created in initData; stays null until then, which is why both click handlers check it before
     * use.
     */
    private OrderCancelFragment orderCancelFragment = null;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_cancel);
    }

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initData() {
        orderCancelFragment = new OrderCancelFragment();
        // Only when both single and batch cancel are enabled does the fragment get check type 1
        // and the title-bar actions are hidden. If either flag is off, both actions stay visible.
        if (qlMobileApp.mConfigInfo.isSingleCancelEnabled() && qlMobileApp.mConfigInfo.isBatchCancelEnabled()) {
            orderCancelFragment.setCheckType(1);
            rightView.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
        } else {
            rightView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
        }
        // These fields are set before the transaction is committed, so they are already in place
        // when the fragment is attached.
        orderCancelFragment.openOrderPage = true;
        orderCancelFragment.isRawMode = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in fl_content rather than stacking a second one on
        // top.
        transaction.replace(R.id.fl_content,orderCancelFragment);
        transaction.commit();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.ce_dan));
        // Only when qsdm equals 9 is the title recolored from the skin manager; otherwise the
        // layout's color stays.
        if (qsdm == 9) {
            titleView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        }
        //返回
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightView = (TextView) findViewById(R.id.tv_right);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with no trade login is ignored silently, with no message shown.
                if (qlMobileApp.isTradeLogin) {
                    if (orderCancelFragment != null) {
                        orderCancelFragment.cancelAll();
                    }
                }
            }
        });

        refreshView = (ImageView) findViewById(R.id.iv_refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qlMobileApp.isTradeLogin) {
                    if (orderCancelFragment != null) {
                        orderCancelFragment.queryOrders();
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onMessage(Message msg) {
    }
}
