/*
 * Static helpers that wrap request beans or strings into a key-value packet and send it on an
 * IOptTradeNetty under a main/sub id pair, either fixed in the method or given by the caller. Most
 * build an MDBFNew, usually through MakeMdbfNewPackage, and call sendRequest. sendEmptyRequest,
 * sendBaseBeanLegacyRequest and sendLoginRequest248 build an MDBF instead and call
 * sendRequestMdbf. No state is kept: every method takes the connection to send on as a parameter.
 */
package com.sellalia.common.net;

import com.sellalia.common.bean.AdvanceTransferinforBean;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QulimitPositonBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.UpdateAccountInfo;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.utils.StockUtils;

public class TradeNetProcess {
    /**
     * Same empty body as sendEmptyRequest, but built as an MDBFNew and sent through sendRequest
     * rather than the MDBF and sendRequestMdbf path.
     */
    public static void sendNewEmptyRequest(IOptTradeNetty optTradeNetty, int mainId, int subId) {
        optTradeNetty.sendRequest(mainId, subId, MakeMdbfNewPackage.makeEmpty());
    }

    public static void sendEmptyRequest(IOptTradeNetty optTradeNetty, int mainId, int subId) {
        optTradeNetty.sendRequestMdbf(mainId, subId, MakeMdbfPackage.makeEmpty());
    }

    /**
     * Shares makeBaseBean with sendSdxInfoRequest32; only the sub id differs (48 here, 32 there).
     */
    public static void sendSdxInfoRequest48(IOptTradeNetty optTradeNetty, SdxInfo baseBean) {
        optTradeNetty.sendRequest(1, 48, MakeMdbfNewPackage.makeBaseBean(baseBean));
    }

    public static void sendSdxInfoRequest6(IOptTradeNetty optTradeNetty, SdxInfo baseBean) {
        // Uses makeSdxInfoRequest, like sub id 34, whereas sub ids 48 and 32 send the same SdxInfo
        // through makeBaseBean.
        optTradeNetty.sendRequest(1, 6, MakeMdbfNewPackage.makeSdxInfoRequest(baseBean));
    }

    public static void sendTradeBeanRequest(IOptTradeNetty optTradeNetty, TradeBaseBean baseBean, int mainId, int subId) {
        optTradeNetty.sendRequest(mainId, subId, MakeMdbfNewPackage.makeTradeBean(baseBean));
    }

    public static void sendTradeBeanAltRequest(IOptTradeNetty optTradeNetty, TradeBaseBean baseBean, int mainId, int subId) {
        optTradeNetty.sendRequest(mainId, subId, MakeMdbfNewPackage.makeTradeBean(baseBean));
    }


    public static void sendAccountQueryRequest(IOptTradeNetty optTradeNetty, String result, String city, String jres) {
        // Builds the packet by hand rather than through MakeMdbfNewPackage: city goes under key
        // 148, jres under key 2 and result under key 614, always as main id 1, sub id 60. The
        // parameter order differs from the insertion order, so callers must pass result first.
        MDBFNew keyValuePacket = new MDBFNew();
        keyValuePacket.add(148, city);
        keyValuePacket.add(2, jres);
        keyValuePacket.add(614, result);
        optTradeNetty.sendRequest(1, 60, keyValuePacket);
    }

    public static void sendPositionRequest(IOptTradeNetty optTradeNetty, StockPosition tradeStockPositionBean, int mainId, int subId) {
        optTradeNetty.sendRequest(mainId, subId, MakeMdbfNewPackage.makePosition(tradeStockPositionBean));
    }

    public static void sendTradeBeanQuery(IOptTradeNetty optTradeNetty, TradeBaseBean baseBean) {
        // Fixed-route form of sendTradeBeanRequest: the same makeTradeBean body, always sent as
        // main id 1, sub id 53.
        optTradeNetty.sendRequest(1, 53, MakeMdbfNewPackage.makeTradeBean(baseBean));
    }

    public static void sendLimitPositionRequest(IOptTradeNetty optTradeNetty, QulimitPositonBean baseBean, int mainId, int subId) {
        optTradeNetty.sendRequest(mainId, subId, MakeMdbfNewPackage.makeBaseBean(baseBean));
    }

    public static void sendSdxInfoRequest34(IOptTradeNetty optTradeNetty, SdxInfo optionBaseBean) {
        optTradeNetty.sendRequest(1, 34, MakeMdbfNewPackage.makeSdxInfoRequest(optionBaseBean));
    }

    public static void sendAdvanceTransferRequest(IOptTradeNetty optTradeNetty, AdvanceTransferinforBean baseBean) {
        optTradeNetty.sendRequest(20, 49, MakeMdbfNewPackage.makeAdvanceTransfer(baseBean));
    }

