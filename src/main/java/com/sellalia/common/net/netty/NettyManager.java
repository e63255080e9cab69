/*
 * Process-wide singleton that owns seven socket connections, each addressed by an integer id that
 * is also given to its response listener: 1 attestation quotes, 2, 6 and 7 quotes, 3 messages, 4
 * option trading and 5 stock trading. Getters rebuild a missing or disconnected connection. Each
 * rebuild disconnects the old one, creates a new listener and net, and connects it. Quote and
 * trade connections prefer a saved user selection over a stored address list and arm a timer that
 * later clears the listener's netty. Connect-failure callbacks drive failover: quote nets drop the
 * failed address and reconnect, while trade nets mark it -1 in an app address map and rebuild.
 */
package com.sellalia.common.net.netty;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;
import com.sellalia.common.net.netty.jy.gp.OptTradeGpNettyNet;
import com.sellalia.common.net.netty.jy.qq.OptTradeQqNettyNet;
import com.sellalia.common.receiver.NetChangeEvent;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

public final class NettyManager {
    public static int tradeRetryLimit = 20;
    public static int hqRetryLimit = 20;
    public int connectState = 0;
    public int retryCount = 0;
    /**
     * Assigned only by getInstance in this class; because the field is public, it can be read
     * directly but is null until the first getInstance call.
     */
    public static NettyManager instance;
    private final QlMobileApp app;
    private OptHqNettyNet attestationHqNet;
    private OptHqNettyNet hqNet;
    private OptHqNettyNet hqNet1;
    private OptHqNettyNet hqNet2;
    private OptHqNettyNet messageNet;
    private BaseOptTradeNettyNet gpTradeNet;
    private BaseOptTradeNettyNet qqTradeNet;

    private NettyManager() {
        new ArrayList<>();
        app = QlMobileApp.getInstance();
    }

    /**
     * Creates the singleton lazily. The method is synchronized on the class, so two concurrent
     * first callers cannot both see null and build two managers.
     */
    public static synchronized NettyManager getInstance() {
        if (instance == null) instance = new NettyManager();
        return instance;
    }

    /**
     * 获取鉴权行情连接
     */
    public OptHqNettyNet getAttestationHqNet() {
        // Not synchronized, unlike getHqNet. The old attestation connection is disconnected before
        // the address list is checked, so with no addr_attestation entries the method returns
        // hqNet, possibly null, and leaves the attestation connection down.
        if (attestationHqNet == null || !attestationHqNet.isConnected()) {
            disconnect(1);

            List<String> array = QlMobileApp.getInstance().spUtils.getArray("addr_attestation");
            if (array != null && !array.isEmpty()) {
                OptHqMDBFRespListener hqResp = new OptHqMDBFRespListener(1);
                attestationHqNet = new OptHqNettyNet(hqResp);
                // The lambda reads attestationHqNet and rzConnectedAddress when the callback fires
                // rather than now, so after a later rebuild the retries target the newer
                // connection.
                hqResp.setConnectCallback(isLong -> retryHqConnect(isLong, app.mConnectAddress.rzConnectedAddress, array, attestationHqNet));
                attestationHqNet.connect(array);

                // Armed whatever the outcome; after the 30 * 1000 delay the listener's netty is
                // cleared even if the connection succeeded.
                scheduleHqTimeout(hqResp);
            } else {
                return hqNet;
            }
        }

        return attestationHqNet;
    }

