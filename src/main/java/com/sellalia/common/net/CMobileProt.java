package com.sellalia.common.net;

/**
 * The wire format of the trade and quote connections. The code fixes what it reads; where it
 * leaves a detail open, the simplest choice that fits every caller is taken, all written here:
 * <ul>
 * <li>Numbers are little-endian. Addresses are "host:port" strings.
 * <li>A frame is a 16-byte header and a body of bodyLength bytes. Header: 0 mainType (u8),
 * 1 subType (u8), 2 pageId (i8), 3 flags (bit0 crypt, bit1 zip, bit2 errorFlag, bit3 unused =
 * MDBFNew body, bits 4-7 zero), 4 packageNum (u16, at least 1), 6 packageNo (u16, from 0),
 * 8 sessionId (i32), 12 requestCode (u16), 14 bodyLength (u16).
 * <li>MDBF block: u16 field count F, F u16 field ids, u16 record count R, then R x F values, each
 * u16 length and its bytes. MDBFNew block: u32 records of the whole result, then an MDBF block.
 * Text is UTF-8; an error body is UTF-8 text ending in a zero byte.
 * <li>Cipher (CDataEncrypt): AES-128 in CTR mode with a zero counter, per body, so it keeps the
 * length and is its own inverse. The handshake is encrypted with initialKey; each side then takes
 * MD5 of the client's 1024 random bytes as key, and after the reply MD5 of the server's random
 * text.
 * <li>Compression (MLZW8192): LZW over bytes, codes of 13 bits packed from the low bit, 0-255
 * literals, 256 the end, 257-8191 the dictionary, which stops growing when full. The body is
 * compressed first, then encrypted.
 * </ul>
 */
public class CMobileProt {
    public static final int HEAD_LEN = 16;

    /** Reads the header at buf[0]: 0 when fewer than 16 bytes are there, -1 for a bad one, else 16. */
    public static int checkData(byte[] buf, int len, MC_FrameHead head) {
        if (len < HEAD_LEN) {
            return 0;
        }
        int flags = buf[3] & 0xFF;
        head.mainType = buf[0] & 0xFF;
        head.subType = buf[1] & 0xFF;
        head.pageId = buf[2];
        head.crypt = flags & 1;
        head.zip = flags >> 1 & 1;
        head.errorFlag = flags >> 2 & 1;
        head.unused = flags >> 3 & 1;
        head.packageNum = u16(buf, 4);
        head.packageNo = u16(buf, 6);
        head.sessionId = u16(buf, 8) | u16(buf, 10) << 16;
        head.requestCode = u16(buf, 12);
        head.bodyLength = u16(buf, 14);
        return flags > 15 || head.packageNum == 0 || head.packageNo >= head.packageNum ? -1 : HEAD_LEN;
    }

    /** The length of the frame at buf[0] once all of it is there, 0 while bytes are missing, -1 for a bad header. */
    public static int frameLength(byte[] buf, int len) {
        MC_FrameHead head = new MC_FrameHead();
        int ret = checkData(buf, len, head);
        return ret <= 0 ? ret : HEAD_LEN + head.bodyLength <= len ? HEAD_LEN + head.bodyLength : 0;
    }

    /** Writes head at buf[off]; its bodyLength bytes follow there. Returns the frame length. */
    public static int makeFrame(MC_FrameHead head, byte[] buf, int off) {
        buf[off] = (byte) head.mainType;
        buf[off + 1] = (byte) head.subType;
        buf[off + 2] = head.pageId;
        buf[off + 3] = (byte) (head.crypt | head.zip << 1 | head.errorFlag << 2 | head.unused << 3);
        put16(buf, off + 4, head.packageNum);
        put16(buf, off + 6, head.packageNo);
        put16(buf, off + 8, head.sessionId);
        put16(buf, off + 10, head.sessionId >>> 16);
        put16(buf, off + 12, head.requestCode);
        put16(buf, off + 14, head.bodyLength);
        return HEAD_LEN + head.bodyLength;
    }

    /** Frames the encrypted MDBF body at buf[off + 16 .. off + totalLen). */
    public static int makeMdbfFrame(int mainType, int subType, int pageId, int sessionId, int requestCode, byte[] buf, int off, int totalLen, int packageNum) {
        return frame(mainType, subType, pageId, sessionId, requestCode, buf, off, totalLen, packageNum, 1, 0);
    }

    /** Frames the encrypted MDBFNew body at buf[off + 16 .. off + totalLen). */
    public static int makeMdbfNewFrame(int mainType, int subType, int pageId, int sessionId, int requestCode, byte[] buf, int off, int totalLen, int packageNum) {
        return frame(mainType, subType, pageId, sessionId, requestCode, buf, off, totalLen, packageNum, 1, 1);
    }

    /** Frames a body sent as it is ([144,20] and [144,21]). */
    public static int makePlainFrame(int mainType, int subType, int pageId, int sessionId, int requestCode, byte[] buf, int off, int totalLen, int packageNum) {
        return frame(mainType, subType, pageId, sessionId, requestCode, buf, off, totalLen, packageNum, 0, 0);
    }

    private static int frame(int mainType, int subType, int pageId, int sessionId, int requestCode, byte[] buf, int off, int totalLen, int packageNum, int crypt, int unused) {
        if (totalLen < HEAD_LEN) {
            return -1;
        }
        MC_FrameHead head = new MC_FrameHead();
        head.mainType = mainType;
        head.subType = subType;
        head.pageId = (byte) pageId;
        head.sessionId = sessionId;
        head.requestCode = requestCode;
        head.packageNum = packageNum;
        head.crypt = crypt;
        head.unused = unused;
        head.bodyLength = totalLen - HEAD_LEN;
        return makeFrame(head, buf, off);
    }

    private static int u16(byte[] buf, int off) {
        return (buf[off] & 0xFF) | (buf[off + 1] & 0xFF) << 8;
    }

    private static void put16(byte[] buf, int off, int value) {
        buf[off] = (byte) value;
        buf[off + 1] = (byte) (value >> 8);
    }
}
