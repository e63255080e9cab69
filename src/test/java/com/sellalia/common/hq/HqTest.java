package com.sellalia.common.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq32Presenter;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.manager.StockDictManager;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.sellalia.utils.NumConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Quotes, bars, trends and the dictionary from the stub market-data server. */
@RunWith(RobolectricTestRunner.class)
public class HqTest {
    private final QlMobileApp app = QlMobileApp.getInstance();
    private final List<Message> messages = new ArrayList<>();
    private HqServer server;

    @Before
    public void setUp() throws Exception {
        server = new HqServer(0, HqMarket.SEED).start();
        app.spUtils.putArray(Collections.singletonList("127.0.0.1:" + server.getPort()), "addr_hq");
        app.mHqNet = new OptHqNettyNet(new OptHqMDBFRespListener(2));
        app.mHqNet.connect(app.spUtils.getArray("addr_hq"));
        await(() -> app.mHqNet.isConnected() ? true : null);
        app.mHqNet.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        app.mHqNet.disconnect();
        server.close();
    }

    /** Runs the main looper until value gives something, for at most 5 s. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing came");
    }

    private Message reply(int subType) throws InterruptedException {
        return await(() -> {
            for (Message msg : messages) {
                if (msg.arg1 == subType && msg.arg2 == 145) {
                    return msg;
                }
            }
            return null;
        });
    }

    @Test
    public void quoteOfAStockAndOfAnOptionContract() throws Exception {
        AtomicReference<StockInfo> shown = new AtomicReference<>();
        Hq10Presenter presenter = new Hq10Presenter((info, pagerId, isSEQ) -> shown.set(info), null);
        presenter.init();
        presenter.requestHq(1, "600519", 112);
        StockInfo stock = await(shown::get);
        assertEquals("贵州茅台", stock.zqmc);
        assertEquals(112, stock.pageId);
        assertEquals(stock.now - 1, stock.buyprice[0]);
        assertEquals(stock.yesterday + stock.yesterday / 10, stock.upprice);

        StockInfo contract = new StockInfo();
        contract.market = 18;
        contract.zqdm = "10006005";
        HqNetProcess.requestQuotes(app.mHqNet, Collections.singletonList(contract), Arrays.asList(172, 189, 19, 10), 106);
        @SuppressWarnings("unchecked")
        StockInfo option = ((List<StockInfo>) reply(36).obj).get(0);
        assertEquals("50ETF购" + option.dqDate / 100 % 100 + "月2500", option.zqmc);
        assertEquals(25000, option.zxj);
        assertEquals(10000, (int) option.VOLUNIT);
        assertEquals(106, option.pageId);
        assertTrue(option.Delta > 0 && option.Delta < 1);
    }

    @Test
    public void kLinesOfTwoPeriodsAndPagingBackByDate() throws Exception {
        AtomicReference<KLineData> bars = new AtomicReference<>();
        Hq32Presenter presenter = new Hq32Presenter((one, data) -> bars.set(data), null);
        presenter.init();
        KLineBean bean = new KLineBean();
        bean.code = "510050";
        bean.market = 1;
        bean.period = 1;
        bean.num = 240;
        presenter.requestKLine(app.mHqNet, bean, 112);
        KLineData days = await(bars::get);
        assertEquals(240, days.mKLineInfos.size());
        assertEquals(20240614, days.mKLineInfos.get(239).time);
        assertEquals(days.mKLineInfos.get(238).close, days.mKLineInfos.get(239).yesterday);

        bars.set(null);
        bean.period = 4;
        bean.num = 10;
        presenter.requestKLine(app.mHqNet, bean, 112);
        KLineData fiveMinutes = await(bars::get);
        assertEquals(10, fiveMinutes.mKLineInfos.size());
        assertEquals(133000, NumConverter.getTimeFromQLTime(fiveMinutes.mKLineInfos.get(9).time));

        messages.clear();
        bean.period = 1;
        bean.num = 5;
        bean.lastdate = 20240607;
        HqNetProcess.requestKLine(app.mHqNet, bean);
        KLineData page = (KLineData) reply(32).obj;
        assertEquals(HqNetProcess.KLINE_PAGE, page.pagerId);
        assertEquals(20240607, page.mKLineInfos.get(4).time);
        assertEquals(days.mKLineInfos.get(234).close, page.mKLineInfos.get(4).close);
    }

    @Test
    public void trendOfTodayUpToNow() throws Exception {
        TrendBean bean = new TrendBean();
        bean.code = "300750";
        bean.market = 2;
        HqNetProcess.requestTrend(app.mHqNet, bean, 112);
        TrendData trend = (TrendData) reply(33).obj;
        assertEquals(151, trend.mTrendInfos.size());
        assertEquals(570, trend.mTrendInfos.get(0).hqTimeInt);
        assertEquals("13:30", trend.mTrendInfos.get(150).hqTime);
        assertEquals("300750", trend.zqdm);
        long total = 0;
        for (int i = 0; i < 151; i++) {
            total += trend.mTrendInfos.get(i).volume;
        }
        assertEquals(total, trend.mTrendInfos.get(150).totalVolume);
    }

    @Test
    public void dictionaryLoadedFromTheServerAndACodeLookedUp() throws Exception {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        StockDictManager.getInstance().loadServerDict(app.mHqNet, () -> loaded.set(true));
        await(loaded::get);
        assertEquals("宁德时代", StockDictManager.getInstance().getStockDictInfo("300750").zqmc);
        assertEquals(3, StockDictManager.getInstance().getStockDict("399001", 2).zqlb);
    }
}