    /**
     * 获取行情连接
     */
    @SuppressLint("CheckResult")
    public synchronized OptHqNettyNet getHqNet() {

        // Without network, the current hqNet is returned untouched, even if it is null or
        // disconnected, and no reconnect is attempted.
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext()))
            return hqNet;

        if (hqNet == null || !hqNet.isConnected()) {
            List<String> array = QlMobileApp.getInstance().spUtils.getArray("addr_hq");
            // A saved selection other than the automatic-selection text takes priority over the
            // stored addr_hq list.
            List<String> addrList = loadSelectedHqAddress();

            if ((array != null && !array.isEmpty()) || !addrList.isEmpty()) {

                L.i("网络连接>>>开始创建行情连接0");
                // Unlike the attestation getter, this one disconnects the old connection only once
                // there is at least one address to connect to.
                disconnect(2);
                OptHqMDBFRespListener hqResp = new OptHqMDBFRespListener(2);
                hqNet = new OptHqNettyNet(hqResp);
                app.mHqNet = hqNet;

                // A selected address gets no failover, and a failure only shows a toast. The
                // stored list instead goes through retryHqConnect, which removes each failed
                // address and reconnects hqNet to the rest.
                if (!addrList.isEmpty()) {
                    hqResp.setConnectCallback(isLong -> ToastUtils.showRxToast("行情连接失败"));
                    hqNet.connect(addrList);
                } else {
                    hqResp.setConnectCallback(isLong -> retryHqConnect(isLong, app.mConnectAddress.hqConnectedAddress, array, hqNet));
                    hqNet.connect(array);
                }

                scheduleHqTimeout(hqResp);
            } else {
                return hqNet;
            }
        }

        return hqNet;
    }

    /**
     * 获取行情连接
     */
    @SuppressLint("CheckResult")
    public synchronized OptHqNettyNet getHqNet1() {

        // Same flow as getHqNet for id 6, stored in hqNet1 and app.mHqNet1. A failed selected
        // address is only logged, and list failover uses hqConnectedAddress1.
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext()))
            return hqNet1;

        if (hqNet1 == null || !hqNet1.isConnected()) {
            List<String> array = QlMobileApp.getInstance().spUtils.getArray("addr_hq");
            List<String> addrList = loadSelectedHqAddress();

            if ((array != null && !array.isEmpty()) || !addrList.isEmpty()) {

                L.i("网络连接>>>开始创建行情连接1");
                disconnect(6);
                OptHqMDBFRespListener hqResp = new OptHqMDBFRespListener(6);
                hqNet1 = new OptHqNettyNet(hqResp);
                app.mHqNet1 = hqNet1;

                if (!addrList.isEmpty()) {
                    hqResp.setConnectCallback(isLong -> {
                        L.i("行情连接1连接失败");
                    });
                    hqNet1.connect(addrList);
                } else {
                    hqResp.setConnectCallback(isLong -> retryHqConnect(isLong, app.mConnectAddress.hqConnectedAddress1, array, hqNet1));
                    hqNet1.connect(array);
                }

                scheduleHqTimeout(hqResp);

            } else {
                return hqNet1;
            }
        }

        return hqNet1;
    }

    /**
     * 获取行情连接
     */
    @SuppressLint("CheckResult")
    public synchronized OptHqNettyNet getHqNet2() {

        // Same flow as getHqNet for id 7, stored in hqNet2 and app.mHqNet2. A failed selected
        // address is only logged, and list failover uses hqConnectedAddress2.
        if (!NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext()))
            return hqNet2;

        if (hqNet2 == null || !hqNet2.isConnected()) {
            List<String> array = QlMobileApp.getInstance().spUtils.getArray("addr_hq");
            List<String> addrList = loadSelectedHqAddress();

            if ((array != null && !array.isEmpty()) || !addrList.isEmpty()) {

                L.i("网络连接>>>开始创建行情连接2");
                disconnect(7);
                OptHqMDBFRespListener hqResp = new OptHqMDBFRespListener(7);
                hqNet2 = new OptHqNettyNet(hqResp);
                app.mHqNet2 = hqNet2;

                if (!addrList.isEmpty()) {
                    hqResp.setConnectCallback(isLong -> {
                        L.i("行情连接2连接失败");
                    });
                    hqNet2.connect(addrList);
                } else {
                    hqResp.setConnectCallback(isLong -> retryHqConnect(isLong, app.mConnectAddress.hqConnectedAddress2, array, hqNet2));
                    hqNet2.connect(array);
                }

                scheduleHqTimeout(hqResp);

            } else {
                return hqNet2;
            }
        }

        return hqNet2;
    }

    /**
     * 获取资讯连接
     */
    public OptHqNettyNet getMessageNet() {
        // Has no network check, no address check, no failure callback and no timer. Any missing or
        // disconnected message connection is replaced and connected to addr_message.
        if (messageNet == null || !messageNet.isConnected()) {
            disconnect(3);

            OptHqMDBFRespListener messageResp = new OptHqMDBFRespListener(3);
            messageNet = new OptHqNettyNet(messageResp);
            app.mMessageNet = messageNet;
            messageNet.connect(app.spUtils.getArray("addr_message"));
        }
        return messageNet;
    }

    /**
     * 获取期权交易连接
     */
    @SuppressLint("CheckResult")
    public BaseOptTradeNettyNet connectTradeQq(List<String> addresses) {
        // Without network, the failure toast and NetChangeEvent(false) are posted, and the
        // existing qqTradeNet, possibly null, is returned.
        if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            // The argument's contents are never used; a non-null value only triggers seeding of
            // qqAddressMap, and only while that map is empty. Failover re-entry passes null, so
            // the -1 marks already in the map are kept.
            if (addresses != null) {
                loadQqAddresses();
            }
            List<String> selectedList = loadSelectedQqAddress();

            Handler handler = null;
            // The listener is detached from the old connection, and its Handler is kept so it can
            // be moved onto the TradeQqNet wrapper after disconnect(4), which also clears
            // app.isqqReconnect.
            if (qqTradeNet != null) {
                qqTradeNet.getResponseListener().setNetty(null);
                handler = qqTradeNet.getHandler();
            }

            disconnect(4);
            OptTradeMDBFRespListener tradeResp = new OptTradeMDBFRespListener(4);
            this.qqTradeNet = new OptTradeQqNettyNet(tradeResp);
            // app.mTradeqqNet is dereferenced without a check, so it must exist before the first
            // call.
            TradeQqNet tradeQqNet = app.mTradeqqNet;
            tradeQqNet.nettyClient = qqTradeNet;
            if (handler != null) {
                tradeQqNet.setHandler(handler);
            }

            // A selected address is tried alone, and any failure is final. Otherwise the
            // candidates are the qqAddressMap keys whose state is 0.
            if (!selectedList.isEmpty()) {
                tradeResp.setConnectCallback(aBoolean -> notifyQqConnectFailed());
                qqTradeNet.connect(selectedList, true);
            } else {
                List<String> list = collectQqAddresses();
                if (list.isEmpty()) {
                    notifyQqConnectFailed();
                    return qqTradeNet;
                }
                // When isLong is false, the leading "0" is skipped and only the connected address
                // flows on; when it is true, "1" is emitted first and passes through the filter as
                // well. Each value that is non-empty and a candidate marks that address -1 and
                // re-enters connectTradeQq(null) on the io scheduler. Any other value posts the
                // failure notice. Example: candidates [a, b], callback(false), connected a: a is
                // marked -1 and the rebuild tries [b].
                tradeResp.setConnectCallback(isLong ->
                        Observable.just(isLong ? "1" : "0", app.mConnectAddress.qqConnectedAddress)
                                .skipWhile((Predicate<String>) "0"::equals)
                                .filter(connectedAddress -> {
                                    boolean contains = !TextUtils.isEmpty(connectedAddress) && list.contains(connectedAddress);
                                    if (!contains) {
                                        notifyQqConnectFailed();
                                    }
                                    return contains;
                                })
                                .observeOn(Schedulers.io())
                                .subscribe(connectedAddress -> {
                                    updateQqAddressState(connectedAddress, -1);
                                    connectTradeQq(null);
                                })
                );
                qqTradeNet.connect(list, true);
            }

            // Not reached when the candidate list is empty, because that branch returns early
            // without arming the timer.
            scheduleTradeTimeout(tradeResp);
        } else {
            notifyQqConnectFailed();
        }
        return qqTradeNet;
    }

    /**
     * 获取股票交易连接
     */
    @SuppressLint("CheckResult")
    public BaseOptTradeNettyNet connectTradeGp(List<String> addresses) {
        // Mirrors connectTradeQq for id 5, using gpAddressMap, addr_trade_gp,
        // select_addr_trade_gp, the netty field of app.mTradegpNet, app.isgpReconnect and the
        // stock-trade failure notice.
        if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            if (addresses != null) {
               loadGpAddresses();
            }
            List<String> selectedList = loadSelectedTradeGpAddress();

            Handler handler = null;
            if (gpTradeNet != null) {
                gpTradeNet.getResponseListener().setNetty(null);
                handler = gpTradeNet.getHandler();
            }

            disconnect(5);
            OptTradeMDBFRespListener tradeResp = new OptTradeMDBFRespListener(5);
            gpTradeNet = new OptTradeGpNettyNet(tradeResp);
            TradeGpNet tradegpNet = app.mTradegpNet;
            tradegpNet.netty = gpTradeNet;
            if (handler != null) {
                tradegpNet.setHandler(handler);
            }

            if (!selectedList.isEmpty()) {
                tradeResp.setConnectCallback(aBoolean -> notifyGpConnectFailed());
                gpTradeNet.connect(selectedList, true);
            } else {
                List<String> list = collectGpAddresses();
                if (list.isEmpty()) {
                    notifyGpConnectFailed();
                    return gpTradeNet;
                }
                tradeResp.setConnectCallback(isLong ->
                        Observable.just(isLong ? "1" : "0", app.mConnectAddress.gpConnectedAddress)
                                .skipWhile((Predicate<String>) "0"::equals)
                                .filter(connectedAddress -> {
                                    boolean contains = !TextUtils.isEmpty(connectedAddress) && list.contains(connectedAddress);
                                    if (!contains) {
                                        notifyGpConnectFailed();
                                    }
                                    return contains;
                                })
                                .observeOn(Schedulers.io())
                                .subscribe(connectedAddress -> {
                                    updateGpAddressState(connectedAddress, -1);
                                    connectTradeGp(null);
                                })
                );
                gpTradeNet.connect(list, true);
            }

            scheduleTradeTimeout(tradeResp);
        } else {
            notifyGpConnectFailed();
        }
        return gpTradeNet;
    }

    /**
     * Collects the gpAddressMap keys whose state is 0. Flowable.fromIterable runs synchronously on
     * the calling thread here, so the list is complete before it is returned. Example: {a:0, b:-1}
     * gives [a]; {a:-1, b:-1} resets both to 0 and gives [a, b]; an empty map gives an empty list,
     * which the caller treats as failure.
     */
    @SuppressLint("CheckResult")
    private List<String> collectGpAddresses() {
        List<String> list = new ArrayList<>();
        Flowable.fromIterable(QlMobileApp.getInstance().gpAddressMap.entrySet())
                .subscribe(entry -> {
                    if (entry.getValue() == 0) {
                        list.add(entry.getKey());
                    }
                });

        // all addresses marked as failed: reset them and try every one again
        Flowable.just(list.isEmpty())
                .filter((Predicate<Boolean>) bool -> bool)
                .subscribe(bool -> {
                    Flowable.fromIterable(QlMobileApp.getInstance()
                            .gpAddressMap.keySet())
                            .subscribe(key -> {
                                QlMobileApp.getInstance()
                                        .gpAddressMap.put(key, 0);
                                list.add(key);
                            });
                });
        return list;
    }

    private List<String> loadSelectedTradeGpAddress() {
        List<String> selectedList = new ArrayList<>();
        String hqAddress = QlMobileApp.getInstance().spUtils.getString("select_addr_trade_gp");
        // The saved value is ignored when it is empty or equals the automatic-selection text, so
        // the result holds at most one address.
        if (!TextUtils.isEmpty(hqAddress) && !TextUtils.equals(hqAddress, "自动连接最快站点")) {
            selectedList.add(hqAddress);
        }
        return selectedList;
    }

    private void notifyGpConnectFailed() {
        // Shows the stock-trade failure toast and posts NetChangeEvent(false) on the default
        // EventBus so that subscribers learn the link is down.
        ToastUtils.showRxToast("股票交易连接失败");
        EventBus.getDefault().post(new NetChangeEvent(false));
    }

    /**
     * Seeds gpAddressMap from addr_trade_gp with every state at 0, but only while the map is
     * empty. Once filled, later changes to the stored list are not merged in.
     */
    @SuppressLint("CheckResult")
    private void loadGpAddresses() {
        Flowable.just(QlMobileApp.getInstance().gpAddressMap.isEmpty())
                .filter((Predicate<Boolean>) bool -> bool)
                .flatMap((Function<Boolean, Publisher<String>>) obj ->
                        Flowable.fromIterable(QlMobileApp.getInstance().spUtils.getArray("addr_trade_gp")))
                .subscribe(s -> {
                    QlMobileApp.getInstance().gpAddressMap.put(s, 0);
                });
    }

    /**
     * Same state-0 selection and all-failed reset as collectGpAddresses, applied to qqAddressMap.
     */
    @SuppressLint("CheckResult")
    private List<String> collectQqAddresses() {
        List<String> list = new ArrayList<>();
        Flowable.fromIterable(QlMobileApp.getInstance().qqAddressMap.entrySet())
                .subscribe(entry -> {
                    if (entry.getValue() == 0) {
                        list.add(entry.getKey());
                    }
                });

        // all addresses marked as failed: reset them and try every one again
        Flowable.just(list.isEmpty())
                .filter((Predicate<Boolean>) bool -> bool)
                .subscribe(bool -> {
                    Flowable.fromIterable(QlMobileApp.getInstance()
                            .qqAddressMap.keySet())
                            .subscribe(key -> {
                                QlMobileApp.getInstance()
                                        .qqAddressMap.put(key, 0);
                                list.add(key);
                            });
                });
        return list;
    }

    private List<String> loadSelectedQqAddress() {
        List<String> selectedList = new ArrayList<>();
        String hqAddress = QlMobileApp.getInstance().spUtils.getString("select_addr_trade_qq");
        // The saved option-trade selection is ignored when it is empty or equals the
        // automatic-selection text.
        if (!TextUtils.isEmpty(hqAddress) && !TextUtils.equals(hqAddress, "自动连接最快站点")) {
            selectedList.add(hqAddress);
        }
        return selectedList;
    }

    private void notifyQqConnectFailed() {
        ToastUtils.showRxToast("期权交易连接失败");
        EventBus.getDefault().post(new NetChangeEvent(false));
    }

    /**
     * Seeds qqAddressMap from addr_trade_qq with state 0, only while that map is empty.
     */
    @SuppressLint("CheckResult")
    private void loadQqAddresses() {
        Flowable.just(QlMobileApp.getInstance().qqAddressMap.isEmpty())
                .filter((Predicate<Boolean>) bool -> bool)
                .flatMap((Function<Boolean, Publisher<String>>) o ->
                        Flowable.fromIterable(QlMobileApp.getInstance().spUtils.getArray("addr_trade_qq")))
                .subscribe(s -> {
                    QlMobileApp.getInstance().qqAddressMap.put(s, 0);
                });
    }

    public IOptTradeNetty getTradeNetty(int id) {
        IOptTradeNetty optTradeNetty = null;
        // Only ids 4 and 5 map to trade connections. Any other id returns null, and so does a
        // connection that has not been created yet.
        switch (id) {
            case 4:// 期权交易
                optTradeNetty = qqTradeNet;
                break;
            case 5://股票交易
                optTradeNetty = gpTradeNet;
                break;
        }
        return optTradeNetty;
    }

    public boolean isConnected(int connectType) {
        NettyBaseNet baseNet = null;

        // Reads the current field without creating anything, so unknown ids and connections not
        // yet built both report false.
        switch (connectType) {
            case 4:// 期权交易
                baseNet = qqTradeNet;
                break;
            case 5://股票交易
                baseNet = gpTradeNet;
                break;
            case 2:
                baseNet = hqNet;
                break;
            case 6:
                baseNet = hqNet1;
                break;
            case 7:
                baseNet = hqNet2;
                break;
            case 3:
                baseNet = messageNet;
                break;
            case 1:
                baseNet = attestationHqNet;
                break;
        }

        return baseNet != null && baseNet.isConnected();
    }

    public void disconnect(int connectType) {
        // Unknown ids are ignored. Only the trade cases reset the app's reconnect flags, and no
        // field is nulled, so later getters still see the old objects.
        switch (connectType) {
            case 4:// 期权交易
                if (qqTradeNet != null) {
                    qqTradeNet.disconnect();
                    app.isqqReconnect = false;
                }
                break;
            case 5://股票交易
                if (gpTradeNet != null) {
                    gpTradeNet.disconnect();
                    app.isgpReconnect = false;
                }
                break;
            case 2:
                if (hqNet != null) {
                    hqNet.disconnect();
                }
                break;
            case 6:
                if (hqNet1 != null) {
                    hqNet1.disconnect();
                }
                break;
            case 7:
                if (hqNet2 != null) {
                    hqNet2.disconnect();
                }
                break;
            case 3:
                if (messageNet != null) {
                    messageNet.disconnect();
                }
                break;
            case 1:
                if (attestationHqNet != null) {
                    attestationHqNet.disconnect();
                }
                break;
        }
    }

    public void disconnectHq() {
        // Covers only the quote connections 2, 6 and 7; the attestation (1) and message (3)
        // connections stay up.
        disconnect(2);
        disconnect(6);
        disconnect(7);
    }

    public IOptHqNetty getHqNetty(int id) {
        IOptHqNetty optHqNetty = null;
        // Trade ids 4 and 5 are not quote connections and return null here, as do unknown ids.
        switch (id) {
            case 2:// 行情
                optHqNetty = hqNet;
                break;
            case 6:
                optHqNetty = hqNet1;
                break;
            case 7:
                optHqNetty = hqNet2;
                break;
            case 1:// 鉴权行情
                optHqNetty = attestationHqNet;
                break;
            case 3:// 数据资讯
                optHqNetty = messageNet;
                break;
        }
        return optHqNetty;
    }

    @SuppressLint("CheckResult")
    private void updateGpAddressState(String item, int state) {
        // Matches with key.equals(item), so only the key equal to item is updated.
        Flowable.fromIterable(QlMobileApp.getInstance()
                .gpAddressMap.keySet())
                .subscribe(key -> {
                    // -1 is the only state passed in this class; it keeps the key out of
                    // collectGpAddresses until every address has failed and the map is reset.
                    if (key.equals(item)) {
                        QlMobileApp.getInstance()
                                .gpAddressMap.put(key, state);
                    }
                });
    }

    private void scheduleTradeTimeout(OptTradeMDBFRespListener tradeResp) {
        // Runs once after the 30 * 1000 delay from the connect call, whatever the outcome, and
        // clears the listener's netty reference.
        RxTimer.timer(30 * 1000, () -> tradeResp.setNetty(null));
    }

    private List<String> loadSelectedHqAddress() {
        List<String> selectedList = new ArrayList<>();
        // All three quote getters share this one saved selection, so they all connect to the same
        // chosen address.
        String address = QlMobileApp.getInstance().spUtils.getString("select_addr_hq");
        if (!TextUtils.isEmpty(address) && !TextUtils.equals(address, "自动连接最快站点")) {
            selectedList.add(address);
        }
        return selectedList;
    }

    private void scheduleHqTimeout(OptHqMDBFRespListener hqResp) {
        RxTimer.timer(30 * 1000, () -> hqResp.setNetty(null));
    }

    @SuppressLint("CheckResult")
    private void updateQqAddressState(String item, int state) {
        // Same exact matching as updateGpAddressState, applied to qqAddressMap.
        Flowable.fromIterable(QlMobileApp.getInstance()
                .qqAddressMap.keySet())
                .subscribe(key -> {
                    // -1 keeps the key out of collectQqAddresses until every option-trade address
                    // has failed.
                    if (key.equals(item)) {
                        QlMobileApp.getInstance()
                                .qqAddressMap.put(key, state);
                    }
                });
    }

    /**
     * A null connected address becomes "" so that Observable.just accepts it. The filter throws
     * instead of returning false, so the first value that is empty or not in addresses ends the
     * stream in the logging error handler; with aBoolean true, the leading "1" reaches the filter
     * first. Example: addresses [a, b], aBoolean false, connected a: a is removed and hqNet
     * reconnects to [b]; a later failure on b empties the list and is only logged.
     */
    @SuppressLint("CheckResult")
    private void retryHqConnect(boolean aBoolean, String connectedAddress, List<String> addresses, OptHqNettyNet hqNet) {
        Observable.just(aBoolean ? "1" : "0", connectedAddress == null ? "" : connectedAddress)
                .skipWhile((Predicate<String>) "0"::equals)
                .filter(address -> {
                    if (!TextUtils.isEmpty(address) && addresses.contains(address)) {
                        return true;
                    } else {
                        throw new Exception();
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(address -> {
                    // drop the failed address and try the remaining ones
                    addresses.remove(address);
                    // addresses is the same list the caller's callback captured, so removals carry
                    // over to later failures on that connection until it is rebuilt with a fresh
                    // list.
                    if (!addresses.isEmpty()) {
                        L.i(NettyManager.class.getSimpleName(), "行情连接失败>>>回调>>>重新连接>>>");
                        hqNet.connect(addresses);
                    } else {
                        throw new Exception();
                    }
                }, e -> L.i(NettyManager.class.getSimpleName(), "行情连接失败>>>连接地址为空或错误"));
    }
}
