package com.sellalia.main.activity;

import android.text.TextUtils;

import com.sellalia.common.bean.ConnectAddress;

/**
 * 当前连接服务器: the servers the connections reached.
 */
public class ConnectServerActivity extends PlainPageActivity {

    @Override
    protected void initData() {
        ConnectAddress address = qlMobileApp.mConnectAddress;
        contentText.setText("行情: " + orNone(address.hqConnectedAddress) + "\n期权交易: " + orNone(address.qqConnectedAddress)
                + "\n股票交易: " + orNone(address.gpConnectedAddress));
    }

    private static String orNone(String address) {
        return TextUtils.isEmpty(address) ? "未连接" : address;
    }
}
