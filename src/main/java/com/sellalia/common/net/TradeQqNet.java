package com.sellalia.common.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AuthCodeInfo;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.AutoRightQueryBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PermissionOpenBean;
import com.sellalia.common.bean.PermissionQueryBean;
import com.sellalia.common.bean.QuEnableLockAmountBean;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.bean.QuotaBean;
import com.sellalia.common.bean.SearchKeWeiTuoNum;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZuHeCeLueTypeData;
import com.sellalia.common.bean.ZuheXingQuanBean;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;

import io.reactivex.Flowable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the same IOptTradeNetty interface as the Netty client it can delegate to, so callers
 * use one set of send methods in both modes.
 */
public class TradeQqNet implements IOptTradeNetty {
    private static final String TAG = "TradeQqNet";
    private final QlMobileApp app;
    /**
     * True while a ConnectThread is opening the socket; connect() returns early while it is set,
     * and ConnectThread clears it on each of its exits.
     */
    public boolean connecting;
    /**
     * Zero after startTradeConnect or closeNetThread; parseFrame then adopts the session id of the
     * next frame it decodes and rejects any later frame carrying another id with -10. Every
     * outgoing header carries this value.
     */
    public int sessionId;
    /**
     * Set only by the two MDBF send methods, to the type pair of the latest request they framed.
     */
    public int lastMainType;
    public int lastSubType;
    /**
     * Session key: 16 bytes plus a zero at index 16. startTradeConnect loads
     * CDataEncrypt.initialKey into it, then derives it from its random bytes, and
     * handleServerConfig derives it again from the server's reply; every encrypted request and
     * reply except [144,20] and [144,21] uses it.
     */
    public byte[] key;
    /**
     * Expands reply bodies whose header zip flag is 1.
     */
    public MLZW8192 lzwCodec;
    /**
     * Receives each delivered reply as a Message with what = msgId, arg1 = sub type, arg2 = main
     * type and obj = response, plus the 106, 202 and 204 status messages.
     */
    private Handler handler;
    /**
     * Sub type of the latest request sent in socket mode; a reply with the same sub type sets
     * abortFlag so the pending timeout stays silent.
     */
    private int requestChildId = 0;
    public NetSendThread sendThread;
    /**
     * Direct buffer shared by NetSendThread for both the outgoing write and every read; its 9100
     * bytes equal the send queue and the largest body parseFrame accepts.
     */
    private ByteBuffer buffer;
    /**
     * Cleared when a socket-mode request is sent. parseFrame sets it on a reply matching
     * requestChildId and on every rejected, partial or error frame; when the 30-second timeout
     * fires with it set, nothing is reported.
     */
    private boolean abortFlag = false;
    /**
     * Candidate socket addresses, which NetConnect tries starting from serverIndex.
     */
    private String[] serverAddresses;
    private int serverIndex;
    /**
     * msgId through responseReady hold the result of the latest parseFrame call: msgId is 100 for
     * a normal reply and 102 for a server error, and responseReady tells the caller whether that
     * frame completed a reply worth delivering.
     */
    private int msgId;
    private int mainType;
    private int childType;
    private Object response;
    private boolean responseReady;
    /**
     * MDBF reply being assembled across the packages of a [146,243], [146,212] or unlisted [146,x]
     * reply; both MDBF accumulators share it.
     */
    private MDBF pendingPacket;
    /**
     * Request code written into each header; every send method sets it equal to the request's sub
     * type.
     */
    private int requestCode;
    /**
     * Maps each encrypted request's sub type to its request code, which is the same number.
     */
    private Map<Integer, Integer> requestCodes;
    private ConnectThread connectThread;
    private int reconnectCount = 0;
    private Timer keepAliveTimer;
    private Timer timeoutTimer;
    private Timer heartbeatTimer;
    /**
     * Collects the packages of a multi-package [146,17] configuration file until the last one
     * arrives.
     */
    private ByteArrayOutputStream configStream;
    /**
     * requestCountA, requestCountB and request1002Count only feed log lines for the maximum-amount
     * requests.
     */
    int requestCountA = 0;
    int requestCountB = 0;
    private int request1002Count = 0;

    /**
     * Set by setNettyAddresses in Netty mode; sendBytes, setHandler, receive and login go through
     * it.
     */
    public IOptTradeNetty nettyClient;

    /**
     * Allocates the 17-byte key, the LZW codec, the 9100-byte socket buffer and ten empty address
     * slots; no connection exists until connect() or, in Netty mode, setNettyAddresses.
     */
    public TradeQqNet(QlMobileApp app) {
        this.app = app;
        requestCodes = new HashMap<>();
        key = new byte[17];
        lzwCodec = new MLZW8192();
        buffer = ByteBuffer.allocateDirect(9100);
        serverAddresses = new String[10];
        serverIndex = 0;
    }

