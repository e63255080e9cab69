package com.sellalia.common.net;

import java.nio.channels.SocketChannel;

/**
 * What NetConnect.connect hands back: the address tried last and, once connected, its channel.
 */
public class ConnectInfo {
    public String address;
    public SocketChannel channel;
}
