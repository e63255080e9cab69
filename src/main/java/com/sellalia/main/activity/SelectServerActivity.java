package com.sellalia.main.activity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器默认选择: for the quote, options trade and stock trade connections, the servers of their
 * settings (addr_hq, addr_trade_qq, addr_trade_gp); the one chosen goes to select_addr_hq,
 * select_addr_trade_qq or select_addr_trade_gp, which NettyManager tries alone at the next
 * connect. 自动连接最快站点 leaves the choice to NettyManager, which tries each server in turn.
 */
public class SelectServerActivity extends ChoicePageActivity {
    static final String AUTO = "自动连接最快站点";

    @Override
    protected void initData() {
        addServers("行情服务器", "addr_hq", "select_addr_hq");
        addServers("期权交易服务器", "addr_trade_qq", "select_addr_trade_qq");
        addServers("股票交易服务器", "addr_trade_gp", "select_addr_trade_gp");
    }

    private void addServers(String label, String listKey, String selectKey) {
        List<String> names = new ArrayList<>();
        names.add(AUTO);
        names.addAll(qlMobileApp.spUtils.getArray(listKey));
        String selected = qlMobileApp.spUtils.getString(selectKey);
        int checked = TextUtils.isEmpty(selected) ? 0 : names.indexOf(selected);
        addChoices(label, names, checked, i -> qlMobileApp.spUtils.putString(selectKey, names.get(i)));
    }
}
