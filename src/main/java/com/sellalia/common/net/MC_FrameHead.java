package com.sellalia.common.net;

/**
 * The 16-byte header in front of every frame, as CMobileProt reads and writes it.
 */
public class MC_FrameHead {
    public int mainType;
    public int subType;
    /** Echoed by the server from the request. */
    public byte pageId;
    /** 1: body encrypted (CDataEncrypt). */
    public int crypt;
    /** 1: body compressed (MLZW8192). */
    public int zip;
    /** 1: body is an error text. */
    public int errorFlag;
    /** 1: body is MDBFNew, else MDBF. */
    public int unused;
    public int packageNum = 1;
    public int packageNo;
    public int sessionId;
    public int requestCode;
    public int bodyLength;
}
