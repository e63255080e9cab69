package com.sellalia.common.net;

import java.util.HashMap;
import java.util.Map;

/**
 * LZW with a dictionary of 8192 entries, both directions (code layout in CMobileProt).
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

    /** Compresses src into dst; returns the bytes written, or -1 when dstMax is too small. */
    public int compress(byte[] src, int srcLen, byte[] dst, int dstMax) {
        Map<Integer, Integer> dict = new HashMap<>();
        int[] state = new int[3]; // out, bits, bitBuf
        int next = FIRST;
        int w = -1;
        for (int i = 0; i < srcLen; i++) {
            int b = src[i] & 0xFF;
            if (w < 0) {
                w = b;
                continue;
            }
            Integer code = dict.get(w << 8 | b);
            if (code != null) {
                w = code;
                continue;
            }
            if (!emit(w, dst, dstMax, state)) {
                return -1;
            }
            if (next < SIZE) {
                dict.put(w << 8 | b, next++);
            }
            w = b;
        }
        if ((w >= 0 && !emit(w, dst, dstMax, state)) || !emit(END, dst, dstMax, state)) {
            return -1;
        }
        if (state[1] > 0) {
            if (state[0] >= dstMax) {
                return -1;
            }
            dst[state[0]++] = (byte) state[2];
        }
        return state[0];
    }

    private static boolean emit(int code, byte[] dst, int dstMax, int[] state) {
        state[2] |= code << state[1];
        state[1] += BITS;
        while (state[1] >= 8) {
            if (state[0] >= dstMax) {
                return false;
            }
            dst[state[0]++] = (byte) state[2];
            state[2] >>>= 8;
            state[1] -= 8;
        }
        return true;
    }
}
