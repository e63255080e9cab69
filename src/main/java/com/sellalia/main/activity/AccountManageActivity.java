/*
 * Builds one text of the logged-in trade accounts, options first and then stocks. Each block ends
 * with a blank line, and trim removes the last one. With neither side logged in, 未登录交易账户 shows
 * instead.
 */
package com.sellalia.main.activity;

import com.sellalia.common.bean.AccountInfo;

/**
 * 账户管理: the accounts logged in (options and stocks): fund account, name and holder accounts.
 */
public class AccountManageActivity extends PlainPageActivity {

    @Override
    protected void initData() {
        StringBuilder text = new StringBuilder();
        if (qlMobileApp.isTradeLogin) {
            append(text, "期权账户", qlMobileApp.qqAccountInfo);
        }
        if (qlMobileApp.isGpLogin) {
            append(text, "股票账户", qlMobileApp.gpAccountInfo);
        }
        contentText.setText(text.length() == 0 ? "未登录交易账户" : text.toString().trim());
    }

    private static void append(StringBuilder text, String kind, AccountInfo account) {
        text.append(kind).append("\n资金账号：").append(account.mBasicInfo.ZJZH)
                .append("\n客户姓名：").append(account.mBasicInfo.NAME).append('\n');
        // Each holder account gets its own line; an empty gdzhList leaves only the fund account
        // and the name.
        for (AccountInfo.StockHolderInfo holder : account.gdzhList) {
            text.append("股东账号：").append(holder.gdzh).append('\n');
        }
        text.append('\n');
    }
}
