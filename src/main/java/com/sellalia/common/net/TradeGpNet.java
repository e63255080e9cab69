/*
 * Runs the client side of a trading server link, over either a plain socket channel or a Netty
 * link chosen by QlMobileApp.isNetty. In socket mode connect() starts a ConnectThread that opens
 * the channel, hands it to a NetSendThread and queues the [146,0] handshake through
 * app.mTradegpNet.connectTrade. NetSendThread writes queued request bytes and reads replies into a
 * buffer that parsePacket consumes frame by frame; in Netty mode sends go through the netty object
 * and incoming frames arrive through receive(). Requests are packed from MDBF or MDBFNew records
 * after a header gap, encrypted with encryptKey except for [144,20] and [144,21], framed with
 * sessionId and a request code, and queued by sendBytes. parsePacket checks, decrypts, expands and
 * dispatches each reply into the shared result fields, which its caller sends to the Handler and
 * posts on EventBus. In socket mode each request also restarts a 30-second timeout and, for most
 * subtypes, a three-hour timer.
 */
package com.sellalia.common.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AuthCodeInfo;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;

import io.reactivex.Flowable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 股票交易网络
 */
public class TradeGpNet implements IOptTradeNetty {
    private static final String TAG = "TradeGpNet";
    /**
     * Supplies login state, the connection address record, account info and config saving;
     * ConnectThread reads and writes it.
     */
    public QlMobileApp app;

    /**
     * Passed with serverIndex to NetConnect.setAddresses on each connect; the constructor gives it
     * ten slots.
     */
    private String[] serverAddresses;
    private int serverIndex;

    /**
     * Replaced on each connect() that is not already connecting; the previous thread is
     * interrupted first.
     */
    private ConnectThread connectThread;
    /**
     * Null before the first connect and after closeConnect; every socket-mode send checks both
     * that it exists and that its channel is connected.
     */
    public NetSendThread sendThread;
    /**
     * Raised by closeConnect and by closeThread; closeConnect resets it when there is no send
     * thread and wraps it to 0 on reaching 5, closeThread wraps it on reaching 3.
     */
    private int reconnectCount = 0;
    private Timer reconnectTimer;
    private Timer keepAliveTimer;

    /**
     * Subtype of the last socket-mode request; the timeout report carries it as arg1, and a reply
     * with the same subtype sets packetError.
     */
    private int lastRequestType = 0;
    /**
     * Zero means no session yet: parsePacket adopts the id of the first frame whose pageId is not
     * 1, and closeThread and both handshake methods set it back to 0.
     */
    public int sessionId;
    /**
     * Sixteen key bytes plus a trailing zero; the handshake loads the initial key into it, then
     * deriveKey overwrites it for the session.
     */
    public byte[] encryptKey;
    /**
     * Cleared by each socket-mode send; set by incomplete, failed and error frames and by a reply
     * whose subtype equals lastRequestType. While it is set, the pending timeout task reports
     * nothing.
     */
    private boolean packetError = false;

    /**
     * Recorded only by sendRequestMdbf and sendMdbfRequestEx, after the frame is built.
     */
    public int lastMainType;
    public int lastSubType;
    /**
     * True from connect() until ConnectThread finishes on any path; while true, connect() starts
     * no second thread.
     */
    boolean connecting;
    /**
     * Payload of the last parsed frame; parsePacket's handlers write it and the caller delivers it
     * right after the parse.
     */
    public Object resultData;
    public MLZW8192 decompressor;
    /**
     * Holds the records of a multi-package reply between frames; set back to null once a reply is
     * delivered.
     */
    private MDBF multiPacketMdbf;
    private MDBFNew multiPacketNew = null;
    /**
     * Collects the frames of a multi-package [146,17] reply until the last one arrives.
     */
    private ByteArrayOutputStream multiPacketStream;
    /**
     * Direct 8100-byte staging buffer that NetSendThread uses for both writes and reads, each use
     * under the thread's lock; distinct from NetSendThread's own byte array of the same name.
     */
    private ByteBuffer recvBuffer;
    /**
     * Set by parsePacket when the frame produced something to deliver; callers clear it before
     * each parse so an empty frame does not resend the previous result.
     */
    public volatile boolean hasResult;
    private Handler handler;
    /**
     * These three, with resultData, form the Message what/arg1/arg2 that callers of parsePacket
     * deliver.
     */
    private int resultSubType;
    private int resultMainType;
    private int resultCode;
    private Timer timeoutTimer;
    /**
     * Set by setNettyAddressList in Netty mode; sendBytes, setHandler, receive and the login IP
     * lookup read it.
     */
    public IOptTradeNetty netty;

    /**
     * Only allocates buffers and the decompressor; nothing connects until connect() is called.
     */
    public TradeGpNet(QlMobileApp app) {
        this.app = app;
        encryptKey = new byte[17];
        decompressor = new MLZW8192();
        recvBuffer = ByteBuffer.allocateDirect(8100);
        serverAddresses = new String[10];
        serverIndex = 0;
    }

    /**
     * Checks only the socket-mode send thread, not the Netty link.
     */
    public boolean isConnected() {
        return sendThread != null && sendThread.isSocketConnected();
    }

