package com.sellalia.main.activity;

import android.text.TextUtils;

import com.sellalia.common.bean.ConnectAddress;
import com.sellalia.common.net.netty.NettyManager;

/**
 * 当前连接服务器: the servers of the connections that are open (NettyManager's slots 2 quotes, 4
 * options, 5 stocks); a closed one shows 未连接.
 */
public class ConnectServerActivity extends PlainPageActivity {

    @Override
    protected void initData() {
        ConnectAddress address = qlMobileApp.mConnectAddress;
        contentText.setText("行情: " + orNone(2, address.hqConnectedAddress) + "\n期权交易: " + orNone(4, address.qqConnectedAddress)
                + "\n股票交易: " + orNone(5, address.gpConnectedAddress));
    }

    private static String orNone(int connectType, String address) {
        return !NettyManager.getInstance().isConnected(connectType) || TextUtils.isEmpty(address) ? "未连接" : address;
    }
}
