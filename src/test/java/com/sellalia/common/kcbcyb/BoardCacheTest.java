/*
 * Exercises KcbSqlManager, CybSqlManager and HoldingStockCacheManager against a stub HqServer and
 * the Realm store. Each board test points the app at a fresh server on a free port and connects a
 * new OptHqNettyNet. It then starts the fetches and polls with StartApp.runUntil until the stored
 * rows and the SHA-1 strings saved in spUtils show the result, because the replies arrive
 * asynchronously. The holdings test needs no server: it writes HoldingStockItem rows straight into
 * Realm and reads them back through the manager's callbacks.
 */
package com.sellalia.common.kcbcyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.dict.IRealmHoldCallback;
import com.sellalia.common.holdingstock.HoldingStockCacheManager;
import com.sellalia.common.holdingstock.HoldingStockItem;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.stub.hq.HqMarket;
import com.sellalia.stub.hq.HqServer;
import com.valvaria.StartApp;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The 科创板/创业板 lists and the holdings kept in the local store, through their managers' calls. */
@RunWith(RobolectricTestRunner.class)
public class BoardCacheTest {
    /**
     * Tests replace its mHqNet and read its spUtils, so connect must run before any fetch.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();

    private void connect(HqServer hq) throws InterruptedException {
        // The second argument is the trade port (see FastTradeTest); no trade server is used here,
        // so it is 0.
        StartApp.pointAt(hq.getPort(), 0);
        app.mHqNet = new OptHqNettyNet(new OptHqMDBFRespListener(2));
        app.mHqNet.connect(app.spUtils.getArray("addr_hq"));
        // The result of the wait is not asserted, so a connect that fails only shows up when a
        // later wait runs out.
        StartApp.runUntil(app.mHqNet::isConnected, Duration.ofSeconds(5));
    }

    private static int preRows() {
        return Realm.getDefaultInstance().where(PreRealmItem.class).findAll().size();
    }

    @Test
    public void boardListsFetchedKeptAcrossARestartAndThePreTableSkippedWhileItsSha1Holds() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start()) {
            connect(hq);
            // Both fetches run at once. The wait below holds until 688981 is marked U, 300750 is
            // marked W, two pre rows exist and both SHA-1 keys are saved.
            KcbSqlManager.getInstance().fetchKcbInfo();
            CybSqlManager.getInstance().fetchCybInfo();
            assertTrue(StartApp.runUntil(() -> "U".equals(KcbSqlManager.getInstance().queryKcbItem("688981").uwv)
                    && "W".equals(CybSqlManager.getInstance().queryCybItem("300750").uwv) && preRows() == 2
                    && !app.spUtils.getString("kcb_sha1").isEmpty() && !app.spUtils.getString("cyb_pre_sha1").isEmpty(), Duration.ofSeconds(5)));
            // 40 is the length of a SHA-1 digest written in hex.
            assertEquals(40, app.spUtils.getString("kcb_sha1").length());
            String preSha1 = app.spUtils.getString("cyb_pre_sha1");
            assertEquals(40, preSha1.length());

            // After Realm.init runs again, the rows written earlier are still read back. Asking
            // the kcb table for the cyb code 300750 gives an item whose uwv is null.
            Realm.init(app.getContext());
            assertEquals("中芯国际", KcbSqlManager.getInstance().queryKcbItem("688981").stockName);
            assertEquals(null, KcbSqlManager.getInstance().queryKcbItem("300750").uwv);

            Realm realm = Realm.getDefaultInstance();
            // One pre row is deleted and only the fund SHA-1 is cleared. The refetch therefore
            // rewrites the fund data while cyb_pre_sha1 still matches, and the pre table keeps its
            // single remaining row.
            realm.where(PreRealmItem.class).findAll().get(0).deleteFromRealm();
            app.spUtils.putString("cyb_fund_sha1", "");
            CybSqlManager.getInstance().fetchCybInfo();
            StartApp.runUntil(() -> !app.spUtils.getString("cyb_fund_sha1").isEmpty(), Duration.ofSeconds(5));
            // A wait that never succeeds, used only to let 300 ms pass so that any late pre-table
            // write would land before the count is checked.
            StartApp.runUntil(() -> false, Duration.ofMillis(300));
            assertEquals(1, preRows());

            // A third pre row on the server changes the table's SHA-1. The next fetch then stores
            // the server's three rows and saves a different cyb_pre_sha1.
            hq.market.pre.add(new String[]{"3", "1", "1", "1", "1"});
            CybSqlManager.getInstance().fetchCybInfo();
            assertTrue(StartApp.runUntil(() -> preRows() == 3 && !preSha1.equals(app.spUtils.getString("cyb_pre_sha1")), Duration.ofSeconds(5)));
            // Disconnects before the try block closes the server.
            app.mHqNet.disconnect();
        }
    }

    @Test
    public void aLaterKcbListWithANewListingAheadOfAStockUpdatesThatStocksRow() throws Exception {
        try (HqServer hq = new HqServer(0, HqMarket.SEED).start()) {
            connect(hq);
            KcbSqlManager.getInstance().fetchKcbInfo();
            assertTrue(StartApp.runUntil(() -> "U".equals(KcbSqlManager.getInstance().queryKcbItem("688981").uwv), Duration.ofSeconds(5)));
            app.mHqNet.disconnect();
        }
        // A later market: 688111 is newly listed on the 科创板 (listed ahead of 688981) and 688981 is no longer marked U.
        List<String> lines = new ArrayList<>();
        // Copies the seed, putting the new 688111 instrument line just ahead of the 688981 line
        // and dropping 688981's U mark.
        for (String line : Files.readAllLines(HqMarket.SEED.toPath())) {
            if (line.startsWith("instrument=1,688981,")) {
                lines.add("instrument=1,688111,金山办公,1,2,15000,4,28500,29800,31200,30100,28900,27600,29300,30700");
            }
            if (!line.equals("mark=688981,U")) {
                lines.add(line);
            }
        }
        // A temporary seed file, removed when the JVM exits.
        File seed = Files.write(Files.createTempFile("hq_seed", ".txt"), lines).toFile();
        seed.deleteOnExit();
        try (HqServer hq = new HqServer(0, seed).start()) {
            connect(hq);
            // The SHA-1 from the first run is kept so the wait can detect the new list by its
            // changed digest.
            String sha1 = app.spUtils.getString("kcb_sha1");
            KcbSqlManager.getInstance().fetchKcbInfo();
            assertTrue(StartApp.runUntil(() -> !sha1.equals(app.spUtils.getString("kcb_sha1")), Duration.ofSeconds(5)));
            assertEquals("金山办公", KcbSqlManager.getInstance().queryKcbItem("688111").stockName);
            // Without a mark, 688981's uwv is expected to be the empty string, not null.
            assertEquals("", KcbSqlManager.getInstance().queryKcbItem("688981").uwv);
            app.mHqNet.disconnect();
        }
    }

    @Test
    public void holdingsReadBackByTypeAndByCode() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Three rows for 600519 with hold types 1, 2 and 2, and one type-2 row for 300750.
        realm.copyToRealmOrUpdate(holding("1", "600519", 1, "1680.00", "200"));
        realm.copyToRealmOrUpdate(holding("2", "600519", 2, "1700.00", "100"));
        realm.copyToRealmOrUpdate(holding("3", "600519", 2, "1710.00", "50"));
        realm.copyToRealmOrUpdate(holding("4", "300750", 2, "190.00", "300"));
        StockInfo info = new StockInfo();
        info.market = 1;
        info.zqdm = "600519";
        List<Object> got = new ArrayList<>();
        IRealmHoldCallback callback = new IRealmHoldCallback() {
            @Override
            public void onSuccess(String cbj) {
                got.add(cbj);
            }

            @Override
            public void onSuccess(List<HoldingStockResp> data) {
                got.add(data);
            }

            @Override
            public void onEmpty() {
                got.add("empty");
            }
        };
        // loadCurrentHolding reports the type-1 row's cbj string, "1680.00". loadHoldType2 reports
        // the two type-2 rows of 600519 only, whose volumes come back as numbers: 100 + 50 = 150.
        HoldingStockCacheManager.getInstance().loadCurrentHolding(info, callback);
        HoldingStockCacheManager.getInstance().loadHoldType2(info, callback);
        // The callbacks may arrive later, so the test waits for both. The order asserted below
        // expects the current holding first.
        StartApp.runUntil(() -> got.size() == 2, Duration.ofSeconds(2));
        assertEquals("1680.00", got.get(0));
        @SuppressWarnings("unchecked")
        List<HoldingStockResp> type2 = (List<HoldingStockResp>) got.get(1);
        assertEquals(2, type2.size());
        assertEquals(150, type2.get(0).hsCjl + type2.get(1).hsCjl);

        got.clear();
        info.zqdm = "000001";
        // 000001 has no rows, yet the expected result is one empty list passed to onSuccess rather
        // than a call to onEmpty.
        HoldingStockCacheManager.getInstance().loadHoldType3(info, callback);
        StartApp.runUntil(() -> !got.isEmpty(), Duration.ofSeconds(2));
        assertEquals(Collections.singletonList(Collections.emptyList()), got);
    }

    private static HoldingStockItem holding(String key, String code, int type, String cbj, String cjl) {
        HoldingStockItem item = new HoldingStockItem();
        item.key = key;
        // Codes starting with 6 get market "1" and all others "2", as in the rows above.
        item.hsMarket = code.startsWith("6") ? "1" : "2";
        item.hsCode = code;
        item.holdType = type;
        item.hsCbj = cbj;
        item.hsCjl = cjl;
        item.hsTradeType = "1";
        return item;
    }
}
