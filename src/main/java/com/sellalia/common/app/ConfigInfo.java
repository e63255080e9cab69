package com.sellalia.common.app;

import com.sellalia.utils.MIniFile;

import java.util.Arrays;
import java.util.List;

/**
 * 客户端配置: the switches of the firm's build, read from the [config] section of the main
 * config (assets/qlmobile.cfg). A key that is absent gives 0, "" or false.
 */
public class ConfigInfo {
    private static final String SECTION = "config";
    private final MIniFile ini;

    public ConfigInfo(MIniFile ini) {
        this.ini = ini;
    }

    private int getInt(String key) {
        return ini.ReadInt(SECTION, key, 0);
    }

    private boolean is(String key) {
        return getInt(key) == 1;
    }

    private String getString(String key) {
        return ini.ReadString(SECTION, key, "");
    }

    public int getQsdm() {
        return getInt("qsdm");
    }

    public boolean isEnvironmentSwitchable() {
        return is("environmentSwitchable");
    }

    public boolean isSimulationEnabled() {
        return is("simulationEnabled");
    }

    public String getTcAgentAppKey() {
        return getString("tcAgentAppKey");
    }

    public String getTcAgentChannel() {
        return getString("tcAgentChannel");
    }

    public String getTcAgentTestAppKey() {
        return getString("tcAgentTestAppKey");
    }

    public String getTcAgentTestChannel() {
        return getString("tcAgentTestChannel");
    }

    /**
     * The broker follows the new privacy rules (emulator check before the risk warning).
     */
    public boolean isNewPrivacyBroker() {
        return is("newPrivacyBroker");
    }

    /** 券商类型 (35 东海), read where a screen differs by firm. */
    public int getConfigType() {
        return getInt("configType");
    }

    /** Screens label the trade environment (正式/仿真/测试). */
    public boolean isShowEnvironment() {
        return is("showEnvironment");
    }

    public boolean isOrderCancelEnabled() {
        return is("orderCancelEnabled");
    }

    public boolean isOrderChangeEnabled() {
        return is("orderChangeEnabled");
    }

    /**
     * A page of the broker's web server: the path of key on the server of the setting addr_web
     * (host:port); "" while either is unset.
     */
    private String getUrl(String key) {
        String path = getString(key);
        String server = QlMobileApp.getInstance().spUtils.getString("addr_web");
        return path.isEmpty() || server.isEmpty() ? "" : "http://" + server + "/" + path;
    }

    public String getHistoryHqUrl() {
        return getUrl("historyHqUrl");
    }

    public String getVideoListUrl() {
        return getUrl("videoListUrl");
    }

    public String getVideoDetailUrl() {
        return getUrl("videoDetailUrl");
    }

    public String getVideoMoreUrl() {
        return getUrl("videoMoreUrl");
    }

    /** The folder of the stock information pages (ends with "/"). */
    public String getWebBaseUrl() {
        return getUrl("webBaseUrl");
    }

    /**
     * protocolUrls, '|' between: the brief privacy policy, the personal information list, the
     * permissions, the sharing list.
     */
    public List<String> getProtocolUrls() {
        return Arrays.asList(getString("protocolUrls").split("\\|"));
    }

    public String getManualUrl() {
        return getString("manualUrl");
    }

    /** The APM agent of the build: 13 Bonree. */
    public int getApmType() {
        return getInt("apmType");
    }

    public String getBonreeAppKey() {
        return getString("bonreeAppKey");
    }

    public String getBonreeSecretKey() {
        return getString("bonreeSecretKey");
    }

    public String getTestBonreeAppKey() {
        return getString("testBonreeAppKey");
    }

    public String getTestBonreeSecretKey() {
        return getString("testBonreeSecretKey");
    }

    /** The SDK build of a host app (3001 with a short drawer menu), 0 for the app itself. */
    public int getSdkType() {
        return getInt("sdkType");
    }

    /** Stock orders on the newer subject page. */
    public boolean useNewSubjectFragment() {
        return is("newSubjectFragment");
    }

    /** The order screen switches contracts with arrows. */
    public boolean showSwitchContract() {
        return is("switchContract");
    }

    /** Orders open OrderActivity, else SubMainActivity. */
    public boolean isOrderActivityEnabled() {
        return is("orderActivity");
    }

    /** The firm's risk-test (风险测评) web page, opened with the login's token. */
    public String getRiskCheckUrl() {
        return getString("riskCheckUrl");
    }

    /** Option screens show the greeks (delta .. rho) of contracts and positions. */
    public boolean isShowGreeks() {
        return is("showGreeks");
    }

    /** Positions' floating P/L is worked out from the quotes. */
    public boolean isCalcFdyk() {
        return is("calcFdyk");
    }

    /** The account's floating P/L is the sum of the positions'. */
    public boolean isCalcTotalFdyk() {
        return is("calcTotalFdyk");
    }

    /** Position lists show a watermark (in the simulated environment). */
    public boolean isShowWaterMark() {
        return is("showWaterMark");
    }

    /** The cancel screen offers single cancel (with batchCancel: the checkbox list). */
    public boolean isSingleCancelEnabled() {
        return is("singleCancel");
    }

    /** The cancel screen offers batch cancel. */
    public boolean isBatchCancelEnabled() {
        return is("batchCancel");
    }

    /** Order settings show the limit-price split block. */
    public boolean isShowXjDivide() {
        return is("xjDivide");
    }

    /** Order settings show the market-price split block. */
    public boolean isShowSjDivide() {
        return is("sjDivide");
    }

    /** Order settings show the default price. */
    public boolean isShowDefaultPrice() {
        return is("defaultPrice");
    }

    /** Order settings show the default added quantity. */
    public boolean isShowAddNumber() {
        return is("addNumber");
    }

    /** Password screens keep out of screenshots (FLAG_SECURE). */
    public boolean isFlagSecure() {
        return is("flagSecure");
    }

    /** The fund detail adds the floating P/L total from position quotes. */
    public boolean isRealtimeFloatingProfit() {
        return is("realtimeFloatingProfit");
    }

    /** The fund detail recomputes each position's floating P/L from its quote. */
    public boolean isRecalcFloatingProfit() {
        return is("recalcFloatingProfit");
    }

    /** A position's quote and order open by route (QLTrendKlineActivity, OrderActivity), else SubMainActivity. */
    public boolean isUseRouterHq() {
        return is("useRouterHq");
    }

    /** A contract chosen from the full list opens the order screen, else it is handed back. */
    public boolean isDirectToOrder() {
        return is("directToOrder");
    }

    /** The quote screen offers fast buy/sell for stocks. */
    public boolean isFastTradeEnabled() {
        return is("fastTrade");
    }

    /** Stock buy, sell, positions, cancel and query all open the one order page at its tab. */
    public boolean isUnifiedOrder() {
        return is("unifiedOrder");
    }

    /** The trade home shows the floating P/L of the positions. */
    public boolean isShowPosition() {
        return is("showPosition");
    }

    /** The broker's risk-test (风险测评) page of the trade home. */
    public String getIniUrl() {
        return getString("iniUrl");
    }

    /** 下单 on the options trade home opens the contract list (ChooseContractActivity), else SubMainActivity's order page. */
    public boolean isChooseContract() {
        return is("chooseContract");
    }

    /** The options trade home offers 账户分析 (firm 45). */
    public boolean isShowAccountAnalyze() {
        return is("showAccountAnalyze");
    }

    /** The 账户分析 page of the options trade home. */
    public String getAccountAnalyzeUrl() {
        return getUrl("accountAnalyzeUrl");
    }
}
