package com.sellalia.common.bean;

/**
 * The server addresses in use: those the socket-mode trade nets reached, the last one each netty
 * slot tried (1 rz, 2 hq, 6 hq1, 7 hq2, 4 qq, 5 gp), and the trade servers' versions.
 */
public class ConnectAddress {
    public String qqAddress;
    public String gpAddress;
    public String qqserverVersion;
    public String gpserverVersion;
    public String rzConnectedAddress;
    public String hqConnectedAddress;
    public String hqConnectedAddress1;
    public String hqConnectedAddress2;
    public String qqConnectedAddress;
    public String gpConnectedAddress;
}