    /**
     * In Netty mode it only asks NettyManager to disconnect with argument 5. Otherwise it stops
     * and drops the send thread and cancels all three timers.
     */
    public synchronized void closeConnect() {
        if (QlMobileApp.getInstance().isNetty) {
            NettyManager.getInstance().disconnect(5);
        } else {
            reconnectCount++;
            if (sendThread != null) {
                L.i(TAG, "closeConnect!");
                // closeThread clears running and closes the channel; run leaves its loop on the
                // next check.
                sendThread.closeThread();
                sendThread = null;
            } else {
                reconnectCount = 0;
                L.i(TAG, "closeConnect!--->reLogin");
            }
            if (reconnectCount == 5) {
                reconnectCount = 0;
            }
            // A cancelled Timer cannot take new tasks, which is why the start methods always build
            // a new Timer.
            if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
            }
        }
    }

    /**
     * Owns the socket channel and does all its I/O on one thread: each pass writes the whole
     * pending send buffer, then reads what is available and parses every complete frame. Other
     * threads only append through addSendData; the lock on this thread object guards sendBuffer,
     * sendLen and the shared staging buffer.
     */
    public class NetSendThread extends Thread {
        /**
         * Null until ConnectThread assigns the opened channel; until then run idles in 50 ms
         * sleeps.
         */
        private SocketChannel socket;
        private boolean running = true;

        /**
         * Outgoing bytes queued by addSendData; its size matches the staging ByteBuffer so a full
         * drain fits in one put.
         */
        private byte[] sendBuffer = new byte[8100];
        private int sendLen = 0;

        /**
         * Keeps the leftover bytes of an incomplete frame plus each new read; going past 16200
         * bytes ends the connection.
         */
        private byte[] recvBuffer = new byte[16200];
        private int recvLen = 0;

        private Message message;

        public synchronized boolean isSocketConnected() {
            return socket != null && socket.isConnected();
        }

        @Override
        public void run() {
            int sleepLen;
            while (running) {
                if (socket != null) {
                    // A pass that wrote or read data skips the 50 ms sleep so queued work is
                    // handled at once.
                    sleepLen = 1;
                    if (sendLen > 0) {
                        // Copying and zeroing sendLen under the lock keeps addSendData from
                        // appending between the copy and the reset.
                        synchronized (this) {
                            TradeGpNet.this.recvBuffer.clear();
                            TradeGpNet.this.recvBuffer.put(sendBuffer, 0, sendLen);
                            TradeGpNet.this.recvBuffer.flip();
                            sendLen = 0;
                        }
                        sleepLen = 0;
                        synchronized (this) {
                            try {
                                socket.write(TradeGpNet.this.recvBuffer);
                            } catch (Exception e) {
                                L.e(e.toString());
                                L.e(TAG, "send data IOException...");
                                closeThread();

                                if (handler != null) {
                                    message = handler.obtainMessage(205, 0, 0, 0);
                                    handler.sendMessage(message);
                                }

                                postResponseEvent(205, 0, 0, 0);
                                break;
                            }
                        }
                    }
                    int readLen;
                    try {
                        // The read reuses the staging buffer the write just used, so it needs the
                        // same lock.
                        synchronized (this) {
                            TradeGpNet.this.recvBuffer.clear();
                            try {
                                readLen = socket.read(TradeGpNet.this.recvBuffer);
                            } catch (Exception e) {
                                L.e(e.toString());
                                closeThread();

                                message = handler.obtainMessage(205, 0, 0, 0);
                                handler.sendMessage(message);
                                postResponseEvent(205, 0, 0, 0);
                                break;
                            }
                            TradeGpNet.this.recvBuffer.flip();
                        }
                        // A negative count is end of stream: the loop ends after closing, with no
                        // 205 report.
                        if (readLen < 0) {
                            L.e(TAG, "readsize:" + readLen);
                            closeThread();
                            break;
                        } else if (readLen > 0) {
                            sleepLen = 0;
                            // Example: 16000 bytes held plus a 300-byte read exceeds 16200, so the
                            // channel closes, 205 is reported and run returns.
                            if (recvLen + readLen > recvBuffer.length) {
                                closeThread();

                                if (handler != null) {
                                    message = handler.obtainMessage(205, 0, 0, 0);
                                    handler.sendMessage(message);
                                }

                                postResponseEvent(205, 0, 0, 0);
                                return;
                            } else {
                                TradeGpNet.this.recvBuffer.get(this.recvBuffer, recvLen, readLen);
                                recvLen += readLen;
                                // Parses frames until none complete is left; hasResult is cleared
                                // before each parse.
                                while (running) {
                                    hasResult = false;
                                    readLen = parsePacket(this.recvBuffer, recvLen);//解析返回的数据包
                                    // A negative code still delivers any result the failing frame
                                    // produced, such as an error frame whose text ends the
                                    // connection.
                                    if (readLen < 0) {
                                        L.e(TAG, "解析数据错误");
                                        if (hasResult && handler != null) {
                                            message = handler.obtainMessage(resultCode, resultSubType, resultMainType, resultData);
                                            handler.sendMessage(message);
                                        }

                                        if (hasResult) {
                                            postResponseEvent(resultCode, resultSubType, resultMainType, resultData);
                                        }
                                        break;
                                    } else if (readLen > 0) {
                                        if (hasResult && handler != null) {
                                            message = handler.obtainMessage(resultCode, resultSubType, resultMainType, resultData);
                                            handler.sendMessage(message);
                                        }

                                        if (hasResult) {
                                            postResponseEvent(resultCode, resultSubType, resultMainType, resultData);
                                        }

                                        // Example: 300 bytes held and a 216-byte frame leave 84
                                        // bytes, moved to index 0 for the next parse; an exact fit
                                        // empties the buffer and ends the loop.
                                        if (recvLen - readLen > 0) {
                                            System.arraycopy(this.recvBuffer, readLen, this.recvBuffer, 0, recvLen - readLen);
                                            recvLen = recvLen - readLen;
                                        } else {
                                            recvLen = 0;
                                            break;
                                        }
                                    } else {
                                        // Zero means the frame is not yet complete; the bytes stay
                                        // in place until more arrive.
                                        break;
                                    }
                                }
                                // readLen now holds the last parse result, so a parse error closes
                                // the channel and reports 205 after the failing frame's own
                                // result.
                                if (readLen < 0) {
                                    L.e(TAG, "网络连接断开--->[" + resultMainType + "," + resultSubType + "]");
                                    closeThread();

                                    if (handler != null) {
                                        message = handler.obtainMessage(205, 0, 0, 0);
                                        handler.sendMessage(message);
                                    }

                                    postResponseEvent(205, 0, 0, 0);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        L.e(e.toString());
                        L.e(TAG, "recieve: " + e.getMessage());
                        closeThread();
                        if (handler != null) {
                            message = handler.obtainMessage(205, 0, 0, 0);
                            handler.sendMessage(message);
                        }

                        postResponseEvent(205, 0, 0, 0);
                    }
                } else {
                    sleepLen = 1;
                }

                if (sleepLen != 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the loop still runs until running is
                        // cleared.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * Synchronized like run's I/O sections, so it cannot close the channel during a locked
         * write or read. It zeroes sessionId so the next handshake adopts a new one and drops all
         * pending and buffered bytes.
         */
        public synchronized void closeThread() {
            L.i(TAG, "NetSendThread--->closeNetThread");
            L.i(TAG, "NetSendThread--->recount:" + reconnectCount);
            running = false;
            sessionId = 0;
            if (socket != null) {
                sendLen = 0;
                recvLen = 0;
                TradeGpNet.this.recvBuffer.clear();
                try {
                    socket.close();
                } catch (IOException e) {
                    L.e(e.getMessage());
                }
                socket = null;
            }
            reconnectCount++;
            if (reconnectCount == 3) {
                reconnectCount = 0;
            }
        }

        /**
         * Returns the new pending length, or -1 without copying when the bytes do not fit; e.g.
         * 8000 bytes pending plus a 200-byte frame exceeds 8100. Bytes are only queued here; run
         * writes them on its next pass.
         */
        public int addSendData(byte[] data, int index, int count) {
            synchronized (this) {
                if (sendLen + count > sendBuffer.length) {
                    L.e("trade", "addSendData->buffer is not enough!");
                    return -1;
                }
                System.arraycopy(data, index, sendBuffer, sendLen, count);
                sendLen += count;

                return sendLen;
            }
        }
    }

    /**
     * 连接线程
     */
    private class ConnectThread extends Thread {
        public ConnectThread() {}

        /**
         * One connection attempt: the send thread starts first and idles until it gets the
         * channel, then the handshake is queued on it. Every exit path clears connecting.
         */
        @Override
        public void run() {
            try {

                // When already logged in it waits 100 ms before building the new send thread.
                if (app.isGpLogin) {
                    SystemClock.sleep(100);
                }

                sendThread = new NetSendThread();
                sendThread.running = true;
                sendThread.start();

                NetConnect connect = new NetConnect();
                connect.setAddresses(serverAddresses, serverIndex);
                ConnectInfo connInfo = new ConnectInfo();
                // NetConnect tries the configured addresses with a limit of 20000 and fills
                // connInfo; the address is recorded in app whether or not the attempt succeeded.
                boolean ret = connect.connect(connInfo, 20000);
                app.mConnectAddress.gpAddress = connInfo.address;
                connect.close();
                if (!ret || connInfo.channel == null) {
                    L.e(TAG, "Connect Failed!");
                    if (handler != null) {
                        Message msg = handler.obtainMessage(205, 0, 0, 0);
                        handler.sendMessage(msg);
                    }

                    // Also stops the send thread started above.
                    closeConnect();

                    postResponseEvent(205, 0, 0, "");
                    connecting = false;
                    return;
                }
                synchronized (this) {
                    // From its next pass the send thread starts doing I/O on this channel.
                    sendThread.socket = connInfo.channel;
                }
                // The handshake goes through the instance held by app, so it is queued on that
                // instance's send thread.
                if (app != null && app.mTradegpNet != null) {
                    TradeGpNet.this.app.mTradegpNet.connectTrade("20090514.01");
                }
                connecting = false;
                L.i(TAG, "初始SocketChannel成功");
            } catch (Exception e) {
                L.e(e.getMessage());
                // Reported and closed as a failed connect is.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(205, 0, 0, 0));
                }
                closeConnect();
                postResponseEvent(205, 0, 0, "");
                connecting = false;
            }
        }
    }

    /**
     * Netty mode sends the handshake directly. Socket mode does nothing when NetUtils reports no
     * network or a connect is already in progress.
     */
    public void connect() {
        if (QlMobileApp.getInstance().isNetty) {
            connectTrade("20090514.01");
        } else {
            if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
                if (!connecting) {
                    connecting = true;
                    if (connectThread != null) {
                        // The old thread is only interrupted, not waited for.
                        connectThread.interrupt();
                        connectThread = null;
                    }
                    connectThread = new ConnectThread();
                    connectThread.start();
                }
            }
        }


    }

    /**
     * Parses one frame from the front of data. It returns the number of bytes the frame takes,
     * which is the 16-byte header plus head.bodyLength. It returns 0 when more bytes are needed, and
     * a negative code on a fatal error, which makes the receive loop close the connection. For
     * example, a frame with bodyLength 200 returns 216.
     */
    protected int parsePacket(byte[] data, int size) {
        // Fewer bytes than a header means wait for more: it returns 0, and packetError is set even
        // so.
        if (size < CMobileProt.HEAD_LEN) {
            packetError = true;
            L.e("trade", "size < MC_FrameHead_LEN");
            return 0;
        }

        final MC_FrameHead head = new MC_FrameHead();
        // checkData fills head; its negative result is passed through as fatal and 0 means
        // incomplete.
        int ret = CMobileProt.checkData(data, size, head);
        if (ret < 0) {
            L.e("trade", "CheckData Error!!! ret = " + ret);
            packetError = true;
            return ret;
        } else if (ret == 0) {
            packetError = true;
            return ret;
        }

        L.i(TAG, head.mainType + ";" + head.subType + ";head.Unused=" + head.unused + ";head.PageID=" + head.pageId);

        // A negative body length is fatal (-14); a body longer than the bytes held only means more
        // are needed.
        if (head.bodyLength < 0) {
            L.e("trade", "head.bodyLength invalid: " + head.bodyLength);
            packetError = true;
            return -14;
        } else if (head.bodyLength > size - CMobileProt.HEAD_LEN) {
            packetError = true;
            return 0;
        }

        // Frames with pageId 1 are consumed whole with no session check, decryption or dispatch.
        if (head.pageId == 1) {
            hasResult = false;
            return head.bodyLength + CMobileProt.HEAD_LEN;
        } else {
            // A session id that differs from the one adopted earlier is fatal (-10).
            if (sessionId == 0) {
                sessionId = head.sessionId;
            } else if (sessionId != head.sessionId) {
                L.e("trade", "SessionID Error!!!");
                packetError = true;
                return -10;
            }
        }

        //根据MainType和SubType正确解包
        //先解密数据,再解压缩数据
        int dataSize = head.bodyLength;
        // 解密/解压后的有效数据长度
        int validSize;
        if (head.packageNum > 1) {
            if (head.packageNo > 0) {
                L.i("trade", "Multi-Package!");
            }
        }

        // Decrypts in place over the body; [144,20] and [144,21] replies use the fixed key, all
        // others the session key. Any crypt value other than 0 or 1 is fatal (-11).
        if (head.crypt == 1) {    //数据要解密
            byte[] decryptKey;
            if ((head.mainType == 144) && (head.subType == 20 || head.subType == 21)) {
                decryptKey = CDataEncrypt.fixedKey;
            } else {
                decryptKey = encryptKey;
            }
            int retlen = CDataEncrypt.crypt(data, CMobileProt.HEAD_LEN, dataSize, data, CMobileProt.HEAD_LEN,
                    dataSize, decryptKey);
            if (retlen < 0) {
                L.e("trade", "Decrypt Error! " + retlen);
                packetError = true;
                return retlen;
            }
            validSize = retlen;
        } else if (head.crypt != 0) {
            L.e("trade", "head.crypt not support...");
            packetError = true;
            return -11;
        } else {
            validSize = dataSize;
        }

        //解压
        byte[] pDest = new byte[8100];
        // Zipped bodies are copied into a padded source array and expanded into pDest with a limit
        // of 8000 bytes; 0 or less is fatal (-12). The expanded length then replaces validSize.
        if (head.zip == 1) {
            byte[] pSrc = new byte[dataSize + 100];
            System.arraycopy(data, CMobileProt.HEAD_LEN, pSrc, 0, dataSize);
            int pDestLen = decompressor.expand(pSrc, dataSize, pDest, 8000);
            if (pDestLen <= 0) {
                L.e("trade", "ExpandBuf Error!!!");
                packetError = true;
                return -12;
            }
            validSize = pDestLen;
        } else if (head.zip != 0) {
            L.e("trade", "head.zip not support...");
            packetError = true;
            return -13;
        } else {
            // Unzipped bodies larger than 8100 bytes get a larger destination so the copy fits.
            if (dataSize > pDest.length) {
                pDest = new byte[dataSize];
            }
            System.arraycopy(data, CMobileProt.HEAD_LEN, pDest, 0, dataSize);
        }

        String szData;
        // Error frames deliver code 102 with the text from the first validSize bytes; that one
        // literal text returns -1, so the receive loop closes the connection after delivering it.
        if (head.errorFlag == 1) {    //出错信息
            L.e(TAG, "head.ErrorFlag == 1 -- M: " + head.mainType + " C: " + head.subType);
            packetError = true;
            resultCode = 102;
            szData = STD.strcpy(pDest, 0, validSize);
            resultData = szData;
            resultSubType = head.subType;
            resultMainType = head.mainType;
            L.e(TAG, "错误信息：" + szData);
            hasResult = true;
            if ("发送数据失败".equals(szData)) {
                return -1;
            }
            return dataSize + CMobileProt.HEAD_LEN;
        } else {
            // Normal frames start with code 100 and an empty payload; handlers replace resultData,
            // and hasResult stays false for types with no case.
            resultData = "";
            resultCode = 100;

            resultSubType = head.subType;
            resultMainType = head.mainType;
            if (resultSubType == lastRequestType) {
                packetError = true;
            }
            //根据maintype和subtype解包
            if (head.unused == 1) {
                L.e("head.Unused");
                onMdbfNewPacket(pDest, validSize, head);
            } else {
                switch (head.mainType) {
                    case 0:
                        hasResult = false;
                        break;
                    case 1:
                        switch (head.subType) {
                            case 36:
                                onReply0124(pDest, validSize);
                                hasResult = true;
                                break;
                            case 37:
                                onReply0125(pDest, validSize);
                                hasResult = true;
                                break;
                            case 39:
                                onReply0127(pDest, validSize);
                                hasResult = true;
                                break;
                            case 34:
                                onReply0122(pDest, validSize);
                                hasResult = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (head.subType) {
                            case 0:
                                onReply0300(pDest, validSize);
                                hasResult = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        switch (head.subType) {
                            case 2:
                                onReply0602(pDest, validSize);
                                hasResult = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Subtypes of 146 with no case fall to onMdbfPacket, which sets hasResult
                    // itself once a reply is complete.
                    case 146:
                        switch (head.subType) {
                            case 0:
                                onRandStrReply(pDest, validSize);
                                hasResult = true;
                                break;
                            case 1:
                                onLoginReply(pDest, validSize);
                                hasResult = true;
                                break;
                            case 17:
                                saveTradeConfig(pDest, validSize, head);
                                hasResult = true;
                                break;
                            case 41:
                                onReply146_41(pDest, validSize);
                                hasResult = true;
                                break;
                            case 43:
                                onReply146_43(pDest, validSize);
                                hasResult = true;
                                break;
                            case 44:
                                onReply146_44(pDest, validSize);
                                hasResult = true;
                                break;
                            case 40:
                                onReply146_40(pDest, validSize);
                                hasResult = true;
                                break;
                            case 10:
                                onHoldingsReply(pDest, validSize);
                                hasResult = true;
                                break;
                            case 26:
                                onMustNumReply(pDest, validSize, head);
                                hasResult = true;
                                break;
                            case 28:
                                onReply146_28(pDest, validSize);
                                hasResult = true;
                                break;
                            case 27:
                                onReply146_27(pDest, validSize);
                                hasResult = true;
                                break;
                            case 2:
                                onReply146_2(pDest, validSize);
                                hasResult = true;
                                break;
                            default:
                                onMdbfPacket(pDest, validSize, head);
                        }
                        break;
                    // Only subtypes 121 and 122 of main type 150 yield a result.
                    case 150:
                        switch (head.subType) {
                            case 121:
                                onReply150_121(pDest, validSize);
                                hasResult = true;
                                break;
                            case 122:
                                onReply150_122(pDest, validSize);
                                hasResult = true;
                                break;
                        }

                        break;
                    default:
                        break;
                }
            }
        }
        // Consumed length for a normal frame; e.g. a 200-byte body with a 16-byte header returns
        // 216.
        return dataSize + CMobileProt.HEAD_LEN;
    }

    /**
     * Reply to [146,26]: only field 23 of the first record is kept, together with the frame's
     * pageId.
     */
    private void onMustNumReply(byte[] data, int size, MC_FrameHead head) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();
        MustNumBean bean = new MustNumBean();
        bean.num = String.valueOf(mdbf.getString(23));
        bean.mPageId = head.pageId;
        resultData = bean;
    }

    /**
     * The payload is the unpacked MDBF placed on its first record; the 41, 43, 44, 28, 27 and 150
     * handlers below follow the same pattern.
     */
    private void onReply146_40(byte[] data, int size) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();
        resultData = mdbf;
        L.e(TAG, "146_40:" +  resultData);
    }

    /**
     * Reply to sendBankTransfer41.
     */
    private void onReply146_41(byte[] data, int size) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();
        resultData = mdbf;
        L.e(TAG, "146_40:" +  resultData);
    }

    /**
     * 银证转账
     */
    private void onReply146_43(byte[] data, int size) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();
        resultData = mdbf;
        L.e(TAG, "146_40:" + resultData);
    }

    /**
     * 银证查询
     */
    private void onReply146_44(byte[] data, int size) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();
        resultData = mdbf;
        L.e(TAG, "146_44:" + resultData);
    }

    /**
     * Reply to sendOrder28.
     */
    private void onReply146_28(byte[] data, int size) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();
        resultData = mdbf;
    }

    /**
     * Reply to sendOrderEntry.
     */
    private void onReply146_27(byte[] data, int size) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();
        resultData = mdbf;
        L.e(TAG, "146_27:" + resultData);
    }

    /**
     * Reply to sendLoginVerify with type 34.
     */
    private void onReply150_121(byte[] data, int size) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();

        resultData = mdbf;
        L.i(TAG, "150_121:" + resultData);
    }

    /**
     * Reply to sendAuthCode with type 34.
     */
    private void onReply150_122(byte[] data, int size) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();

        resultData = mdbf;
        L.i(TAG, "150_122:" + resultData);
    }

    /**
     * Main type 1 replies are read with MDBFNew; sendSdxInfo34 and sendSdxQuery34 request this
     * subtype.
     */
    private void onReply0122(byte[] data, int size) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();

        resultData = mdbf;
        L.e(TAG, "0122:" + resultData);
    }

    /**
     * Reply to sendSdxQuery36.
     */
    private void onReply0124(byte[] data, int size) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();

        resultData = mdbf;
        L.e(TAG, "0124:" + resultData);
    }

    /**
     * Reply to sendSdxQuery39.
     */
    private void onReply0127(byte[] data, int size) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();

        resultData = mdbf;
        L.e(TAG, "0127:" + resultData);
    }

    /**
     * Reply to sendSdxQuery37.
     */
    private void onReply0125(byte[] data, int size) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();

        resultData = mdbf;
        L.e(TAG, "0125:" + resultData);
    }

    /**
     * Reply to sendOrder.
     */
    private void onReply0300(byte[] data, int size) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();

        resultData = mdbf;
        L.e(TAG, "0300:" + resultData);
    }

    /**
     * Reply to sendOrderFrame.
     */
    private void onReply0602(byte[] data, int size) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.unpack(data, 0, size);
        mdbf.moveFirst();

        resultData = mdbf;
        L.e(TAG, "0602:" + resultData);
    }

    /**
     * Reply to sendStockBaseQuery; the cursor ends on the first record.
     */
    private void onReply146_2(byte[] data, int datalen) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, datalen);

        int nTotal = mdbf.getRecordCount();
        for (int i = 0; i < nTotal; i++) {
            mdbf.moveToRecord(i);
        }

        mdbf.moveFirst();

        resultData = mdbf;
        L.e(TAG, "146_2:" + resultData);
    }

    /**
     * The login reply holds two record sets back to back: account info first, then the stock
     * holder set starting at the offset the first unpack returns. It sets no resultData, so the
     * delivered payload stays the empty string set in parsePacket.
     */
    private void onLoginReply(byte[] data, int datalen) {
        L.i("登陆应答", "action");

        MDBF mdbf = new MDBF();
        int accountlen = mdbf.unpack(data, 0, datalen);
        mdbf.unpack(data, 0, datalen);

        mdbf.moveFirst();

        app.gpAccountInfo.SetAccountInfo(mdbf);

        printMdbf(mdbf);

        MDBF stockmdbf = new MDBF();
        stockmdbf.unpack(data, accountlen, datalen - accountlen);

        app.gpAccountInfo.SetStockHolderInfo(stockmdbf);
        printMdbf(mdbf);
    }

    /**
     * Reply to sendStockPosQuery, and to sendPositionQuery with type 10.
     */
    private void onHoldingsReply(byte[] data, int datalen) {
        L.i("查询股票持仓应答", "action");
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, datalen);
        mdbf.moveFirst();
        resultData = mdbf;
    }

    /**
     * Only in Netty mode; it sets netty to the trade link that NettyManager connects for these
     * addresses.
     */
    public void setNettyAddressList(List<String> list) {
        if (QlMobileApp.getInstance().isNetty) {
            netty = NettyManager.getInstance().connectTradeGp(list);
        }
    }

    @Override
    public void setHandler(Handler handler) {
        if (QlMobileApp.getInstance().isNetty) {
            if (netty != null) {
                netty.setHandler(handler);
                return;
            }
        }

        if (handler != null) {
            this.handler = handler;
        }
    }

    /**
     * Returns only the locally stored Handler, which Netty mode may leave unset.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Arms one report 30 seconds after the latest socket-mode request; each request cancels the
     * previous timer, and the task cancels itself on its first run. It reports 107 with
     * lastRequestType and closes the connection only when nothing has set packetError and a
     * Handler exists.
     */
    private int startTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                if (packetError)
                    return;
                Message msg;
                if (handler != null) {
                    L.e(TAG, "请求超时");
                    msg = handler.obtainMessage(107, lastRequestType, 0, "请求超时！");
                    handler.sendMessage(msg);

                    postResponseEvent(107, lastRequestType, 0, "请求超时！");

                    closeConnect();
                }
            }
        }, 30 * 1000, 30 * 1000);

        return 0;
    }

    /**
     * 180 * 60 * 1000 = 10,800,000 ms, three hours after the latest request whose subtype is not 0
     * or 1. The task cancels itself after posting 202 once and closes nothing.
     */
    public int startKeepAliveTimer() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                Message msg;
                if (handler != null) {
                    msg = handler.obtainMessage(202, 0, 0, 0);
                    handler.sendMessage(msg);
                }

                postResponseEvent(202, 0, 0, 0);
            }
        }, 180 * 60 * 1000, 180 * 60 * 1000);

        return 0;
    }


    @Override
    public int sendRequest(int maintype, int subtype, MDBFNew mdbf) {
        byte[] sztemp = new byte[2048];
        int size = 0;
        int datasize = 0;
        int msgHeadLen = CMobileProt.HEAD_LEN;
        size = mdbf.pack(0, mdbf.getRecordCount(), sztemp, msgHeadLen, sztemp.length - msgHeadLen);

        if (!QlMobileApp.getInstance().isNetty) {
            if (sendThread == null || !sendThread.isSocketConnected()) {
                L.i(TAG, "连接断开");
                closeConnect();
                return -1;
            }
            if ((subtype != 0) && (subtype != 1)) {
                startKeepAliveTimer();
            }

            lastRequestType = subtype;
            packetError = false;
            startTimeoutTimer();
        }


        // [144,20] and [144,21] go out unencrypted in a plain frame; a negative pack result is
        // passed on as the frame length.
        if (maintype == 144 && (subtype == 20 || subtype == 21)) {
            if ((size >= 0)) {
                datasize = CMobileProt.makePlainFrame(maintype, subtype, 0, sessionId, NetRequestCode.nextCode(), sztemp, 0, msgHeadLen + size, 1);
            } else {
                datasize = size;
            }
        } else {
            if ((size >= 0)) {
                // The encrypted length replaces size; e.g. with a 16-byte header and 120 encrypted
                // bytes the frame builder gets 136.
                size = CDataEncrypt.crypt(sztemp, msgHeadLen, size, sztemp, msgHeadLen, sztemp.length - msgHeadLen, encryptKey);
            }
            datasize = CMobileProt.makeMdbfNewFrame(maintype, subtype, 0, sessionId, NetRequestCode.nextCode(), sztemp, 0, msgHeadLen + size, 1);
            L.d(TAG, "AddRequest--->mRequestCode = " + NetRequestCode.requestCode);
        }
        int valuedData = datasize;
        return sendBytes(sztemp, 0, valuedData);
    }


    @Override
    public int sendRequestMdbf(int maintype, int subtype, MDBF mdbf) {
        byte[] sztemp = new byte[2048];
        int size = 0;
        int datasize = 0;
        int msgHeadLen = CMobileProt.HEAD_LEN;
        size = mdbf.pack(0, 1, sztemp, msgHeadLen, sztemp.length - msgHeadLen);

        if (!QlMobileApp.getInstance().isNetty) {
            if (sendThread == null || !sendThread.isSocketConnected()) {
                L.i(TAG, "AddRequest连接断开--->reCount" + reconnectCount);
                closeConnect();
                return -1;
            }
            if ((subtype != 0) && (subtype != 1)) {
                startKeepAliveTimer();
            }

            lastRequestType = subtype;
            packetError = false;
            startTimeoutTimer();
        }


        if (maintype == 144 && (subtype == 20 || subtype == 21)) {
            L.d(TAG, "maintype==144 && (subtype==20 || subtype==21)");
            if ((size >= 0)) {
                datasize = CMobileProt.makePlainFrame(maintype, subtype, 0, sessionId, NetRequestCode.nextCode(), sztemp, 0, msgHeadLen + size, 1);
            } else {
                datasize = size;
            }
        } else {
            if ((size >= 0)) {
                size = CDataEncrypt.crypt(sztemp, msgHeadLen, size, sztemp, msgHeadLen, sztemp.length - msgHeadLen, encryptKey);
            }
            datasize = CMobileProt.makeMdbfFrame(maintype, subtype, 0, sessionId, NetRequestCode.nextCode(), sztemp, 0, msgHeadLen + size, 1);
            L.d(TAG, "AddRequest--->mRequestCode = " + NetRequestCode.requestCode);
        }
        lastMainType = maintype;
        lastSubType = subtype;
        int valuedData = datasize;
        return sendBytes(sztemp, 0, valuedData);
    }

    /**
     * Differs from sendRequestMdbf only in passing wType as the frame builder's third argument
     * where the others pass 0; the plain [144,20/21] branch does not use wType.
     */
    public int sendMdbfRequestEx(int maintype, int subtype, MDBF mdbf, int wType) {
        byte[] sztemp = new byte[2048];
        int size = 0;
        int datasize = 0;
        int msgHeadLen = CMobileProt.HEAD_LEN;
        size = mdbf.pack(0, 1, sztemp, msgHeadLen, sztemp.length - msgHeadLen);

        if (!QlMobileApp.getInstance().isNetty) {
            if (sendThread == null || !sendThread.isSocketConnected()) {
                L.i(TAG, "AddRequest连接断开--->reCount" + reconnectCount);
                closeConnect();
                return -1;
            }
            if ((subtype != 0) && (subtype != 1)) {
                startKeepAliveTimer();
            }

            lastRequestType = subtype;
            packetError = false;
            startTimeoutTimer();
        }


        if (maintype == 144 && (subtype == 20 || subtype == 21)) {
            L.d(TAG, "maintype==144 && (subtype==20 || subtype==21)");
            if ((size >= 0)) {
                datasize = CMobileProt.makePlainFrame(maintype, subtype, 0, sessionId, NetRequestCode.nextCode(), sztemp, 0, msgHeadLen + size, 1);
            } else {
                datasize = size;
            }
        } else {
            if ((size >= 0)) {
                size = CDataEncrypt.crypt(sztemp, msgHeadLen, size, sztemp, msgHeadLen, sztemp.length - msgHeadLen, encryptKey);
            }
            datasize = CMobileProt.makeMdbfFrame(maintype, subtype, wType, sessionId, NetRequestCode.nextCode(), sztemp, 0, msgHeadLen + size, 1);
            L.d(TAG, "AddRequest--->mRequestCode = " + NetRequestCode.requestCode);
        }
        lastMainType = maintype;
        lastSubType = subtype;
        int valuedData = datasize;
        return sendBytes(sztemp, 0, valuedData);
    }


    @Override
    @SuppressLint("CheckResult")
    public int sendBytes(byte[] buffer, int offset, int size) {

        if (QlMobileApp.getInstance().isNetty) {
            Flowable.fromCallable(() -> netty)
                    .subscribe(
                            iOptTradeNetty -> iOptTradeNetty.sendBytes(buffer, offset, size),
                            throwable -> {
                                L.e(TAG, throwable.getMessage());
                                if (app.isGpLogin) {
                                    ToastUtils.showRxToast("网络异常,请退出登录重试!");
                                } else {
                                    ToastUtils.showRxToast("网络异常,请重试!");
                                }
                            });
        } else {
            if (sendThread != null) {
                return sendThread.addSendData(buffer, offset, size);
            }
        }
        return 0;
    }

    /**
     * The first frame creates the record set and later ones append to it; the result is delivered
     * only when getTotalCount equals getRecordCount, then the set is dropped so the next reply
     * starts fresh.
     */
    private void onMdbfNewPacket(byte[] data, int size, MC_FrameHead head) {
        if (multiPacketNew == null) {
            multiPacketNew = new MDBFNew();
            multiPacketNew.unpack(data, 0, size);
        } else {
            multiPacketNew.append(data, 0, size);
        }
        multiPacketNew.moveFirst();

        // 所有记录收齐后才返回结果
        if (multiPacketNew.getTotalCount() == multiPacketNew.getRecordCount()) {
            resultData = multiPacketNew;
            hasResult = true;
            multiPacketNew = null;
        }
    }

    /**
     * Example: packageNum 3 arrives as packageNo 0, 1 and 2; 0 starts a new set, 1 and 2 append,
     * and only 2 delivers. A single-package reply is delivered at once.
     */
    private void onMdbfPacket(byte[] data, int size, MC_FrameHead head) {
        if (head.packageNum > 1) {
            if (head.packageNo == 0) {
                multiPacketMdbf = new MDBF();
                multiPacketMdbf.unpack(data, 0, size);
            } else {
                multiPacketMdbf.append(data, 0, size);
            }

            if (head.packageNo == head.packageNum - 1) {
                resultData = multiPacketMdbf;
                hasResult = true;
                multiPacketMdbf = null;
            }
        } else {
            multiPacketMdbf = new MDBF();
            multiPacketMdbf.unpack(data, 0, size);
            resultData = multiPacketMdbf;
            hasResult = true;
            multiPacketMdbf = null;
        }
    }


    /**
     * type goes into the package; the [146,2] reply is handled by onReply146_2.
     */
    public void sendStockBaseQuery(StockBaseBean sdxInfo, int type) {
        sendRequestMdbf(146,
                2, MakeMdbfPackage.makeStockBaseQuery(sdxInfo, type));
    }


    /**
     * Markets that StockUtils.isbjsGp accepts are rewritten in the bean itself to
     * StockUtils.getBjsTradeMarket() before packing; the order, today-entrust and warn requests do
     * the same.
     */
    public int sendStockPosQuery(StockPos pos) {
        pos.market=StockUtils.isbjsGp(pos.market)?StockUtils.getBjsTradeMarket():pos.market;
        return sendRequestMdbf(146,
                10, MakeMdbfPackage.makeStockPosQuery(pos));
    }


    /**
     * The four order methods build the same package and differ only in frame type: [3,0] here,
     * then [6,2], [146,27] and [146,26]; each reply reaches the handler for its own type.
     */
    public void sendOrder(OrderBean orderInfo, int type, String curPwd) {
        orderInfo.market = StockUtils.isbjsGp(orderInfo.market) ? StockUtils.getBjsTradeMarket() : orderInfo.market;
        sendRequestMdbf(3, 0, MakeMdbfPackage.makeStockInfoQuery(orderInfo, type, curPwd));
    }

    public void sendOrderFrame(OrderBean orderInfo, int type, String curPwd) {
        orderInfo.market = StockUtils.isbjsGp(orderInfo.market) ? StockUtils.getBjsTradeMarket() : orderInfo.market;
        sendRequestMdbf(6, 2, MakeMdbfPackage.makeStockInfoQuery(orderInfo, type, curPwd));
    }

    public void sendOrderEntry(OrderBean orderInfo, int type, String curPwd) {
        orderInfo.market = StockUtils.isbjsGp(orderInfo.market) ? StockUtils.getBjsTradeMarket() : orderInfo.market;
        sendRequestMdbf(146, 27, MakeMdbfPackage.makeStockInfoQuery(orderInfo, type, curPwd));
    }

    public void sendOrder26(OrderBean orderInfo, int type, String curPwd) {
        orderInfo.market = StockUtils.isbjsGp(orderInfo.market) ? StockUtils.getBjsTradeMarket() : orderInfo.market;
        sendRequestMdbf(146, 26, MakeMdbfPackage.makeStockInfoQuery(orderInfo, type, curPwd));
    }

    /**
     * Like sendOrder26, but wType reaches the frame header through sendMdbfRequestEx.
     */
    public void sendOrderEx26(OrderBean orderInfo, int type, String curPwd, int wType) {
        orderInfo.market = StockUtils.isbjsGp(orderInfo.market) ? StockUtils.getBjsTradeMarket() : orderInfo.market;
        sendMdbfRequestEx(146, 26, MakeMdbfPackage.makeStockInfoQuery(orderInfo, type, curPwd), wType);
    }

    /**
     * type becomes the subtype; 10 routes the reply to onHoldingsReply, others to their own case
     * or onMdbfPacket.
     */
    public void sendPositionQuery(StockPosition stockPosition, int type) {
        sendRequestMdbf(146,
                type, MakeMdbfPackage.makePositionQuery(stockPosition));
    }

    public int sendOrder28(OrderBean positionInfo) {
        positionInfo.market = StockUtils.isbjsGp(positionInfo.market) ? StockUtils.getBjsTradeMarket() : positionInfo.market;
        return sendRequestMdbf(146, 28, MakeMdbfPackage.makeTodayEntrustQuery(positionInfo));
    }

    /**
     * Subtypes 37, 39 and 36 share makeSdxInfo36Package; onReply0125, onReply0127 and onReply0124
     * read their replies.
     */
    public int sendSdxQuery37(SdxInfo sdxInfo) {
        return sendRequestMdbf(1,
                37, MakeMdbfPackage.makeSdxInfo36Package(sdxInfo));
    }

    public int sendSdxQuery39(SdxInfo sdxInfo) {
        return sendRequestMdbf(1,
                39, MakeMdbfPackage.makeSdxInfo36Package(sdxInfo));
    }
    public int sendSdxQuery36(SdxInfo sdxInfo) {
        return sendRequestMdbf(1,
                36, MakeMdbfPackage.makeSdxInfo36Package(sdxInfo));
    }

    /**
     * sendSdxInfo34 and sendSdxQuery34 send the same [1,34] request.
     */
    public int sendSdxInfo34(SdxInfo sdxInfo) {
        return sendRequestMdbf(1,
                34, MakeMdbfPackage.makeSdxInfo34Package(sdxInfo));
    }
    public int sendSdxQuery34(SdxInfo sdxInfo) {
        return sendRequestMdbf(1,
                34, MakeMdbfPackage.makeSdxInfo34Package(sdxInfo));
    }
    /**
     * Subtypes 6 and 4 have no case under main type 1 in parsePacket, so their replies give a
     * result only when they carry head.unused == 1.
     */
    public int sendSdxQuery6(SdxInfo sdxInfo) {
        return sendRequestMdbf(1,
                6, MakeMdbfPackage.makeSdxInfo34Package(sdxInfo));
    }

    public int sendSdxQuery4(SdxInfo sdxInfo) {
        return sendRequestMdbf(1,
                4, MakeMdbfPackage.makeSdxInfo4Package(sdxInfo));
    }


    /**
     * Main type 18 has no case in parsePacket either, so both base queries follow the same rule.
     */
    public int sendBaseQuery1(TradeBaseBean sdxInfo) {
        return sendRequestMdbf(18,
                1, MakeMdbfPackage.makeTradeBasePackage(sdxInfo));
    }

    public int sendBaseQuery0(TradeBaseBean sdxInfo) {
        return sendRequestMdbf(18,
                0, MakeMdbfPackage.makeTradeBasePackage(sdxInfo));
    }



    /**
     * All four bank methods share makeBankTransfer; the subtype alone selects the reply handler.
     */
    public void sendBankQuery40(BankDataInfo orderInfo) {
        sendRequestMdbf(146, 40, MakeMdbfPackage.makeBankTransfer(orderInfo));
    }

    public void sendBankTransfer41(BankDataInfo orderInfo) {
        sendRequestMdbf(146, 41, MakeMdbfPackage.makeBankTransfer(orderInfo));
    }

    public void sendBankTransfer43(BankDataInfo orderInfo) {
        sendRequestMdbf(146, 43, MakeMdbfPackage.makeBankTransfer(orderInfo));
    }

    public void sendBankQuery44(BankDataInfo orderInfo) {
        sendRequestMdbf(146, 44, MakeMdbfPackage.makeBankTransfer(orderInfo));
    }

    /**
     * Only types 34 and 52 send anything: 34 adds fixed values in fields 25 and 24 and goes to
     * [150,122]; 52 adds the code id in field 22 and goes to [146,71].
     */
    public void sendAuthCode(AuthCodeInfo orderInfo, int type) {
        MDBF mdbf = new MDBF();
        mdbf.add(20, orderInfo.phone);
        mdbf.add(21, orderInfo.authCode);
        L.i("phone:" + orderInfo.phone);
        if (type == 34) {
            mdbf.add(25, "def");

            mdbf.add(24, "60");
            sendRequestMdbf(150, 122, mdbf);
        } else if (type == 52) {
            mdbf.add(22, orderInfo.authCodeID);
            sendRequestMdbf(146,
                    71, mdbf);
        }
    }

    /**
     * [146,72] has no case of its own, so its reply goes through onMdbfPacket.
     */
    public void sendQuery72(String tradename) {

        MDBF mdbf = new MDBF();
        mdbf.add(20, tradename);
        sendRequestMdbf(146,
                72, mdbf);
    }

    /**
     * Type 34 sends fixed literal values in fields 25, 22, 21 and 26 to [150,121]; 52 sends only
     * the name to [146,70]; any other type sends it to [146,253].
     */
    public void sendLoginVerify(String tradename, int type) {

        MDBF mdbf = new MDBF();
        mdbf.add(20, tradename);
        if (type == 34) {
            mdbf.add(25, "def");
            mdbf.add(22, "5");

            mdbf.add(21, "xxx[%s]xx");

            mdbf.add(26, "QLSJ");
            sendRequestMdbf(150, 121, mdbf);
        } else if (type == 52) {
            sendRequestMdbf(146,
                    70, mdbf);
        } else {
            sendRequestMdbf(146,
                    253, mdbf);
        }
    }

    /**
     * Same handshake as connectTrade, sent through sendMdbfRequestEx so the frame carries type;
     * the same order of initial key, send and key derivation applies.
     */
    public int connectTradeWithType(String tradename, int type) {
        L.i(TAG, "开始股票交易连接[146,0]");
        // Clearing sessionId lets parsePacket adopt the id of the handshake reply.
        sessionId = 0;

        byte[] randstr = new byte[1024 + 1];

        CDataEncrypt.fillRandom(randstr, randstr.length - 1);

        // The zero byte travels in field 21 as the 1025th byte, but deriveKey later uses only the
        // first 1024.
        randstr[randstr.length - 1] = 0;

        MDBF mdbf = new MDBF();
        mdbf.add(20, tradename);
        mdbf.add(21, randstr);

        System.arraycopy(CDataEncrypt.initialKey, 0, encryptKey, 0, 16);
        encryptKey[16] = 0;
        sendMdbfRequestEx(146, 0, mdbf, type);

        CDataEncrypt.deriveKey(randstr, randstr.length - 1, encryptKey, 16);
        encryptKey[16] = 0;
        return 0;
    }

    /**
     * Handshake [146,0] sends 1024 random bytes plus a trailing zero. The request is encrypted
     * inside sendRequestMdbf with the initial key, so that key must be in place before the send.
     * The session key is derived from the same random bytes only after the send; doing it earlier
     * would encrypt the handshake with the derived key.
     */
    public int connectTrade(String tradename) {
        L.i(TAG, "开始股票交易连接[146,0]");
        sessionId = 0;

        byte[] randstr = new byte[1024 + 1];

        CDataEncrypt.fillRandom(randstr, randstr.length - 1);

        randstr[randstr.length - 1] = 0;

        MDBF mdbf = new MDBF();
        mdbf.add(20, tradename);
        mdbf.add(21, randstr);

        System.arraycopy(CDataEncrypt.initialKey, 0, encryptKey, 0, 16);
        encryptKey[16] = 0;
        sendRequestMdbf(146, 0, mdbf);

        // In socket mode the handshake bytes were already encrypted and queued, so replacing the
        // key here does not touch them.
        CDataEncrypt.deriveKey(randstr, randstr.length - 1, encryptKey, 16);
        encryptKey[16] = 0;
        return 0;
    }

    /**
     * Fills the local IP from netty before packing; onLoginReply handles the [146,1] reply.
     */
    public int sendLoginWithType(TradeLoginBean loginInfo, int type) {
        loginInfo.ip = TradeUtil.getLocalIp(netty);

        return sendMdbfRequestEx(146,
                1, MakeMdbfPackage.makeLoginPackage(loginInfo), type);
    }


    public int sendLogin(TradeLoginBean loginInfo) {
        loginInfo.ip = TradeUtil.getLocalIp(netty);
        return sendRequestMdbf(146,
                1, MakeMdbfPackage.makeLoginPackage(loginInfo));
    }


    /**
     * The server's random string in field 21 sets encryptKey for the rest of the session through
     * deriveKey. Field 20 is stored as the server version only when an address record exists.
     */
    private void onRandStrReply(byte[] data, int datalen) {
        MDBF mdbf = new MDBF();
        mdbf.unpack(data, 0, datalen);
        mdbf.moveFirst();
        String randstr = mdbf.getString(21);

        CDataEncrypt.deriveKey(randstr.getBytes(), randstr.length(), encryptKey, 16);

        encryptKey[16] = 0;
        // The version is kept only when an address record exists; the key is updated either way.
        if (app.mConnectAddress != null) {
            app.mConnectAddress.gpserverVersion = mdbf.getString(20);
        }
    }


    /**
     * Builds the package inline from the bean's zjzh, Pwd, market, zqdm and mmlb in fields 1, 2,
     * 7, 8 and 14; the [146,19] reply goes through onMdbfPacket.
     */
    public int sendWarnQuery(WarnBean bean) {
        bean.market=StockUtils.isbjsGp(bean.market)?StockUtils.getBjsTradeMarket():bean.market;
        MDBF mdbf = new MDBF();
        mdbf.add(1, bean.zjzh);// 资金客户号
        mdbf.add(2, bean.Pwd);// 密码
        mdbf.add(7, bean.market);
        mdbf.add(8, bean.zqdm);
        mdbf.add(14, bean.mmlb);
        return sendRequestMdbf(146,
                19, mdbf);

    }

    /**
     * The [146,25] reply has no case of its own and goes through onMdbfPacket.
     */
    public int sendModifyPassword(ModfiyPwdBean bean) {
        return sendRequestMdbf(146,
                25, MakeMdbfPackage.makeModifyPwdPackage(bean));
    }


    /**
     * 加载服务器配置文件
     *
     * @param data
     * @param datalen
     * @param head
     */
    private void saveTradeConfig(byte[] data, int datalen, MC_FrameHead head) {
        // Example: packageNum 1 saves the frame's bytes at once; packageNum 3 writes frames 0, 1
        // and 2 into a stream created by frame 0 and saves it on frame 2. Every frame is still
        // delivered with the empty payload.
        L.e("//获取交易配置信息文件:", "starthead.PackageNum==" + head.packageNum + "head.PackageNo==" + head.packageNo);
        if (head.packageNum > 1) {
            if (head.packageNo == 0) {
                multiPacketStream = new ByteArrayOutputStream();
            }

            if (multiPacketStream != null) {
                multiPacketStream.write(data, 0, datalen);
            }
        }


        if (head.packageNo + 1 == head.packageNum) {
            if (head.packageNum == 1) {

                String filePath1 = "src/opguojin/assets/trade_server.ini";

                // Arrays.copyOf trims the 8100-byte work array to the body length.
                app.saveConfigFile(filePath1, Arrays.copyOf(data, datalen));

            } else {
                if (multiPacketStream != null) {
                    String filePath1 = "src/opguojin/assets/trade_server.ini";
                    app.saveConfigFile(filePath1, multiPacketStream.toByteArray());
                }


            }

        }
    }


    /**
     * 打印目录数据
     *
     * @param mdbf 协议列表包
     */
    private void printMdbf(MDBF mdbf) {
        // Visits every record and field, leaving the cursor on the last record.
        if (mdbf == null) {
            return;
        }
        L.i("trade", "print_MDBF");
        int cnt = 0;
        String strTemp;

        cnt = mdbf.getRecordCount();

        for (int i = 0; i < cnt; i++) {
            mdbf.moveToRecord(i);
            strTemp = "";
            int jCnt = mdbf.getFieldCount();
            for (int j = 0; j < jCnt; j++) {
                strTemp += mdbf.getString(mdbf.getFieldId(j)) + ", ";
            }
            L.d("trade", strTemp);
        }
    }

    /** Parses one frame the connection read (netty mode) and delivers its reply; below 0 the frame ends the connection. */
    public int receive(byte[] data, int size) {
        // A negative len with a result still delivers, as in the socket loop; 0 delivers nothing.
        hasResult = false;
        int len = parsePacket(data, size);
        Handler target = netty != null && netty.getHandler() != null ? netty.getHandler() : handler;
        if (len != 0 && hasResult) {
            if (target != null) {
                target.sendMessage(target.obtainMessage(resultCode, resultSubType, resultMainType, resultData));
            }
            postResponseEvent(resultCode, resultSubType, resultMainType, resultData);
        }
        return len;
    }

    /**
     * Every delivery path mirrors its Handler message here. ResponseEvent takes the main type
     * before the subtype, the reverse of the Message args.
     */
    private void postResponseEvent(int what, int arg1, int arg2, Object result) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;//子类型
        message.arg2 = arg2;//主类型

        message.obj = result;

        ResponseEvent responseEvent = new ResponseEvent(1, what, arg2, arg1, result, message);

        //发送
        EventBus.getDefault().post(responseEvent);
    }
}
