/*
 * Checks how OptHqMDBFRespListener turns quote-server frames into ResponseEvents posted on the
 * default EventBus, and how StockDictManager chooses between its stored and shipped dictionaries.
 * The class registers itself on the bus before each test and collects every posted event in
 * arrival order, so the assertions read events by index. Frames are built by hand: an MDBFNew is
 * packed into a body, an MC_FrameHead is written in front of it with CMobileProt.makeFrame, and
 * the bytes go straight to the listener's onFrame with no socket in between.
 */
package com.sellalia.common.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.StockDictRealmItem;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.manager.StockDictManager;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Replies of the quote server turned into the screens' objects, and the dictionary's fallback. */
@RunWith(RobolectricTestRunner.class)
public class HqReplyTest {
    /**
     * Filled by onEvent in posting order. The indexes used in the test assume one event per
     * completed reply.
     */
    private final List<ResponseEvent> events = new ArrayList<>();
    /**
     * The listener and net are never connected here; net is only handed to onFrame as the frame's
     * source.
     */
    private final OptHqMDBFRespListener listener = new OptHqMDBFRespListener(2);
    private final OptHqNettyNet net = new OptHqNettyNet(listener);

    @Subscribe
    public void onEvent(ResponseEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Registration has to happen before any frame is fed, or the listener's events are missed.
        // tearDown unregisters so that a later test instance does not keep receiving.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Hands a frame of [145, subType] to the listener, as part packageNo of packageNum. */
    private void frame(int subType, int pageId, int packageNo, int packageNum, int errorFlag, byte[] body) {
        MC_FrameHead head = new MC_FrameHead();
        head.mainType = HqFields.MAIN;
        head.subType = subType;
        head.pageId = (byte) pageId;
        head.unused = 1;
        head.errorFlag = errorFlag;
        head.packageNo = packageNo;
        head.packageNum = packageNum;
        // bodyLength has to match the bytes copied after the header below.
        head.bodyLength = body.length;
        byte[] frame = new byte[CMobileProt.HEAD_LEN + body.length];
        // The header fills the first HEAD_LEN bytes, and the body is then copied in right after
        // it.
        CMobileProt.makeFrame(head, frame, 0);
        System.arraycopy(body, 0, frame, CMobileProt.HEAD_LEN, body.length);
        listener.onFrame(net, frame, frame.length);
    }

    /**
     * Packs count records of rs starting at first into a 4000-byte scratch buffer, then trims the
     * result to the n bytes that pack reports. pack returns -1 when the buffer is too small (see
     * MdbfTest), and a -1 would make the allocation below throw.
     */
    private static byte[] body(MDBFNew rs, int first, int count) {
        byte[] buf = new byte[4000];
        int n = rs.pack(first, count, buf, 0, buf.length);
        byte[] body = new byte[n];
        System.arraycopy(buf, 0, body, 0, n);
        return body;
    }

    @Test
    public void repliesBecomeTheScreensObjects() {
        MDBFNew bars = new MDBFNew();
        // Three bars with closes 2500, 2501 and 2502, volumes 0, 1000 and 2000, and times one
        // apart.
        for (int i = 0; i < 3; i++) {
            KLineInfo bar = new KLineInfo();
            bar.time = 20240612 + i;
            bar.close = 2500 + i;
            bar.volume = 1000L * i;
            HqFields.KLINE_INFO.put(bars, i, bar);
        }
        // Part 0 of 2 carries bars 0 and 1. The reply is not complete yet, so no event is
        // expected.
        frame(HqFields.KLINE, HqNetProcess.KLINE_PAGE, 0, 2, 0, body(bars, 0, 2));
        assertTrue(events.isEmpty());
        // Part 1 carries bar 2. Only now is one event posted, and its KLineData holds all three
        // bars, so index 2 has close 2502 and index 1 has the base time plus one.
        frame(HqFields.KLINE, HqNetProcess.KLINE_PAGE, 1, 2, 0, body(bars, 2, 1));
        KLineData data = (KLineData) events.get(0).getData();
        // The what codes seen in this test are 100 for the kline reply, 101 for the quote and 102
        // for the error text.
        assertEquals(100, events.get(0).getWhat());
        assertEquals(HqNetProcess.KLINE_PAGE, data.pagerId);
        assertEquals(3, data.mKLineInfos.size());
        assertEquals(2502, data.mKLineInfos.get(2).close);
        assertEquals(20240613, data.mKLineInfos.get(1).time);

        MDBFNew quote = new MDBFNew();
        StockInfo info = new StockInfo();
        info.zqdm = "600519";
        info.buyprice = new int[]{5, 4, 3, 2, 1};
        info.szzqStatus = 'Y';
        HqFields.STOCK.put(quote, 0, info);
        // The PUSH field marks the record, and the frame's pageId of -100 shows up on the
        // StockInfo that is posted.
        quote.add(HqFields.PUSH, 1);
        frame(HqFields.QUOTE, -100, 0, 1, 0, body(quote, 0, 1));
        StockInfo pushed = (StockInfo) events.get(1).getData();
        assertEquals(101, events.get(1).getWhat());
        assertEquals(-100, pushed.pageId);
        assertEquals(3, pushed.buyprice[2]);
        assertEquals('Y', pushed.szzqStatus);

        // A code-table reply with zero records still posts a StockListData, with an empty list.
        frame(HqFields.CODE_TABLE, 0, 0, 1, 0, body(new MDBFNew(), 0, 0));
        assertEquals(0, ((StockListData) events.get(2).getData()).mStockInfos.size());

        // errorFlag 1 with a NUL-terminated UTF-8 body: the event's data is the text before the
        // NUL, with what 102.
        frame(HqFields.HYBJ, 0, 0, 1, 1, "排序方式无效\0".getBytes(StandardCharsets.UTF_8));
        assertEquals(102, events.get(3).getWhat());
        assertEquals("排序方式无效", events.get(3).getData());
    }

    @Test
    public void theLocalDictionaryIsTheKeptOneElseTheShippedCopy() {
        StockDictManager dict = StockDictManager.getInstance();
        // With nothing stored in Realm yet, the lookups below are answered from the copy the app
        // ships with.
        dict.loadLocalDict();
        assertEquals("中芯国际", dict.getStockDictInfo("688981").zqmc);
        assertEquals(1, dict.getStockDict("300750", 2).zqlb);

        StockDictRealmItem marked = new StockDictRealmItem();
        // The key is the market and the code joined by an underscore, here 2 and 300750. It
        // matches the row for that stock, so copyToRealmOrUpdate replaces it, and the reload then
        // reads the new name.
        marked.realmSet$primaryKey("2_300750");
        marked.realmSet$market(2);
        marked.realmSet$zqdm("300750");
        marked.realmSet$zqmc("宁德时代-W");
        Realm.getDefaultInstance().copyToRealmOrUpdate(marked);
        dict.loadLocalDict();
        assertEquals("宁德时代-W", dict.getStockDictInfo("300750").zqmc);
    }
}
