/*
 * Fills the ARouter route table by hand. register hands nine IRouteGroup objects to the router,
 * and each group's loadInto writes its paths into the map it is given through put. put turns a
 * path, a route type and a class into a RouteMeta. Each entry's group name comes from the path's
 * first segment, so OptionsQueries, OptionsOrder, Login, OptionsMore, Suitability and OptionsHome
 * all fall in the options group, while Jpush, Hq and Hsstock each have their own group.
 */
package com.sellalia.router;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.EntrustBtnStyleActivity;
import com.brisavex.common.activity.ModfiyPwdActivity;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.activity.TradeOptionsActivity;
import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.common.fragment.OrderQqFragment;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.jpush.JpushServiceImp;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.activity.GPTransferActivity;
import com.sellalia.stock.activity.StockHistoryQueryActivity;
import com.sellalia.stock.activity.StockOpenActivity;
import com.sellalia.stock.activity.StockWithdrawActivity;
import com.sellalia.stock.fragment.GPTransferFragment;
import com.sellalia.stock.fragment.SubjectFragment;
import com.sellalia.stock.fragment.SubjectFragmentNew;
import com.sellalia.stock.fragment.TradeStockFragment;
import com.sellalia.stock.router.HSstockTradeServiceImp;

import java.util.Map;

/**
 * The app's route table in groups by area (the /options paths span several groups; each group's
 * paths share their first segment, as the router's groups do): each path the code opens maps to
 * the class it names. Registered once at start, before the first lookup.
 */
public final class RouteGroups {

    /**
     * The class holds only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private RouteGroups() {
    }

    /**
     * Adds the groups one at a time in this order; each one fills its entries through its own
     * loadInto.
     */
    public static void register() {
        ARouter.getInstance().addRouteGroup(new Jpush());
        ARouter.getInstance().addRouteGroup(new OptionsQueries());
        ARouter.getInstance().addRouteGroup(new OptionsOrder());
        ARouter.getInstance().addRouteGroup(new Login());
        ARouter.getInstance().addRouteGroup(new OptionsMore());
        ARouter.getInstance().addRouteGroup(new Hq());
        ARouter.getInstance().addRouteGroup(new Suitability());
        ARouter.getInstance().addRouteGroup(new Hsstock());
        ARouter.getInstance().addRouteGroup(new OptionsHome());
    }

    /**
     * Every route goes through here, so a path must start with '/' and have a second '/' after its
     * first segment. Without that second slash, indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException; an empty path or a lone "/" throws the same way.
     */
    private static void put(Map<String, RouteMeta> atlas, RouteType type, String path, Class<?> destination) {
        // The group is the text between the first two slashes. For
        // /options/activity/OptionsQueryActivity, indexOf('/', 1) is 8, so substring(1, 8) gives
        // options; /hq/activity/QLTrendKlineActivity gives hq. Map.put replaces any entry already
        // stored under the same path, and every route gets the same last two values.
        atlas.put(path, RouteMeta.build(type, destination, path, path.substring(1, path.indexOf('/', 1)), -1, Integer.MIN_VALUE));
    }

