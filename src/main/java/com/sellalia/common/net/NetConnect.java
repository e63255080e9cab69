package com.sellalia.common.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * Opens the socket-mode trade connection: tries the server addresses ("host:port") in turn.
 */
public class NetConnect {
    private String[] addresses;
    private int index;
    private SocketChannel pending;

    public void setAddresses(String[] addresses, int index) {
        this.addresses = addresses;
        this.index = index;
    }

    /** Hands the first address that answers within timeout ms to info as a non-blocking channel. */
    public boolean connect(ConnectInfo info, int timeout) {
        for (int i = index; addresses != null && i < addresses.length; i++) {
            if (addresses[i] == null) {
                continue;
            }
            info.address = addresses[i];
            try {
                pending = SocketChannel.open();
                pending.socket().connect(parseAddress(addresses[i]), timeout);
                pending.configureBlocking(false);
                info.channel = pending;
                pending = null;
                return true;
            } catch (IOException | RuntimeException e) {
                close();
            }
        }
        return false;
    }

    /** Closes a channel left half open by a failed connect. */
    public void close() {
        try {
            if (pending != null) {
                pending.close();
            }
        } catch (IOException ignored) {
        }
        pending = null;
    }

    /** "host:port" (an IPv6 host in brackets) as a socket address. */
    public static InetSocketAddress parseAddress(String address) {
        int colon = address.lastIndexOf(':');
        String host = address.substring(0, colon).trim().replace("[", "").replace("]", "");
        return new InetSocketAddress(host, Integer.parseInt(address.substring(colon + 1).trim()));
    }
}
