package com.brisavex.yun.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权云单 account: the options account, its push registration id and its holder accounts.
 */
public class YunAccountBean {
    public String accountId;// 资金账号
    public int accountType;
    public String jiguangPushId;
    public String password;
    public List<StockAccountListBean> stockAccountList = new ArrayList<>();

    public static class StockAccountListBean {
        public int exchange;// 交易所
        public String stockAccount;// 股东账号
    }
}
