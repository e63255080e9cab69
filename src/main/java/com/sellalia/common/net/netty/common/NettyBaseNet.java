package com.sellalia.common.net.netty.common;

import android.os.Handler;

import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.NetConnect;
import com.sellalia.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A connection of NettyManager over a plain socket. connect tries the "host:port" addresses in
 * order on the shared pool; the first that answers wins. Then it reads whole frames (a frame that
 * comes in parts waits for the rest) and hands each to the listener. Writes go out in order on a
 * thread of the connection's own.
 */
public abstract class NettyBaseNet implements INetty {
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int BUFFER_SIZE = 18200;
    protected final BaseRespListener listener;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile boolean closing;
    private Handler handler;

    protected NettyBaseNet(BaseRespListener listener) {
        this.listener = listener;
        listener.setNetty(this);
    }

    public void connect(List<String> addresses, boolean keepAlive) {
        List<String> list = new ArrayList<>(addresses);
        ThreadPoolManager.getInstance().execute(() -> run(list, keepAlive));
    }

    private void run(List<String> addresses, boolean keepAlive) {
        String tried = null;
        Socket s = null;
        for (String address : addresses) {
            tried = address;
            try {
                s = new Socket();
                s.setKeepAlive(keepAlive);
                s.connect(NetConnect.parseAddress(address), CONNECT_TIMEOUT);
                break;
            } catch (IOException | RuntimeException e) {
                L.e("netty", address + ": " + e);
                close(s);
                s = null;
            }
        }
        if (closing) {
            close(s);
            return;
        }
        socket = s;
        if (s == null) {
            listener.onConnect(this, tried, false);
            return;
        }
        try {
            listener.onConnect(this, tried, true);
            read(s.getInputStream());
        } catch (IOException | RuntimeException e) {
            L.e("netty", "read: " + e);
        }
        close(s);
        writer.shutdown();
        if (!closing) {
            listener.onClose(this);
        }
    }

    /** Hands each whole frame to the listener until the server closes or sends a bad frame. */
    private void read(InputStream in) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        int len = 0;
        int n;
        while ((n = in.read(buf, len, buf.length - len)) > 0) {
            len += n;
            int frame;
            while ((frame = CMobileProt.frameLength(buf, len)) > 0 && listener.onFrame(this, buf, frame) >= 0) {
                len -= frame;
                System.arraycopy(buf, frame, buf, 0, len);
            }
            if (frame != 0 || len == buf.length) {
                L.e("netty", "bad frame, closing");
                return;
            }
        }
    }

    /** Queues length bytes of buf for the server; returns length, or -1 while not connected. */
    public int sendBytes(byte[] buf, int offset, int length) {
        Socket s = socket;
        if (s == null || closing || length < 0) {
            return -1;
        }
        byte[] data = Arrays.copyOfRange(buf, offset, offset + length);
        try {
            writer.execute(() -> {
                try {
                    s.getOutputStream().write(data);
                } catch (IOException e) {
                    L.e("netty", "write: " + e);
                    close(s);
                }
            });
        } catch (RejectedExecutionException e) {
            return -1;
        }
        return length;
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return s != null && !closing && s.isConnected() && !s.isClosed();
    }

    /** This side's address of the connection, "" while not connected. */
    public String getLocalIp() {
        Socket s = socket;
        return s == null || s.getLocalAddress() == null ? "" : s.getLocalAddress().getHostAddress();
    }

    @Override
    public void disconnect() {
        closing = true;
        close(socket);
        writer.shutdown();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }
}
