/*
 * Decodes an LZW stream of 13-bit codes, read least significant bit first, into the caller's
 * buffer, building the dictionary of prefix and suffix entries as it goes.
 */
package com.sellalia.common.net;

/**
 * Expands LZW with a dictionary of 8192 entries (code layout in CMobileProt).
 */
public class MLZW8192 {
    private static final int END = 256;
    private static final int FIRST = 257;
    private static final int SIZE = 8192;
    private static final int BITS = 13;

    /** Expands src into dst; returns the bytes written, or -1 for a bad or oversized stream. */
    public int expand(byte[] src, int srcLen, byte[] dst, int dstMax) {
        int[] prefix = new int[SIZE];
        byte[] suffix = new byte[SIZE];
        byte[] stack = new byte[SIZE];
        int next = FIRST;
        int prev = -1;
        int out = 0;
        int in = 0;
        int bits = 0;
        int bitBuf = 0;
        while (true) {
            while (bits < BITS) {
                if (in >= srcLen) {
                    return -1;
                }
                bitBuf |= (src[in++] & 0xFF) << bits;
                bits += 8;
            }
            int code = bitBuf & (SIZE - 1);
            bitBuf >>>= BITS;
            bits -= BITS;
            if (code == END) {
                return out;
            }
            int sp = 0;
            int c = code;
            // A code not yet in the dictionary is valid only if it is the entry now being defined
            // (next); it then decodes to prev's string plus prev's first byte, which is pushed
            // first so it comes out last.
            if (code >= next) {
                if (code != next || prev < 0) {
                    return -1;
                }
                c = prev;
                while (c >= FIRST) {
                    c = prefix[c];
                }
                stack[sp++] = (byte) c;
                c = prev;
            }
            while (c >= FIRST) {
                stack[sp++] = suffix[c];
                c = prefix[c];
            }
            stack[sp++] = (byte) c;
            if (out + sp > dstMax) {
                return -1;
            }
            // Each code after the first adds an entry: prev's string followed by the first byte of
            // this code's string (c, the root reached). Once all 8192 entries exist, the
            // dictionary stops growing.
            if (prev >= 0 && next < SIZE) {
                prefix[next] = prev;
                suffix[next++] = (byte) c;
            }
            while (sp > 0) {
                dst[out++] = stack[--sp];
            }
            prev = code;
        }
    }
}
