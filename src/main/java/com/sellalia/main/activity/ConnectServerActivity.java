package com.sellalia.main.activity;

import com.sellalia.common.bean.ConnectAddress;

/**
 * 当前连接服务器: the servers the connections reached.
 */
public class ConnectServerActivity extends PlainPageActivity {

    @Override
    protected void initData() {
        ConnectAddress address = qlMobileApp.mConnectAddress;
        contentText.setText("行情: " + address.hqConnectedAddress + "\n期权交易: " + address.qqConnectedAddress
                + "\n股票交易: " + address.gpConnectedAddress);
    }
}