    /**
     * Its one route is a PROVIDER entry, which names a service implementation for the router to
     * build rather than a screen to open.
     */
    static final class Jpush implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            // Callers find the push service only by this exact path string, so the path here and
            // the one they pass must stay identical.
            put(atlas, RouteType.PROVIDER, "/jpush/service/JpushService", JpushServiceImp.class);
        }
    }

    /** Options B: cancel, queries, funds, passwords, order settings. */
    static final class OptionsQueries implements IRouteGroup {
        /**
         * All five entries are ACTIVITY routes whose group comes out as options; the paths repeat
         * the class names exactly, including the ModfiyPwdActivity spelling.
         */
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            put(atlas, RouteType.ACTIVITY, "/options/activity/OptionsQueryActivity", OptionsQueryActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/ModfiyPwdActivity", ModfiyPwdActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/EntrustBtnStyleActivity", EntrustBtnStyleActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/OptionsQueryManageActivity", OptionsQueryManageActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/MoneyDetailActivity", MoneyDetailActivity.class);
        }
    }

    /** Options: the order screen and the positions. */
    static final class OptionsOrder implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            // The path ends in OrderOptionsFragment but opens OrderQqFragment, so callers must use
            // the path, not the class name. A FRAGMENT route gives back a fragment instance
            // instead of starting an activity.
            put(atlas, RouteType.FRAGMENT, "/options/fragment/OrderOptionsFragment", OrderQqFragment.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/OptionsOpenActivity", OptionsOpenActivity.class);
        }
    }

    /**
     * Although it is a separate class, its path starts with /options/, so this entry joins the
     * same group as the other options routes.
     */
    static final class Login implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            put(atlas, RouteType.ACTIVITY, "/options/activity/LoginForQQActivity", LoginForQQActivity.class);
        }
    }

    /** Options C: exercise, lock/unlock, combinations, transfers, the HuaRong home. */
    static final class OptionsMore implements IRouteGroup {
        /**
         * Four ACTIVITY routes, all in the options group.
         */
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            put(atlas, RouteType.ACTIVITY, "/options/activity/LockUnlockActivity", LockUnlockActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/ExerciseActivity", ExerciseActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/QQTransferActivity", QQTransferActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/TradeOptionsActivity", TradeOptionsActivity.class);
        }
    }

    /**
     * The only market-data route; its group, hq, comes from the path.
     */
    static final class Hq implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            put(atlas, RouteType.ACTIVITY, "/hq/activity/QLTrendKlineActivity", QLTrendKlineActivity.class);
        }
    }

    /** 适当性 (suitability): each broker's risk questionnaire and pages; 策略 (strategies); 组合对冲 (hedge). */
    static final class Suitability implements IRouteGroup {
        /**
         * Every route here is an ACTIVITY in the options group. The classes are written fully
         * qualified instead of imported, each from its broker's package under com.brisavex.ui or
         * from the policy and zhdc packages.
         */
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            // Each broker's screen has a path built from the class's simple name, so adding a
            // broker means adding one line with its class and a matching path.
            put(atlas, RouteType.ACTIVITY, "/options/activity/MinShengRiskCheckActivity", com.brisavex.ui.minsheng.sdx.MinShengRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/LianChuRiskCheckActivity", com.brisavex.ui.lianchu.sdx.LianChuRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/XiBuEtfRiskCheckActivity", com.brisavex.ui.xibuetf.sdx.XiBuEtfRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/HuaAnRiskCheckActivity", com.brisavex.ui.huaan.sdx.HuaAnRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/LianXunRiskCheckActivity", com.brisavex.ui.lianxun.sdx.LianXunRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/DongXingRiskCheckActivity", com.brisavex.ui.dongxing.sdx.DongXingRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/WanLianRiskCheckActivity", com.brisavex.ui.wanlian.sdx.WanLianRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/HuaBaoRiskCheckActivity", com.brisavex.ui.huabao.sdx.HuaBaoRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/DongHaiRiskCheckActivity", com.brisavex.ui.donghai.sdx.DongHaiRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/FangZhengRiskCheckActivity", com.brisavex.ui.fangzheng.sdx.FangZhengRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/AnXinRiskCheckActivity", com.brisavex.ui.anxin.sdx.AnXinRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/CaiFuRiskCheckActivity", com.brisavex.ui.caifu.sdx.CaiFuRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/HuaFuRiskCheckActivity", com.brisavex.ui.huafu.sdx.HuaFuRiskCheckActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/DongFangCaiFuRiskCheckActivity", com.brisavex.ui.dongfangcaifu.sdx.DongFangCaiFuRiskCheckActivity.class);
            // Not every entry in this group is a risk check: the account-info, SDX-manage,
            // policy-select, structure and agency screens are loaded here as well.
            put(atlas, RouteType.ACTIVITY, "/options/activity/LianXunAccountInfoActivity", com.brisavex.ui.lianxun.sdx.LianXunAccountInfoActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/XiNanSDXManageActivity", com.brisavex.ui.xinan.sdx.XiNanSDXManageActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/QLPolicySelectActivity", com.brisavex.policy.activity.QLPolicySelectActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/ZhdcStructureZuHeActivity", com.brisavex.zhdc.activity.ZhdcStructureZuHeActivity.class);
            put(atlas, RouteType.ACTIVITY, "/options/activity/AnXinAgencyActivity", com.brisavex.ui.anxin.sdx.AnXinAgencyActivity.class);
        }
    }

    /**
     * Mixes the three route types under the hsstock group: four fragments, five stock screens and
     * the stock-trade service.
     */
    static final class Hsstock implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            // The trade fragment and both subject fragments are handed out as instances through
            // their FRAGMENT routes.
            put(atlas, RouteType.FRAGMENT, "/hsstock/fragment/TradeStockFragment", TradeStockFragment.class);
            put(atlas, RouteType.FRAGMENT, "/hsstock/fragment/SubjectFragmentNew", SubjectFragmentNew.class);
            put(atlas, RouteType.FRAGMENT, "/hsstock/fragment/SubjectFragment", SubjectFragment.class);
            // The transfer fragment has its own FRAGMENT route, separate from the
            // GPTransferActivity that hosts it.
            put(atlas, RouteType.FRAGMENT, "/hsstock/fragment/GPTransferFragment", GPTransferFragment.class);
            put(atlas, RouteType.ACTIVITY, "/hsstock/activity/StockOpenActivity", StockOpenActivity.class);
            put(atlas, RouteType.ACTIVITY, "/hsstock/activity/LoginForGPActivity", LoginForGPActivity.class);
            put(atlas, RouteType.ACTIVITY, "/hsstock/activity/StockWithdrawActivity", StockWithdrawActivity.class);
            put(atlas, RouteType.ACTIVITY, "/hsstock/activity/StockHistoryQueryActivity", StockHistoryQueryActivity.class);
            put(atlas, RouteType.ACTIVITY, "/hsstock/activity/GPTransferActivity", GPTransferActivity.class);
            // Other modules reach HSstockTradeService through this path; the router builds
            // HSstockTradeServiceImp for it.
            put(atlas, RouteType.PROVIDER, "/hsstock/service/HSstockTradeService", HSstockTradeServiceImp.class);
        }
    }

    /** Options: the trade home (the trade tab's first home) and the options trade service. */
    static final class OptionsHome implements IRouteGroup {
        /**
         * Both entries fall in the options group, so the options paths are spread over six group
         * classes here.
         */
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            // Both classes are written fully qualified because they live in com.brisavex packages
            // that are not imported above.
            put(atlas, RouteType.FRAGMENT, "/options/fragment/TradeOptionsFragment", com.brisavex.common.fragment.TradeOptionsFragment.class);
            // The options-trade module's service is found by this path, which matches the PROVIDER
            // pattern the stock service uses.
            put(atlas, RouteType.PROVIDER, "/options/service/OptionsTradeService", com.brisavex.router.OptionsTradeServiceImp.class);
        }
    }
}