    /**
     * The reply handlers for [146,44] and the other fixed sub types keep the whole decoded MDBF,
     * with its cursor on the first record, as the response; parseFrame sets responseReady after
     * they return. This one decodes the answer to queryBank44.
     */
    private void handleReply44(byte[] data, int length) {
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "146_44:" + response);
    }

    /**
     * Decodes the [150,121] answer to sendQueryByType with code type 34.
     */
    private void handleReply121(byte[] data, int length) {
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.i(TAG, "150_121:" + response);
    }

    /**
     * Decodes the [150,122] answer to sendAuthCode with code type 34.
     */
    private void handleReply122(byte[] data, int length) {
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.i(TAG, "150_122:" + response);
    }

    /**
     * Decodes the [146,34] reply, which arrives in the MDBFNew record format rather than MDBF.
     */
    private void handleNewReply0122(byte[] data, int length) {
        MDBFNew packet = new MDBFNew();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "0122:" + response);
    }

    /**
     * Decodes the [146,36] reply in the MDBFNew format.
     */
    private void handleNewReply0124(byte[] data, int length) {
        MDBFNew packet = new MDBFNew();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "0124:" + response);
    }

    /**
     * Decodes the [146,39] reply in the MDBFNew format.
     */
    private void handleNewReply0127(byte[] data, int length) {
        MDBFNew packet = new MDBFNew();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "0127:" + response);
    }

    /**
     * Decodes the [146,2] reply.
     */
    private void handleReply2(byte[] data, int length) {
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.i(TAG, "146_2:" + response);
    }

    /**
     * Decodes the [146,254] reply.
     */
    private void handleReply254(byte[] data, int length) {
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "146_254:" + response);
    }

    /**
     * Decodes the answer to queryBank40.
     */
    private void handleReply40(byte[] data, int length) {
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "146_40:" + response);
    }

    /**
     * Decodes the answer to queryBank41.
     */
    private void handleReply41(byte[] data, int length) {
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "146_40:" + response);
    }

    /**
     * Decodes the answer to queryBank43.
     */
    private void handleReply43(byte[] data, int length) {
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "146_40:" + response);
    }

    /**
     * Reflects only the socket thread, not the Netty client.
     */
    public boolean isConnected() {
        return sendThread != null && sendThread.isConnected();
    }

    /**
     * Sends an empty [146,73] packet; handleReply73 decodes the answer.
     */
    public int requestStatus() {
        MDBF keyValuePacket = new MDBF();
        return sendRequestMdbf(146, 73, keyValuePacket);
    }

    /**
     * Synchronized on this object, so closes from timer threads, the connect thread and callers
     * run one at a time.
     */
    public synchronized void closeConnect() {
        // In Netty mode only the Netty connection is dropped; the counters and timers here are
        // left as they are.
        if (QlMobileApp.getInstance().isNetty) {
            NettyManager.getInstance().disconnect(4);
        } else {
            // reconnectCount counts successive closes that found a live send thread; it returns to
            // 0 on the fifth, or whenever no thread exists.
            reconnectCount++;
            if (sendThread != null) {
                L.i(TAG, "closeConnect!");
                sendThread.closeNetThread();
                sendThread = null;
            } else {
                reconnectCount = 0;
                L.i(TAG, "closeConnect!--->reLogin");
            }
            if (reconnectCount == 5) {
                reconnectCount = 0;
            }

            // Cancelling the timers keeps a pending timeout or logout from firing after the socket
            // is gone.
            if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
            }

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
        }
    }

    /**
     * Netty mode sends the handshake straight away over the existing client. Socket mode does
     * nothing when the device has no network or a connect is already under way; otherwise it
     * starts a fresh ConnectThread.
     */
    public void connect() {
        if (QlMobileApp.getInstance().isNetty) {
            startTradeConnect("20090514.01");
        } else if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            if (connecting) {
                return;
            }
            connecting = true;
            // An older connect thread is interrupted and dropped before the new one starts.
            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }
            connectThread = new ConnectThread();
            connectThread.start();
        }
    }

    /**
     * Decodes the [146,37] reply in the MDBFNew format.
     */
    private void handleNewReply0125(byte[] data, int length) {
        MDBFNew packet = new MDBFNew();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "0125:" + response);
    }

    /**
     * Decodes the answer to requestStatus.
     */
    public void handleReply73(byte[] data, int length) {
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet;
        L.e(TAG, "146_73:" + response);
    }

    /**
     * Main type 1 requests built from SdxInfo: sub types 34 and 6 use the 34 package builder, 36,
     * 37 and 39 use the 36 builder, and 4 has its own.
     */
    public int sendSdxInfo36(SdxInfo info) {
        return sendRequestMdbf(1, 36, MakeMdbfPackage.makeSdxInfo36Package(info));
    }

    /**
     * Unlike the other reply handlers, the response is only the string field 29 of the [146,213]
     * order reply, and responseReady is set here because parseFrame does not set it for this sub
     * type.
     */
    private void handleReply213(byte[] data, int length) {
        L.e("146_213", "action");
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        response = packet.getString(29);
        L.e("146_213:" + response);
        responseReady = true;
    }


    /**
     * 初始化地址
     **/
    public void setNettyAddresses(List<String> addressList) {
        // Only in Netty mode: the trade connection is opened through NettyManager and the returned
        // client carries all later sends. In socket mode the list is ignored.
        if (QlMobileApp.getInstance().isNetty) {
            nettyClient = NettyManager.getInstance().connectTradeQq(addressList);
        }

    }

    /**
     * Replaces any running timeout with one that runs once after 30 s, because the task cancels
     * itself on its first run despite the period. Each socket-mode request restarts it, so only
     * the latest request is watched.
     */
    private int startTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                this.cancel();
                Message msg;
                // abortFlag set means the awaited reply or a failing frame already ended the wait,
                // so nothing is reported.
                if (abortFlag) {
                } else {
                    // With a Handler, message 106 carries requestChildId and a fixed failure text,
                    // and the connection is closed.
                    if (handler != null) {
                        L.e(TAG, "mMsgId=" + msgId + ";mMianType=" + mainType + ";mChildType=" + childType + ";mRequestChildID=" + requestChildId + "--->请求超时");
                        msg = handler.obtainMessage(106, requestChildId, 0, "连接服务器失败");
                        handler.sendMessage(msg);
                        closeConnect();
                    }

                    // The EventBus copy carries the latest parsed response rather than the failure
                    // text, and is posted even when no Handler is set.
                    postResponse(106, requestChildId, 0, response);
                    closeConnect();
                }
            }
        }, 30000, 30000);
        return 0;
    }

    @Override
    public void setHandler(Handler handler) {
        if (QlMobileApp.getInstance().isNetty && nettyClient != null) {
            nettyClient.setHandler(handler);
        } else if (handler != null) {
            this.handler = handler;
        }
    }

    /**
     * Fires once, 登录保持时间 (SETTING_LOGIN_TIME, else 180 分钟) after the latest request: posts 202
     * and ends the trade login as 退出登录 does. Each new request restarts the wait.
     */
    public int startKeepAliveTimer() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        String keep = app.spUtils.getString("SETTING_LOGIN_TIME");
        // SETTING_LOGIN_TIME must be digits, optionally ending in 分钟. For "30分钟" the delay is 30 ×
        // 60 × 1000 = 1,800,000 ms; an empty value gives 180 minutes, 10,800,000 ms.
        long delay = (StringUtils.isEmpty(keep) ? 180 : Integer.parseInt(keep.replace("分钟", ""))) * 60 * 1000L;
        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                this.cancel();
                Message msg;
                Integer response = 0;
                if (handler != null) {
                    msg = handler.obtainMessage(202, 0, 0, response);
                    handler.sendMessage(msg);
                }
                // 202 is posted even when no trade login is active; the logout steps below run
                // only when one is.
                postResponse(202, 0, 0, response);
                if (app.isTradeLogin) {
                    app.isTradeLogin = false;
                    ReLoginForQq.getInstance().stop();
                    ReconnectQqNetty.getInstance().stop();
                    closeConnect();
                    SqliteOperation.getInstance(app.getContext()).clearAll();
                }
            }
        }, delay, delay);
        return 0;
    }

    public int sendSdxInfo34(SdxInfo info) {
        return sendRequestMdbf(1, 34, MakeMdbfPackage.makeSdxInfo34Package(info));
    }

    public int sendSdxQuery34(SdxInfo info) {
        return sendRequestMdbf(1, 34, MakeMdbfPackage.makeSdxInfo34Package(info));
    }

    /**
     * MDBFNew requests go out under main type 0x10 (16) with the fund account in field 148 and the
     * trade password in field 2; this one adds bean.bz in field 200.
     */
    public void queryAccount50(TradeBaseBean bean) {

        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, bean.zjzh);
        keyValuePacketV2.add(2, bean.tradePwd);
        keyValuePacketV2.add(200, bean.bz);
        sendRequest(0x10, 50, keyValuePacketV2);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Passes mFutType as the header flag; one call raises both requestCountA and requestCountB.
     */
    public int requestMaxAmountA(QuMaxAmount bean, int mFutType) {
        requestCountA++;
        Log.i(TAG, "Request_146_212_2: " + requestCountA);
        return queryMaxAmountWithFlag(bean, mFutType);
    }

    /**
     * Sends the common trade-base package as [146,217].
     */
    public void queryTrade217(TradeBaseBean bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeTradeBasePackage(bean);
        sendRequestMdbf(146, 217, keyValuePacket);
    }

    /**
     * The [146,1] login reply holds two MDBF packets back to back. unpack returns where the first
     * ends, and the second, read from that offset, holds the stockholder records. Both go into
     * app.qqAccountInfo, and the response delivered for this reply stays the empty string
     * parseFrame set.
     */
    private void handleAccountInfo(byte[] data, int length) {
        MDBF packet1 = new MDBF();
        int offset = packet1.unpack(data, 0, length);
        packet1.unpack(data, 0, length);
        packet1.moveFirst();
        app.qqAccountInfo.SetAccountInfo(packet1);
        // printPacket leaves the cursor on the last record, so it runs after SetAccountInfo has
        // read the packet.
        printPacket(packet1);

        MDBF packet2 = new MDBF();
        packet2.unpack(data, offset, length - offset);
        app.qqAccountInfo.SetStockHolderInfo(packet2);
        printPacket(packet1);
    }

    /**
     * Decodes the first frame in data[0, length) and returns how many bytes it used: 0 means the
     * bytes do not yet hold a whole frame, and a negative value tells the caller to drop the
     * connection. Callers reset responseReady before each call. The count is HEAD_LEN plus the
     * header's body length, so a 300-byte compressed body returns HEAD_LEN + 300 whatever size it
     * expands to.
     */
    protected int parseFrame(byte[] data, int length) {
        // Fewer bytes than a header: the caller keeps them and reads more.
        if (length < CMobileProt.HEAD_LEN) {
            abortFlag = true;
            L.e("trade", "size < MC_FrameHead_LEN");
            return 0;
        }
        MC_FrameHead head = new MC_FrameHead();
        // checkData fills head; a result of 0 means the header is not complete, and below 0 it is
        // malformed.
        int result = CMobileProt.checkData(data, length, head);
        if (result < 0) {
            L.e("trade", "CheckData Error!!! ret = " + result);
            abortFlag = true;
            return result;
        } else if (result == 0) {
            abortFlag = true;
            return result;
        }

        // A body over 9100 bytes could not fit newdata.
        if (head.bodyLength < 0 || head.bodyLength > 9100) {
            L.e("trade", "head.bodyLength out of range: " + head.bodyLength);
            abortFlag = true;
            return -14;
        }
        // Body not fully received yet; the caller keeps the bytes and reads more.
        if (head.bodyLength > length - CMobileProt.HEAD_LEN) {
            abortFlag = true;
            return 0;
        }

        L.i(TAG, head.mainType + ";" + head.subType + ";head.Unused=" + head.unused + ";head.PageID=" + head.pageId);
        // Frames with page id 1 are consumed without decoding or delivery.
        if (head.pageId == 1) {
            responseReady = false;
            return CMobileProt.HEAD_LEN + head.bodyLength;
        }
        // The first frame decoded after a reset fixes the session id; later frames must repeat it.
        if (sessionId == 0) {
            sessionId = head.sessionId;
        } else if (sessionId != head.sessionId) {
            L.e("trade", "SessionID Error!!!");
            abortFlag = true;
            return -10;
        }

        if (head.packageNum > 1 && head.packageNo > 0) {
            L.i("trade", "Multi-Package!");
        }

        int dataLen = head.bodyLength;
        // Decrypts the body in place. Replies of type [144,20] and [144,21] use
        // CDataEncrypt.fixedKey, and all other replies use the session key.
        if (head.crypt == 1) {// 解密
            byte[] enKey;
            if (head.mainType == 144 && (head.subType == 20 || head.subType == 21)) {
                enKey = CDataEncrypt.fixedKey;
            } else {
                enKey = key;
            }
            int bytes = CDataEncrypt.crypt(data, CMobileProt.HEAD_LEN, dataLen, data, CMobileProt.HEAD_LEN, dataLen, enKey);
            if (bytes < 0) {
                L.e("trade", "Decrypt Error! " + bytes);
                abortFlag = true;
                return bytes;
            }
            // From here dataLen is the decrypted length.
            dataLen = bytes;
        } else if (head.crypt != 0) {
            L.e("trade", "head.crypt not support...");
            abortFlag = true;
            return -11;
        }

        // newdata is sized to the 9100-byte body limit, and expansion is capped at 9000 bytes.
        byte[] newdata = new byte[9100];
        if (head.zip == 1) {
            // The compressed body is copied into a buffer 100 bytes larger before expanding;
            // expand returns the expanded length, and 0 or less aborts with -12.
            byte[] buf = new byte[head.bodyLength + 100];
            System.arraycopy(data, CMobileProt.HEAD_LEN, buf, 0, head.bodyLength);
            int rc = lzwCodec.expand(buf, head.bodyLength, newdata, 9000);
            if (rc <= 0) {
                L.e("trade", "ExpandBuf Error!!!");
                abortFlag = true;
                return -12;
            }
            dataLen = rc;
        } else if (head.zip != 0) {
            L.e("trade", "head.zip not support...");
            abortFlag = true;
            return -13;
        } else {
            System.arraycopy(data, CMobileProt.HEAD_LEN, newdata, 0, head.bodyLength);
        }

        // Error replies deliver the server's text as msgId 102 with the reply's types. The
        // send-failure text returns -1, so the caller drops the connection after delivering it. A
        // text containing the reply-timeout message closes the connection here, and the frame
        // still counts as consumed.
        if (head.errorFlag == 1) {
            L.e(TAG, "head.ErrorFlag == 1 -- M: " + head.mainType + " C: " + head.subType);
            abortFlag = true;
            msgId = 102;
            String err = STD.strcpy(newdata, 0, dataLen);
            response = err;
            childType = head.subType;
            mainType = head.mainType;
            L.e(TAG, "错误信息：" + err);
            responseReady = true;
            if ("发送数据失败".equals(err)) {
                return -1;
            } else if (((String) response).contains("接收委托服务器应答数据超时")) {
                closeConnect();
            }
            return CMobileProt.HEAD_LEN + head.bodyLength;
        }

        // Normal replies default to msgId 100 with an empty-string response; handlers that decode
        // the body replace it.
        response = "";
        msgId = 100;
        childType = head.subType;
        mainType = head.mainType;

        // A reply to the latest request keeps the pending timeout from reporting.
        if (childType == requestChildId) {
            abortFlag = true;
        }
        // Frames flagged unused == 1 carry MDBFNew records that may span several frames;
        // accumulateNewPacket sets responseReady on completion, and only then are [16,2] and
        // [16,115] replies turned into their beans.
        if (head.unused == 1) {
            L.e("head.Unused");
            accumulateNewPacket(newdata, dataLen, head);
            if (responseReady && head.mainType == 16 && head.subType == 2) {
                response = maxExercise((MDBFNew) response);
            } else if (responseReady && head.mainType == 16 && head.subType == 115) {
                response = ZuHeCeLueTypeData.of((MDBFNew) response, head.pageId);
            }
        } else {
            // Everything else is MDBF. Known sub types of 146 and 150 go to their handlers,
            // unlisted 146 sub types go to the multi-package accumulator, and other main types are
            // consumed with nothing delivered.
            switch (head.mainType) {
                case 146:
                    switch (head.subType) {
                        case 2:
                            handleReply2(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 1:
                            handleAccountInfo(newdata, dataLen);
                            responseReady = true;
                            break;

                        // Each package of the [146,17] configuration file is delivered with an
                        // empty-string response as it arrives; handleConfigFile saves the file
                        // after the last one.
                        case 17:
                            handleConfigFile(newdata, dataLen, head);
                            responseReady = true;
                            break;

                        // [146,0] is the handshake reply; handleServerConfig replaces the session
                        // key from it.
                        case 0:
                            handleServerConfig(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 44:
                            handleReply44(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 43:
                            handleReply43(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 73:
                            handleReply73(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 254:
                            handleReply254(newdata, dataLen);
                            responseReady = true;
                            break;

                        // [146,243] and the default case set responseReady themselves, only after
                        // their last package.
                        case 243:
                            accumulateResponse243(newdata, dataLen, head);
                            break;

                        // On pages 21 and 22, [146,212] is a single-quantity reply; other pages
                        // are accumulated like any list.
                        case 212:
                            if (head.pageId == 21 || head.pageId == 22) {
                                handleNum212(newdata, dataLen, head.pageId);
                            } else {
                                accumulatePacket(newdata, dataLen, head);
                            }
                            break;

                        case 213:
                            handleReply213(newdata, dataLen);
                            break;

                        case 40:
                            handleReply40(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 41:
                            handleReply41(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 39:
                            handleNewReply0127(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 34:
                            handleNewReply0122(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 36:
                            handleNewReply0124(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 37:
                            handleNewReply0125(newdata, dataLen);
                            responseReady = true;
                            break;

                        default:
                            accumulatePacket(newdata, dataLen, head);
                            break;
                    }
                    break;

                case 150:
                    switch (head.subType) {
                        case 121:
                            handleReply121(newdata, dataLen);
                            responseReady = true;
                            break;

                        case 122:
                            handleReply122(newdata, dataLen);
                            responseReady = true;
                            break;

                        // Other 150 sub types are consumed without delivery.
                        default:
                            break;
                    }
                    break;

                default:
            }

        }
        return CMobileProt.HEAD_LEN + head.bodyLength;
    }

    /**
     * Sub type 6 reuses the 34 package builder.
     */
    public int sendSdxInfo6(SdxInfo info) {
        return sendRequestMdbf(1, 6, MakeMdbfPackage.makeSdxInfo34Package(info));
    }

    /**
     * Sends fund account and trade password as [0x10,7].
     */
    public void queryTrade7(TradeBaseBean bean) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, bean.zjzh);
        keyValuePacketV2.add(2, bean.tradePwd);
        sendRequest(0x10, 7, keyValuePacketV2);
    }

    /**
     * Builds the order package with the 213 builder and sends it under any type pair, the same as
     * sendOrder.
     */
    public void sendOrderAsync(int mainType, int childType, OrderBean bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeOrder213Package(bean);
        sendRequestMdbf(mainType, childType, keyValuePacket);
    }

    public void queryTrade15(TradeBaseBean bean) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, bean.zjzh);
        keyValuePacketV2.add(2, bean.tradePwd);
        keyValuePacketV2.add(200, bean.bz);
        sendRequest(0x10, 15, keyValuePacketV2);
    }

    /**
     * Sends the position query as [146,218].
     */
    public void queryPosition218(TradePosition bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makePositionQuery(bean);
        sendRequestMdbf(146, 218, keyValuePacket);
    }

    /**
     * MDBFNew reply being assembled across unused == 1 frames; null between replies.
     */
    private MDBFNew partialPacket = null;

    /**
     * The offset argument is the byte length of this frame's body. The first frame creates the
     * packet and later frames append to it. The reply is complete when the records received equal
     * the total the packet reports: a total of 30 arriving as 20 and then 10 records completes on
     * the second frame. Unlike the MDBF accumulators, it ignores the header's package numbers.
     */
    private void accumulateNewPacket(byte[] data, int offset, MC_FrameHead head) {
        if (partialPacket == null) {
            partialPacket = new MDBFNew();
            partialPacket.unpack(data, 0, offset);
        } else {
            partialPacket.append(data, 0, offset);
        }
        partialPacket.moveFirst();
        if (partialPacket.getTotalCount() == partialPacket.getRecordCount()) {
            response = partialPacket;
            responseReady = true;
            partialPacket = null;
        }
    }

    /**
     * Code type 34 sends [150,121] with fixed fields 25, 22, 21 and 26; type 52 sends [146,70];
     * any other type sends [146,253]. All three carry the account in field 20.
     */
    public void sendQueryByType(String zjzh, int mFutNeedCodeType) {
        MDBF keyValuePacket = new MDBF();
        keyValuePacket.add(20, zjzh);
        if (mFutNeedCodeType == 34) {
            keyValuePacket.add(25, "def");
            keyValuePacket.add(22, "5");
            keyValuePacket.add(21, "xxx[%s]xx");
            keyValuePacket.add(26, "QLSJ");
            sendRequestMdbf(150, 121, keyValuePacket);
        } else if (mFutNeedCodeType == 52) {
            sendRequestMdbf(146, 70, keyValuePacket);
        } else {
            sendRequestMdbf(146, 253, keyValuePacket);
        }
    }

    /**
     * Same assembly as accumulatePacket, logging field 24 of the packet at each step. Frames must
     * arrive in order, starting with package 0, which creates pendingPacket.
     */
    private void accumulateResponse243(byte[] data, int offset, MC_FrameHead head) {
        if (head.packageNum > 1) {
            if (head.packageNo == 0) {
                pendingPacket = new MDBF();
                pendingPacket.unpack(data, 0, offset);
                String token_key = pendingPacket.getString(24);
                L.d(TAG, "response_146_243: " + token_key);
            } else {
                pendingPacket.append(data, 0, offset);
                String token_key = pendingPacket.getString(24);
                L.d(TAG, "response_146_243: " + token_key);
            }
            if (head.packageNo == head.packageNum - 1) {
                response = pendingPacket;
                String token_key = pendingPacket.getString(24);
                L.d(TAG, "response_146_243: " + token_key);
                responseReady = true;
                pendingPacket = null;
            }
        } else {
            pendingPacket = new MDBF();
            pendingPacket.unpack(data, 0, offset);
            response = pendingPacket;
            responseReady = true;
            pendingPacket = null;
        }
    }

    public int sendSdxInfo39(SdxInfo info) {
        return sendRequestMdbf(1, 39, MakeMdbfPackage.makeSdxInfo36Package(info));
    }

    /**
     * Sends the trade-base package as [146,226].
     */
    public void queryTrade226(TradeBaseBean bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeTradeBasePackage(bean);
        sendRequestMdbf(146, 226, keyValuePacket);
    }

    /**
     * Sends only the account, in field 20, as [146,72].
     */
    public void queryTrade72(String zjzh) {
        MDBF keyValuePacket = new MDBF();
        keyValuePacket.add(20, zjzh);
        sendRequestMdbf(146, 72, keyValuePacket);
    }

    /**
     * Bank transfer packages go out under sub types 40, 41, 43 and 44, each answered by the
     * handler of the same number.
     */
    public void queryBank43(BankDataInfo bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeBankTransfer(bean);
        sendRequestMdbf(146, 43, keyValuePacket);
    }

    /**
     * Field 2184 is added only when openFlavor is 11; market -1 leaves out field 22, and an empty
     * combo code leaves out field 1767.
     */
    public void queryGroupDeposit114(GroupDepositBean bean) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, bean.zjzh);
        keyValuePacketV2.add(2, bean.passWord);
        if (QlMobileApp.getInstance().openFlavor == 11) {
            keyValuePacketV2.add(2184, 1);
        }
        if (bean.market != -1) {
            keyValuePacketV2.add(22, bean.market);//市场代码
        }
        if (!StringUtils.isEmpty(bean.comboCode)) {
            keyValuePacketV2.add(1767, bean.comboCode);
        }
        sendRequest(0x10, 114, keyValuePacketV2);
    }

    /**
     * Joins a reply split over packageNum frames numbered 0 to packageNum - 1: package 0 starts a
     * new MDBF, the others append to it, and the last one publishes it. With packageNum 3, only
     * the frame with packageNo 2 sets responseReady, so the two earlier frames deliver nothing. A
     * single-package reply is published at once.
     */
    private void accumulatePacket(byte[] data, int offset, MC_FrameHead head) {
        if (head.packageNum > 1) {
            if (head.packageNo == 0) {
                pendingPacket = new MDBF();
                pendingPacket.unpack(data, 0, offset);
            } else {
                pendingPacket.append(data, 0, offset);
            }
            if (head.packageNo == head.packageNum - 1) {
                response = pendingPacket;
                responseReady = true;
                pendingPacket = null;
            }
        } else {
            pendingPacket = new MDBF();
            pendingPacket.unpack(data, 0, offset);
            response = pendingPacket;
            responseReady = true;
            pendingPacket = null;
        }
    }

    /**
     * Runs on the [146,0] handshake reply. The session key used from here on is derived from the
     * string in field 21, and field 20 is stored as the server version when a connect address is
     * recorded.
     */
    private void handleServerConfig(byte[] data, int length) {
        MDBF keyValuePacket = new MDBF();
        keyValuePacket.unpack(data, 0, length);
        keyValuePacket.moveFirst();
        // 由服务端返回的字段生成会话密钥
        String clientversion = keyValuePacket.getString(21);
        CDataEncrypt.deriveKey(clientversion.getBytes(), clientversion.length(), key, 16);
        key[16] = 0;
        if (app.mConnectAddress != null) {
            app.mConnectAddress.qqserverVersion = keyValuePacket.getString(20);
        }
    }

    /**
     * Sends the trade-base package as [18,0]; in socket mode sub type 0 does not restart the
     * login-time timer.
     */
    public int queryTrade0(TradeBaseBean bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeTradeBasePackage(bean);
        return sendRequestMdbf(18, 0, keyValuePacket);
    }

    /**
     * The same quota package serves [18,6] here and [16,84] in queryQuota84.
     */
    public void queryQuota6(QuotaBean bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeQuota6Package(bean);
        sendRequestMdbf(18, 6, keyValuePacket);
    }

    public void queryBank41(BankDataInfo bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeBankTransfer(bean);
        sendRequestMdbf(146, 41, keyValuePacket);
    }

    public int sendSdxInfo37(SdxInfo info) {
        return sendRequestMdbf(1, 37, MakeMdbfPackage.makeSdxInfo36Package(info));
    }

    /**
     * The combo order: account, password, holder, market, combo code and id, order type, two legs
     * with directions, and quantity in field 360, sent as [0x10,113].
     */
    public void queryGroupDeposit113(GroupDepositBean bean) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, bean.zjzh);
        keyValuePacketV2.add(2, bean.passWord);
        keyValuePacketV2.add(190, bean.gdzh);//股东号
        keyValuePacketV2.add(22, bean.market);//市场代码
        keyValuePacketV2.add(1767, bean.comboCode);//组合代码
        keyValuePacketV2.add(1768, bean.comboId);//组合ID
        keyValuePacketV2.add(219, bean.type);//委托类型
        keyValuePacketV2.add(1769, bean.LegCode1);
        keyValuePacketV2.add(1770, bean.LegDirect1);
        keyValuePacketV2.add(1771, bean.LegCode2);
        keyValuePacketV2.add(1700, bean.LegDirect2);

        keyValuePacketV2.add(360, bean.wtNum);//委托数量
        sendRequest(0x10, 113, keyValuePacketV2);
    }

    public void queryTrade245(TradeBaseBean bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeTradeBasePackage(bean);
        sendRequestMdbf(146, 245, keyValuePacket);
    }

    public void queryBank44(BankDataInfo bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeBankTransfer(bean);
        sendRequestMdbf(146, 44, keyValuePacket);
    }

    /**
     * Logs the fields of each record in field order; it moves the cursor and leaves it on the last
     * record.
     */
    private void printPacket(MDBF keyValuePacket) {
        if (keyValuePacket == null) return;
        L.i("trade", "print_MDBF");
        for (int i = 0; i < keyValuePacket.getRecordCount(); i++) {
            keyValuePacket.moveToRecord(i);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < keyValuePacket.getFieldCount(); j++) {
                sb.append(keyValuePacket.getString(keyValuePacket.getFieldId(j)));
                sb.append(", ");
            }
            L.d("trade", sb.toString());
        }
    }

    /**
     * Netty mode restarts the login-time timer on every send and passes the bytes to nettyClient
     * synchronously through a Flowable. A null client or a failing send ends in the error
     * consumer, which only shows a toast, and 0 is returned either way. Socket mode queues the
     * bytes on the send thread and returns the queued length or -1; with no live socket it returns
     * 0.
     */
    @Override
    @SuppressLint("CheckResult")
    public int sendBytes(byte[] buf, int offset, int length) {
        if (QlMobileApp.getInstance().isNetty) {
            startKeepAliveTimer();
            Flowable.fromCallable((Callable<IOptTradeNetty>) () -> nettyClient)
                    .subscribe(
                            nettyClient -> nettyClient.sendBytes(buf, offset, length),
                            err -> {
                                L.e1(TAG, err.getMessage());
                                if (app.isTradeLogin) {
                                    ToastUtils.showRxToast("网络异常,请退出登录重试!");
                                } else {
                                    ToastUtils.showRxToast("网络异常,请重试!");
                                }
                            });
            return 0;
        } else if (sendThread != null && sendThread.isConnected()) {
            return sendThread.addSendData(buf, offset, length);
        } else {
            return 0;
        }
    }


    @Override
    public int sendRequest(int mainType, int childType, MDBFNew keyValuePacketV2) {
        if (!QlMobileApp.getInstance().isNetty) {
            if (sendThread == null || !sendThread.isConnected()) {
                L.i(TAG, "连接断开");
                closeConnect();
                return -1;
            }
            if (childType != 0) {
                if (childType != 1) {
                    startKeepAliveTimer();
                }
            }
            requestChildId = childType;
            abortFlag = false;
            startTimeoutTimer();
        }

        byte[] buf = new byte[2048];
        // The body is packed after HEAD_LEN bytes of header room in a 2048-byte buffer, and its
        // packed length is kept in bytes.
        int bytes = keyValuePacketV2.pack(0, keyValuePacketV2.getRecordCount(), buf, CMobileProt.HEAD_LEN, buf.length - CMobileProt.HEAD_LEN);
        requestCode = childType;
        // Only [144,20] and [144,21] go out unencrypted, as plain frames.
        if (mainType == 0x90 && (childType == 20 || childType == 21)) {
            L.d(TAG, "maintype==144 && (subtype==20 || subtype==21)");
            if (bytes >= 0) {
                bytes = CMobileProt.makePlainFrame(mainType, childType, 0, sessionId, requestCode,
                        buf, 0, CMobileProt.HEAD_LEN + bytes, 1);
            }
        } else {
            if (bytes >= 0) {
                // Encrypts the body in place with the session key; the header is then written in
                // front of it.
                bytes = CDataEncrypt.crypt(buf, CMobileProt.HEAD_LEN, bytes, buf,
                        CMobileProt.HEAD_LEN, buf.length - CMobileProt.HEAD_LEN, key);
            }

            L.d(TAG, "AddRequest--->mRequestCode = " + requestCode);
            requestCodes.put(childType, requestCode);
            bytes = CMobileProt.makeMdbfNewFrame(mainType, childType, 0, sessionId, requestCode,
                    buf, 0, CMobileProt.HEAD_LEN + bytes, 1);
        }
        return sendBytes(buf, 0, bytes);
    }

    /**
     * Same steps as sendRequest, but FLAG goes into the header field that sendRequest fills with
     * 0.
     */
    public int sendRequestWithFlag(int mainType, int childType, MDBFNew keyValuePacketV2, int FLAG) {
        if (!QlMobileApp.getInstance().isNetty) {
            if (sendThread == null || !sendThread.isConnected()) {
                L.i(TAG, "连接断开");
                closeConnect();
                return -1;
            }
            if (childType != 0) {
                if (childType != 1) {
                    startKeepAliveTimer();
                }
            }
            requestChildId = childType;
            abortFlag = false;
            startTimeoutTimer();
        }

        byte[] buf = new byte[2048];
        int bytes = keyValuePacketV2.pack(0, keyValuePacketV2.getRecordCount(), buf, CMobileProt.HEAD_LEN, buf.length - CMobileProt.HEAD_LEN);
        requestCode = childType;
        if (mainType == 0x90 && (childType == 20 || childType == 21)) {
            L.d(TAG, "maintype==144 && (subtype==20 || subtype==21)");
            if (bytes >= 0) {
                bytes = CMobileProt.makePlainFrame(mainType, childType, FLAG, sessionId, requestCode, buf, 0, CMobileProt.HEAD_LEN + bytes, 1);
            }
        } else {
            if (bytes >= 0) {
                bytes = CDataEncrypt.crypt(buf, CMobileProt.HEAD_LEN, bytes, buf, CMobileProt.HEAD_LEN, buf.length - CMobileProt.HEAD_LEN, key);
            }

            L.d(TAG, "AddRequest--->mRequestCode = " + requestCode);
            requestCodes.put(childType, requestCode);
            bytes = CMobileProt.makeMdbfNewFrame(mainType, childType, FLAG, sessionId, requestCode, buf, 0, CMobileProt.HEAD_LEN + bytes, 1);
        }
        return sendBytes(buf, 0, bytes);
    }

    @Override
    public int sendRequestMdbf(int mainType, int childType, MDBF keyValuePacket) {
        if (!QlMobileApp.getInstance().isNetty) {
            if (sendThread == null || !sendThread.isConnected()) {
                L.i(TAG, "AddRequest连接断开--->reCount" + reconnectCount);
                closeConnect();
                return -1;
            }
            if (childType != 0) {
                if (childType != 1) {
                    startKeepAliveTimer();
                }
            }
            requestChildId = childType;
            abortFlag = false;
            startTimeoutTimer();
        }

        byte[] buf = new byte[2048];
        int bytes = keyValuePacket.pack(0, 1, buf, CMobileProt.HEAD_LEN, buf.length - CMobileProt.HEAD_LEN);
        requestCode = childType;
        if (mainType == 0x90 && (childType == 20 || childType == 21)) {
            L.d(TAG, "maintype==144 && (subtype==20 || subtype==21)");
            if (bytes >= 0) {
                bytes = CMobileProt.makePlainFrame(mainType, childType, 0, sessionId, requestCode, buf, 0, CMobileProt.HEAD_LEN + bytes, 1);
            }
        } else {
            if (bytes >= 0) {
                bytes = CDataEncrypt.crypt(buf, CMobileProt.HEAD_LEN, bytes, buf, CMobileProt.HEAD_LEN, buf.length - CMobileProt.HEAD_LEN, key);
            }

            L.d(TAG, "AddRequest--->mRequestCode = " + requestCode);
            requestCodes.put(childType, requestCode);
            bytes = CMobileProt.makeMdbfFrame(mainType, childType, 0, sessionId, requestCode, buf, 0, CMobileProt.HEAD_LEN + bytes, 1);
        }
        lastMainType = mainType;
        lastSubType = childType;
        return sendBytes(buf, 0, bytes);
    }


    /**
     * MDBF send with FLAG in the header field that sendRequestMdbf fills with 0; the handshake and
     * login variants pass stk_code here.
     */
    public int sendRequestMdbfWithFlag(int mainType, int childType, MDBF keyValuePacket, int FLAG) {
        if (!QlMobileApp.getInstance().isNetty) {
            if (sendThread == null || !sendThread.isConnected()) {
                L.i(TAG, "AddRequest连接断开--->reCount" + reconnectCount);
                closeConnect();
                return -1;
            }
            if (childType != 0) {
                if (childType != 1) {
                    startKeepAliveTimer();
                }
            }
            requestChildId = childType;
            abortFlag = false;
            startTimeoutTimer();
        }

        byte[] buf = new byte[2048];
        int bytes = keyValuePacket.pack(0, 1, buf, CMobileProt.HEAD_LEN, buf.length - CMobileProt.HEAD_LEN);
        requestCode = childType;
        if (mainType == 0x90 && (childType == 20 || childType == 21)) {
            L.d(TAG, "maintype==144 && (subtype==20 || subtype==21)");
            if (bytes >= 0) {
                bytes = CMobileProt.makePlainFrame(mainType, childType, FLAG, sessionId, requestCode, buf, 0,
                        CMobileProt.HEAD_LEN + bytes, 1);
            }
        } else {
            if (bytes >= 0) {
                bytes = CDataEncrypt.crypt(buf, CMobileProt.HEAD_LEN, bytes, buf, CMobileProt.HEAD_LEN, buf.length - CMobileProt.HEAD_LEN, key);
            }

            L.d(TAG, "AddRequest--->mRequestCode = " + requestCode);
            requestCodes.put(childType, requestCode);
            bytes = CMobileProt.makeMdbfFrame(mainType, childType, FLAG, sessionId, requestCode, buf, 0, CMobileProt.HEAD_LEN + bytes, 1);
        }
        lastMainType = mainType;
        lastSubType = childType;
        return sendBytes(buf, 0, bytes);
    }

    /**
     * Opens a session with [146,0]. sessionId is reset so the reply's id is adopted. The request
     * carries the version and 1024 random bytes and is encrypted with CDataEncrypt.initialKey. The
     * key is derived from those random bytes only after the frame is built, so an encrypted reply
     * is decrypted with the derived key; handleServerConfig then derives the key used for the rest
     * of the session.
     */
    public int startTradeConnect(String version) {
        L.i(TAG, "开始期权交易连接[146,0]");
        sessionId = 0;
        byte[] buf = new byte[1024 + 1];
        CDataEncrypt.fillRandom(buf, 1024);
        buf[1024] = 0;
        MDBF qlPacket = new MDBF();
        qlPacket.add(20, version);
        qlPacket.add(21, buf);
        System.arraycopy(CDataEncrypt.initialKey, 0, key, 0, 16);
        key[16] = 0;
        sendRequestMdbf(146, 0, qlPacket);
        CDataEncrypt.deriveKey(buf, 1024, key, 16);
        key[16] = 0;
        return 0;
    }

    /**
     * The same handshake with stk_code as the header flag.
     */
    public int startTradeConnectWithCode(String version, int stk_code) {
        L.i(TAG, "开始期权交易连接[146,0]");
        sessionId = 0;
        byte[] buf = new byte[1024 + 1];
        CDataEncrypt.fillRandom(buf, 1024);
        buf[1024] = 0;
        MDBF qlPacket = new MDBF();
        qlPacket.add(20, version);
        qlPacket.add(21, buf);
        System.arraycopy(CDataEncrypt.initialKey, 0, key, 0, 16);
        key[16] = 0;
        sendRequestMdbfWithFlag(146, 0, qlPacket, stk_code);
        CDataEncrypt.deriveKey(buf, 1024, key, 16);
        key[16] = 0;
        return 0;
    }

    /**
     * Fills the bean's ip from the Netty client before building the [146,1] package; in socket
     * mode sub type 1 does not restart the login-time timer.
     */
    public int login(TradeLoginBean bean) {
        bean.ip = TradeUtil.getLocalIp(nettyClient);
        MDBF keyValuePacket = MakeMdbfPackage.makeLoginPackage(bean);
        return sendRequestMdbf(146, 1, keyValuePacket);
    }

    public int loginWithFlag(TradeLoginBean bean, int stk_code) {
        bean.ip = TradeUtil.getLocalIp(nettyClient);
        MDBF keyValuePacket = MakeMdbfPackage.makeLoginPackage(bean);
        return sendRequestMdbfWithFlag(146, 1, keyValuePacket, stk_code);
    }

    /**
     * Sends the password change as [146,25].
     */
    public int modifyPassword(ModfiyPwdBean bean) {
        MDBF qlPacket = MakeMdbfPackage.makeModifyPwdPackage(bean);
        return sendRequestMdbf(146, 25, qlPacket);
    }

    public int sendSdxInfo4(SdxInfo info) {
        return sendRequestMdbf(1, 4, MakeMdbfPackage.makeSdxInfo4Package(info));
    }

    /**
     * The maximum-amount package goes out as [146,212] here, with a flag in
     * queryMaxAmountWithFlag, and under any type pair in sendMaxAmount.
     */
    public int queryMaxAmount212(QuMaxAmount bean) {
        return sendRequestMdbf(146, 212, MakeMdbfPackage.makeMaxAmount212Package(bean));
    }

    public int queryMaxAmountWithFlag(QuMaxAmount bean, int stk_code) {
        MDBF keyValuePacket = MakeMdbfPackage.makeMaxAmount212Package(bean);
        requestCountB++;
        Log.i(TAG, "Request_146_212_1: " + requestCountB);
        return sendRequestMdbfWithFlag(146, 212, keyValuePacket, stk_code);
    }

    /**
     * Places an order as [146,213]; handleReply213 answers with field 29 of the reply.
     */
    public int submitOrder213(OrderBean bean) {
        L.i(TAG, "下单bean--->" + bean.toString());
        return sendRequestMdbf(146, 213, MakeMdbfPackage.makeOrder213Package(bean));
    }

    public void sendOrder(int mainType, int childType, OrderBean bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeOrder213Package(bean);
        sendRequestMdbf(mainType, childType, keyValuePacket);
    }

    /**
     * Sends the combo exercise package under the given type pair.
     */
    public void sendComboQuan(int mainType, int childType, ZuheXingQuanBean bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeZuheXingQuanPackage(bean);
        sendRequestMdbf(mainType, childType, keyValuePacket);
    }

    public void sendMaxAmount(int mainType, int childType, QuMaxAmount bean) {
        request1002Count++;
        Log.i(TAG, "Request1002: " + request1002Count);
        sendRequestMdbf(mainType, childType, MakeMdbfPackage.makeMaxAmount212Package(bean));
    }

    /**
     * Single-field MDBFNew request with the code in field 2020.
     */
    public void sendString2020(int mainType, int childType, String code) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(2020, code);
        sendRequest(mainType, childType, keyValuePacketV2);
    }

    public void sendMaxAmountWithFlag(int mainType, int childType, QuMaxAmount bean, int FLAG) {
        sendRequestMdbfWithFlag(mainType, childType, MakeMdbfPackage.makeMaxAmount212Package(bean), FLAG);
    }

    /**
     * Pages 21 and 22 of [146,212] carry one number: field 27 of the first record becomes
     * MustNumBean.num, and the page id tells the receiver which of the two pages it answers.
     */
    private void handleNum212(byte[] data, int length, byte data_k) {
        L.e("146_212", "action");
        MDBF packet = new MDBF();
        packet.unpack(data, 0, length);
        packet.moveFirst();
        MustNumBean bean = new MustNumBean();
        bean.num = packet.getString(27);
        bean.mPageId = data_k;
        response = bean;
        responseReady = true;
    }

    /** The maximum exercise quantity ([16,2]) as the exercise screen takes it: 212 可委托数量. */
    private static SearchKeWeiTuoNum maxExercise(MDBFNew packet) {
        SearchKeWeiTuoNum num = new SearchKeWeiTuoNum();
        // Rewinds the cursor, so field 212 is read from the first record whatever the accumulation
        // left.
        packet.moveFirst();
        num.stockAmount = packet.getString(212);
        return num;
    }

    /**
     * Field 434 carries bean.flag.
     */
    public void sendPosition8(TradePosition bean) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, bean.zjzh);
        keyValuePacketV2.add(2, bean.tradePwd);
        keyValuePacketV2.add(434, bean.flag);
        sendRequest(0x10, 8, keyValuePacketV2);
    }

    /**
     * Sends the stock position query as [146,218], like queryPosition218.
     */
    public void queryStockPosition218(StockPosition bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makePositionQuery(bean);
        sendRequestMdbf(146, 218, keyValuePacket);
    }

    /**
     * The position query under any 146 sub type.
     */
    public void sendPositionWithType(TradePosition bean, int childType) {
        MDBF keyValuePacket = MakeMdbfPackage.makePositionQuery(bean);
        sendRequestMdbf(146, childType, keyValuePacket);
    }


    /**
     * Sends the cancel-order package under any 146 sub type; the next method also takes the main
     * type.
     */
    public void sendDisEntrust(DisEntrustBean bean, int childType) {
        MDBF keyValuePacket = MakeMdbfPackage.makeDisEntrustPackage(bean);
        sendRequestMdbf(146, childType, keyValuePacket);
    }

    public void sendDisEntrustWithFlag(DisEntrustBean bean, int mainType, int childType) {
        MDBF keyValuePacket = MakeMdbfPackage.makeDisEntrustPackage(bean);
        sendRequestMdbf(mainType, childType, keyValuePacket);
    }

    /**
     * Code type 34 sends [150,122] with fixed fields 25 and 24; type 52 sends [146,71] with the
     * code id in field 22; any other type sends nothing.
     */
    public void sendAuthCode(AuthCodeInfo bean, int mFutNeedCodeType) {
        MDBF keyValuePacket = new MDBF();
        keyValuePacket.add(20, bean.phone);
        keyValuePacket.add(21, bean.authCode);
        L.i("phone:" + bean.phone);
        if (mFutNeedCodeType == 34) {
            keyValuePacket.add(25, "def");
            keyValuePacket.add(24, "60");
            sendRequestMdbf(150, 122, keyValuePacket);
        } else if (mFutNeedCodeType == 52) {
            keyValuePacket.add(22, bean.authCodeID);
            sendRequestMdbf(146, 71, keyValuePacket);
        }
    }


    /**
     * Sends the trade-base package as [18,1].
     */
    public void queryTrade1(TradeBaseBean bean) {
        sendRequestMdbf(18, 1, MakeMdbfPackage.makeTradeBasePackage(bean));
    }

    public void queryQuota84(QuotaBean bean) {
        sendRequestMdbf(16, 84, MakeMdbfPackage.makeQuota6Package(bean));
    }

    /**
     * Sends the quota query as [146,252], built from the account, count, stock code and password.
     */
    public void queryQuota252(String zjzh, int count, String stkCode, String trdpwd) {
        sendRequestMdbf(146, 252, MakeMdbfPackage.makeQuota252Package(zjzh, count, stkCode, trdpwd));
    }

    /**
     * Sub type 1 under main type 0x10, so in socket mode this query does not restart the
     * login-time timer.
     */
    public void queryQqInfo(QuerQqinforBean bean) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, bean.zjzh);
        keyValuePacketV2.add(2, bean.tradePwd);
        keyValuePacketV2.add(190, bean.gdzh);
        keyValuePacketV2.add(736, bean.hydm);
        keyValuePacketV2.add(737, bean.hymc);
        keyValuePacketV2.add(22, bean.market);
        keyValuePacketV2.add(1758, bean.contractID);
        sendRequest(0x10, 1, keyValuePacketV2);
    }

    /**
     * The 146 sub types used here: 228 lockable amount, 215 transfer quantity, 216 covered order,
     * 21 and 22 permissions, 231 automatic exercise.
     */
    public void queryLockAmount(QuEnableLockAmountBean bean) {
        sendRequestMdbf(146, 228, MakeMdbfPackage.makeEnableLockAmountPackage(bean));
    }

    public void queryTransferNum(QueryTransferNumBean bean) {
        sendRequestMdbf(146, 215, MakeMdbfPackage.makeTransferNumPackage(bean));
    }

    public void sendCoveredEntrust(CoveredEntrust bean) {
        sendRequestMdbf(146, 216, MakeMdbfPackage.makeCoveredEntrustPackage(bean));
    }

    public void queryPermission(PermissionQueryBean bean) {
        sendRequestMdbf(146, 21, MakeMdbfPackage.makeTradeBasePackage(bean));
    }

    public void openPermission(PermissionOpenBean bean) {
        sendRequestMdbf(146, 22, MakeMdbfPackage.makeTradeBasePackage(bean));
    }

    public void sendAutoRight(AutoRightBean bean) {
        sendRequestMdbf(146, 231, MakeMdbfPackage.makeAutoRightPackage(bean));
    }

    /**
     * Queries automatic exercise settings as [0x10,21].
     */
    public void queryAutoRight(AutoRightQueryBean bean) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, bean.zjzh);
        keyValuePacketV2.add(2, bean.tradePwd);
        keyValuePacketV2.add(190, bean.gdzh);
        keyValuePacketV2.add(736, bean.hydm);
        keyValuePacketV2.add(22, bean.market);
        sendRequest(0x10, 21, keyValuePacketV2);
    }

    public void queryBank40(BankDataInfo bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeBankTransfer(bean);
        sendRequestMdbf(146, 40, keyValuePacket);
    }

    /**
     * Sends the trade-base package under any type pair.
     */
    public void sendTradeBase(int mainType, int childType, TradeBaseBean bean) {
        MDBF keyValuePacket = MakeMdbfPackage.makeTradeBasePackage(bean);
        sendRequestMdbf(mainType, childType, keyValuePacket);
    }

    /**
     * Saves the [146,17] configuration file to the fixed trade_server.ini path once its last
     * package arrives. A single-package file is written straight from this frame's bytes. A
     * multi-package file is collected in configStream, which package 0 creates, so its packages
     * must come in order starting from 0.
     */
    private void handleConfigFile(byte[] data, int offset, MC_FrameHead head) {
        L.e("//获取交易配置信息文件:", "starthead.PackageNum==" + head.packageNum + "head.PackageNo==" + head.packageNo);
        if (head.packageNum > 1) {//判断是否有多个包
            if (head.packageNo == 0) {
                configStream = new ByteArrayOutputStream();
            }
            if (configStream != null) {
                configStream.write(data, 0, offset);
            }
        }
        if (head.packageNo + 1 == head.packageNum) {
            if (head.packageNum == 1) {
                app.saveConfigFile("src/opguojin/assets/trade_server.ini", Arrays.copyOf(data, offset));
            } else {
                if (configStream != null) {
                    app.saveConfigFile("src/opguojin/assets/trade_server.ini", configStream.toByteArray());
                }
            }
        }
    }

    /**
     * The same fields as queryGroupDeposit113 without the quantity, sent as [0x10,112].
     */
    public void sendGroupDeposit112(GroupDepositBean bean) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, bean.zjzh);
        keyValuePacketV2.add(2, bean.passWord);
        keyValuePacketV2.add(190, bean.gdzh);//股东号
        keyValuePacketV2.add(22, bean.market);//市场代码
        keyValuePacketV2.add(1767, bean.comboCode);//组合代码
        keyValuePacketV2.add(1768, bean.comboId);//组合ID
        keyValuePacketV2.add(219, bean.type);//委托类型
        keyValuePacketV2.add(1769, bean.LegCode1);
        keyValuePacketV2.add(1770, bean.LegDirect1);
        keyValuePacketV2.add(1771, bean.LegCode2);
        keyValuePacketV2.add(1700, bean.LegDirect2);
        sendRequest(0x10, 112, keyValuePacketV2);
    }

    /**
     * Uses main type 18 with sub type 2, not 0x10.
     */
    public void sendLogin18(String zjzh, String tradePwd) {
        MDBFNew keyValuePacketV2 = new MDBFNew();
        keyValuePacketV2.add(148, zjzh);
        keyValuePacketV2.add(2, tradePwd);
        sendRequest(18, 2, keyValuePacketV2);
    }

    /**
     * Owns the socket once ConnectThread hands it the channel. While running, its loop writes any
     * queued request bytes, reads what the socket has, and parses and delivers every whole frame.
     * It sleeps 50 ms on any pass that moved no bytes, including passes before a channel exists;
     * any failure closes the thread and reports 204.
     */
    public class NetSendThread extends Thread {
        /**
         * Request bytes queued by addSendData until the loop writes them.
         */
        private final byte[] sendBuffer = new byte[9100];
        /**
         * Received bytes not yet parsed; twice the 9100-byte frame limit.
         */
        private final byte[] recvBuffer = new byte[18200];
        private SocketChannel channel;
        private int sendLength = 0;
        private int recvLength = 0;
        private boolean running = true;

        private Message msg;

        public synchronized boolean isConnected() {
            return channel != null && channel.isConnected();
        }

        @Override
        public void run() {
            while (running) {
                boolean sleep = true;
                if (channel != null) {
                    // The queued bytes are copied into the shared direct buffer and the queue
                    // emptied under the lock, so addSendData cannot change them during the copy.
                    if (sendLength > 0) {
                        synchronized (this) {
                            ((Buffer) buffer).clear();
                            buffer.put(sendBuffer, 0, sendLength);
                            ((Buffer) buffer).flip();
                            sendLength = 0;
                        }
                        synchronized (this) {
                            try {
                                // A failing write closes the thread, reports 204 and ends the
                                // loop.
                                channel.write(buffer);
                            } catch (Exception ex) {
                                L.e(ex.getMessage());
                                closeNetThread();
                                if (handler != null) {
                                    Message message = handler.obtainMessage(204, 0, 0, 0);
                                    handler.sendMessage(message);
                                }
                                postResponse(204, 0, 0, 0);
                                return;
                            }
                            sleep = false;
                        }
                    }

                    try {
                        int readsize;
                        synchronized (this) {
                            ((Buffer) buffer).clear();
                            try {
                                // A failing read closes the thread, reports 204 and ends the loop.
                                readsize = channel.read(buffer);
                            } catch (Exception ex) {
                                L.e(ex.toString());
                                closeNetThread();
                                Message message = handler.obtainMessage(204, 0, 0, 0);
                                handler.sendMessage(message);
                                postResponse(204, 0, 0, 0);
                                return;
                            }
                            ((Buffer) buffer).flip();
                        }
                        // A result of -1 means the server closed the stream.
                        if (readsize < 0) {
                            L.e(TAG, "mMsgId=" + msgId + ";mMianType=" + mainType + ";mChildType=" + childType + ";mRequestChildID=" + requestChildId + "readsize:" + readsize);
                            closeNetThread();
                            if (handler != null) {
                                Message message = handler.obtainMessage(204, 0, 0, 0);
                                handler.sendMessage(message);
                            }
                            postResponse(204, 0, 0, 0);
                            return;
                        }
                        if (readsize > 0) {
                            sleep = false;

                            try {
                                // More unparsed bytes than recvBuffer holds: the connection is
                                // dropped rather than overflowing.
                                if (recvLength + readsize > recvBuffer.length) {
                                    closeNetThread();
                                    if (handler != null) {
                                        Message message = handler.obtainMessage(204, 0, 0, 0);
                                        handler.sendMessage(message);
                                    }
                                    postResponse(204, 0, 0, 0);
                                    return;
                                }

                                buffer.get(recvBuffer, recvLength, readsize);
                                recvLength += readsize;
                                // 解析出错时保持为true，随后断开连接
                                boolean parseError = true;
                                // Parses as many whole frames as recvBuffer holds. For example,
                                // 1500 bytes read as a 1200-byte frame plus 300 bytes of the next:
                                // parseFrame returns 1200, the reply is delivered, and the 300
                                // bytes move to the front for another pass. If that pass returns
                                // 0, recvLength stays 300 and the next read appends to it.
                                while (true) {
                                    if (running) {
                                        responseReady = false;
                                        int bytes = parseFrame(recvBuffer, recvLength);
                                        // A negative result still delivers any reply the frame
                                        // completed, such as a server error, and then leaves
                                        // parseError set so the connection is closed.
                                        if (bytes < 0) {
                                            L.e(TAG, "解析数据错误");
                                            if (responseReady && handler != null) {
                                                msg = handler.obtainMessage(msgId, childType, mainType, response);
                                                handler.sendMessage(msg);
                                            }
                                            if (responseReady) {
                                                postResponse(msgId, childType, mainType, response);
                                            }
                                            break;
                                        }
                                        if (bytes > 0) {
                                            if (responseReady && handler != null) {
                                                msg = handler.obtainMessage(msgId, childType, mainType, response);
                                                handler.sendMessage(msg);
                                            }
                                            if (responseReady) {
                                                postResponse(msgId, childType, mainType, response);
                                            }
                                            int remaining = recvLength - bytes;
                                            if (remaining > 0) {
                                                System.arraycopy(recvBuffer, bytes, recvBuffer, 0, remaining);
                                                recvLength = remaining;
                                                continue;
                                            }
                                            recvLength = 0;
                                        }
                                    }
                                    // Reached when parseFrame returns 0 or the thread has stopped.
                                    parseError = false;
                                    break;
                                }
                                if (parseError) {
                                    L.e(TAG, "网络连接断开--->[" + mainType + "," + childType + "]");
                                    closeNetThread();
                                    if (handler != null) {
                                        Message message = handler.obtainMessage(204, 0, 0, 0);
                                        handler.sendMessage(message);
                                    }
                                    postResponse(204, 0, 0, 0);
                                    return;
                                }
                            } catch (Exception ex) {
                                // After closeNetThread, running is false, so the outer loop ends.
                                L.e(ex.toString());
                                L.e(TAG, "recieve: " + ex.getMessage());
                                closeNetThread();
                                if (handler != null) {
                                    Message message = handler.obtainMessage(204, 0, 0, 0);
                                    handler.sendMessage(message);
                                }
                                postResponse(204, 0, 0, 0);
                            }
                        }
                    } catch (Exception ex) {
                        L.e(ex.toString());
                        L.e(TAG, "recieve: " + ex.getMessage());
                        closeNetThread();
                        if (handler != null) {
                            Message message = handler.obtainMessage(204, 0, 0, 0);
                            handler.sendMessage(message);
                        }
                        postResponse(204, 0, 0, 0);
                    }

                }
                if (sleep) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }


        /**
         * Stops the loop, resets sessionId so the next session adopts a new id, drops buffered
         * bytes and closes the channel. It then sleeps 300 ms while still holding the lock, and
         * counts closes in reconnectCount, which wraps to 0 at 3.
         */
        public synchronized void closeNetThread() {
            L.i(TAG, "NetSendThread--->closeNetThread");
            L.i(TAG, "NetSendThread--->recount:" + reconnectCount);
            running = false;
            sessionId = 0;
            if (channel != null) {
                sendLength = 0;
                recvLength = 0;
                ((Buffer) buffer).clear();
                try {
                    channel.close();
                } catch (IOException ex) {
                    L.e(ex.toString());
                }
                channel = null;
            }

            try {
                Thread.sleep(300);
                reconnectCount++;
                if (reconnectCount == 3) {
                    reconnectCount = 0;
                }
            } catch (InterruptedException e) {
                L.e(e.getMessage());
                Thread.currentThread().interrupt();
            }
        }


        /**
         * Appends to the pending send buffer and returns the total now queued, or -1 when the 9100
         * bytes would be exceeded. Two 600-byte requests queued before the loop runs return 600
         * and then 1200, and both go out in one write.
         */
        public synchronized int addSendData(byte[] buf, int offset, int length) {
            if (sendLength + length > sendBuffer.length) {
                L.e("trade", "addSendData->buffer is not enough!");
                return -1;
            }
            System.arraycopy(buf, offset, sendBuffer, sendLength, length);
            sendLength += length;
            return sendLength;
        }
    }

    /**
     * Opens the socket for connect(). It starts the send thread first, which idles until it has a
     * channel, connects through NetConnect within 20 seconds, gives the channel to the send thread
     * and then starts the handshake. On failure it closes, reports 204 with an empty-string
     * EventBus response, and clears connecting, as every exit does.
     */
    private class ConnectThread extends Thread {
        public ConnectThread() {

        }

        @Override
        public void run() {
            try {
                if (app.isTradeLogin) {
                    SystemClock.sleep(100);
                }

                sendThread = new NetSendThread();
                sendThread.running = true;
                sendThread.start();

                NetConnect connect = new NetConnect();
                connect.setAddresses(serverAddresses, serverIndex);
                ConnectInfo info = new ConnectInfo();
                boolean connected = connect.connect(info, 20000);
                // The address is recorded before the result is checked, so it is set even when the
                // connect failed.
                app.mConnectAddress.qqAddress = info.address;
                connect.close();
                if (!connected || info.channel == null) {
                    L.e(TAG, "Connect Failed!");
                    closeConnect();
                    if (handler != null) {
                        Message msg = handler.obtainMessage(204, 0, 0, 0);
                        handler.sendMessage(msg);
                    }
                    postResponse(204, 0, 0, "");
                    connecting = false;
                    return;
                }
                synchronized (this) {
                    sendThread.channel = info.channel;
                }

                // The handshake goes through app.mTradeqqNet, the app's TradeQqNet instance.
                if (app != null && app.mTradeqqNet != null) {
                    app.mTradeqqNet.startTradeConnect("20090514.01");
                }
                connecting = false;
            } catch (Exception ex) {
                L.e(ex.getMessage());
                // Reported and closed as a failed connect is.
                closeConnect();
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(204, 0, 0, 0));
                }
                postResponse(204, 0, 0, "");
                connecting = false;
            }
            L.i(TAG, "初始SocketChannel成功");
        }
    }


    /** Parses one frame the connection read (netty mode) and delivers its reply; below 0 the frame ends the connection. */
    public int receive(byte[] data, int length) {
        responseReady = false;
        int bytes = parseFrame(data, length);
        // Replies go to the Netty client's handler when it has one, and otherwise to this
        // object's.
        Handler target = nettyClient != null && nettyClient.getHandler() != null ? nettyClient.getHandler() : handler;
        // A frame that returns 0 delivers nothing; a negative result still delivers a completed
        // error reply before the caller ends the connection.
        if (bytes != 0 && responseReady) {
            if (target != null) {
                target.sendMessage(target.obtainMessage(msgId, childType, mainType, response));
            }
            postResponse(msgId, childType, mainType, response);
        }
        return bytes;
    }

    // 通过EventBus分发应答
    private void postResponse(int msgId, int requestChildId, int mainType, Object response) {
        // The Message mirrors the Handler copy (arg1 sub type, arg2 main type) but is only carried
        // inside the event, whose first argument is 1.
        Message msg = new Message();
        msg.what = msgId;
        msg.arg1 = requestChildId;
        msg.arg2 = mainType;
        msg.obj = response;
        ResponseEvent event = new ResponseEvent(1, msgId, mainType, requestChildId, response, msg);
        EventBus.getDefault().post(event);
    }
}