    public static void sendOrderRequest3(IOptTradeNetty optTradeNetty, OrderBean orderBean) {
        // Rewrites orderBean.market in place before the packet is built. If StockUtils.isbjsGp
        // accepts the market, it is replaced by StockUtils.getBjsTradeMarket(); otherwise it is
        // kept. The caller's bean keeps the rewritten value after the call.
        int market = StockUtils.isbjsGp(orderBean.market) ? StockUtils.getBjsTradeMarket() : orderBean.market;
        orderBean.market = market;
        optTradeNetty.sendRequest(16, 3, MakeMdbfNewPackage.makeOrder3(orderBean));
    }

    public static void sendOrderRequest134(IOptTradeNetty optTradeNetty, OrderBean orderBean) {
        // Same in-place market rewrite and the same makeOrder3 body as sendOrderRequest3; only the
        // sub id differs (134 instead of 3).
        int market = StockUtils.isbjsGp(orderBean.market) ? StockUtils.getBjsTradeMarket() : orderBean.market;
        orderBean.market = market;
        optTradeNetty.sendRequest(16, 134, MakeMdbfNewPackage.makeOrder3(orderBean));
    }

    public static void sendBaseBeanRequest(IOptTradeNetty optTradeNetty, BaseBean baseBean) {
        // The route comes from the bean itself, with mianType as the main id and childType as the
        // sub id, so both must be set before this call.
        MDBFNew packet = MakeMdbfNewPackage.makeBaseBean(baseBean);
        optTradeNetty.sendRequest(baseBean.mianType, baseBean.childType, packet);
    }

    public static void sendTradeBeanRequest24(IOptTradeNetty optTradeNetty, TradeBaseBean baseBean) {
        optTradeNetty.sendRequest(16, 24, MakeMdbfNewPackage.makeTradeBean(baseBean));
    }

    public static void sendStringRequest153(IOptTradeNetty optTradeNetty, String userToken, String index, String number) {
        // The body comes from makeStringRequest152, with userToken, index and number in the
        // positions that builder gives to account, password and type. It is then sent as sub id
        // 153.
        optTradeNetty.sendRequest(108, 153, MakeMdbfNewPackage.makeStringRequest152(userToken, index, number));
    }

    public static void sendStockRequest2(IOptTradeNetty optTradeNetty, StockBaseBean stockBaseBean, String type) {
        // Main id 5 carries both stock requests: sub id 2 adds the type string through makeStock2,
        // and sub id 1 sends the bean alone through makeStock1.
        optTradeNetty.sendRequest(5, 2, MakeMdbfNewPackage.makeStock2(stockBaseBean, type));
    }

    public static void sendStockRequest1(IOptTradeNetty optTradeNetty, StockBaseBean stockBaseBean) {
        optTradeNetty.sendRequest(5, 1, MakeMdbfNewPackage.makeStock1(stockBaseBean));
    }

    public static void sendMarkRequest(IOptTradeNetty tradeNetty, MarkBean sdxBaseBean) {
        tradeNetty.sendRequest(1, 5, MakeMdbfNewPackage.makeBaseBean(sdxBaseBean));
    }

    public static void sendSdxInfoRequest32(IOptTradeNetty optTradeNetty, SdxInfo optionBaseBean) {
        optTradeNetty.sendRequest(1, 32, MakeMdbfNewPackage.makeBaseBean(optionBaseBean));
    }

    public static void sendUpdateAccountRequest(IOptTradeNetty optTradeNetty, UpdateAccountInfo baseBean) {
        optTradeNetty.sendRequest(1, 33, MakeMdbfNewPackage.makeUpdateAccount(baseBean));
    }

    public static void sendBaseBeanLegacyRequest(IOptTradeNetty optTradeNetty, BaseBean baseBean) {
        // Legacy counterpart of sendBaseBeanRequest. It uses the same routing from mianType and
        // childType, but the body is an MDBF from makeTradeBasePackage and is sent through
        // sendRequestMdbf.
        MDBF packet = MakeMdbfPackage.makeTradeBasePackage(baseBean);
        optTradeNetty.sendRequestMdbf(baseBean.mianType, baseBean.childType, packet);
    }

    public static void sendLoginRequest248(IOptTradeNetty optTradeNetty, String account, String password) {
        // Builds an MDBF by hand with account under key 20, password under key 21 and the fixed
        // integer 10 under key 22, then sends it as main id 146, sub id 248 on the MDBF path.
        MDBF packet = new MDBF();
        packet.add(20, account);
        packet.add(21, password);
        packet.add(22, 10);
        optTradeNetty.sendRequestMdbf(146, 248, packet);
    }

    public static void sendStringRequest152(IOptTradeNetty optTradeNetty, String account, String password, String type) {
        optTradeNetty.sendRequest(108, 152, MakeMdbfNewPackage.makeStringRequest152(account, password, type));
    }
}
