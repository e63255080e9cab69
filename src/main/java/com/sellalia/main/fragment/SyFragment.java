/*
 * Builds a home screen from two config files: a paged grid of menu shortcuts and a row of
 * swipeable banner images, each with its own row of page dots. initViews reads the "sytype" menu
 * entries, makes one page per eight entries and fills each page's grid through loadMenuPage, then
 * builds the banner from the "opt_首页图片" section. initAdapter attaches pager adapters and dot
 * listeners to the same lists initViews filled, so it relies on menuPager and videoPager being set
 * there. A grid tap maps its position back to an entry in menuItems through findMenuItem, and the
 * entry's label picks the next screen, often behind a stock or options login check.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.statistics.activity.OptionTransactionStatisticsActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.ImgIds;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class SyFragment extends BaseFragment {

    private static final String TAG = SyFragment.class.getSimpleName();

    private ViewPager menuPager;      //菜单部分ViewPager
    private ViewPager videoPager;    //图片部分ViewPager

    private LinearLayout menuDots;         //菜单的小圆点
    private LinearLayout videoDots;        //图片部分的小圆点

    private GridView menuGridFirst;       //页面菜单的grid
    private GridView menuGridSecond;

    /**
     * These lists are handed by reference to MyPagerAdapter and MyPagerListener in initAdapter, so
     * the pagers show whatever initViews and initVideoBanner put in them.
     */
    private List<View> menuPageViews = new ArrayList<>();  //页面菜单的view集合
    private List<View> videoPageViews = new ArrayList<>();
    private List<ImageView> menuDotViews = new ArrayList<>(); //页面小点的集合
    private List<ImageView> videoDotViews = new ArrayList<>();
    /**
     * All menu entries read from config, in config order. It is rebuilt by each loadMenuPage call
     * and read by findMenuItem to resolve taps.
     */
    private List<ImgInfo> menuItems = new ArrayList<>();

    private MIniFile iniFile2 = null;//配置文件
    /**
     * Entries per menu page. It is used for the page count, to split entries between page 0 and
     * page 1, and to turn a grid position into a menuItems index.
     */
    private int pageSize = 8;

    /**
     * When true, "股票交易" entries are left out of page 0, and findMenuItem skips them when mapping
     * page 0 positions.
     */
    private boolean hasStock = false;

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_sy;
    }

    @Override
    public void initAdapter() {
        // Each pager is paired with its own dot list, so swiping one pager only changes that
        // pager's dots.
        menuPager.setAdapter(new MyPagerAdapter(menuPageViews));
        menuPager.addOnPageChangeListener(new MyPagerListener(menuDotViews));
        videoPager.setAdapter(new MyPagerAdapter(videoPageViews));
        videoPager.addOnPageChangeListener(new MyPagerListener(videoDotViews));
    }

    @Override
    public void initViews() {
        TextView tvBack = rootView.findViewById(R.id.tv_back);
        ImageView iv_refresh = rootView.findViewById(R.id.iv_refresh);
        if (app.isSdk) {
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener(v -> {
                // The back button closes the hosting activity in SDK mode, but unInitHq runs only
                // when the host is a QLMainActivity.
                if (getActivity() instanceof QLMainActivity) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                getActivity().finish();
            });
        } else {
            tvBack.setVisibility(View.GONE);
        }
        // The alternate title is used only when simulation is enabled and environmentName is 1.
        // Any other combination gets the normal title.
        if (app.mConfigInfo.isSimulationEnabled() && app.environmentName == 1) {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.ql_title_sy_fz);
        } else {
            ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.ql_title_sy);
        }

        //菜单
        menuPager = (ViewPager) rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        menuDots = (LinearLayout) rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);

        iniFile2 = app.getMIniFile();

        // Only the value 1 sets hasStock. A missing key reads as 0 and leaves it false.
        int ishasStock = iniFile2.ReadInt("HaveStock", "isHave", 0);

        if (ishasStock == 1) {
            hasStock = true;
        }

        //获取页面总数
        int menuCount = iniFile2.ReadInt("sytype", "num", 0);//菜单栏数量

        // The page count rounds up. For example, 10 entries give ceil(1.25) = 2 pages, 8 entries
        // give 1, and 0 entries give no pages and no grids.
        int pageNum = (int) Math.ceil(menuCount / (double) pageSize);
        L.i(TAG,"menuCount:" + menuCount + " pageNum:" + pageNum);
        // Dots are shown only when there is more than one page to swipe between.
        menuDots.setVisibility(pageNum > 1 ? View.VISIBLE : View.GONE);

        //根据页面的数量生成站位
        for (int i=0; i<pageNum; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            ImageView imageView = new ImageView(context);
            //加载菜单页面
            if (i == 0) {
                // The grid must be assigned before loadMenuPage runs just below, because that
                // method sets the adapter on menuGridFirst or menuGridSecond directly. Page 0 also
                // starts with the selected dot.
                menuGridFirst = (GridView) view.findViewById(R.id.gv_menu);
                imageView.setImageResource(R.drawable.dot_select);
            } else {
                // Every page after the first is stored in the same field, so it holds the grid of
                // the latest page built. loadMenuPage gives entries only to indexes 0 and 1.
                menuGridSecond = (GridView) view.findViewById(R.id.gv_menu);
                imageView.setImageResource(R.drawable.dot_normal);
            }
            loadMenuPage(i);
            imageView.setPadding(15, 0, 0, 0);
            menuDotViews.add(imageView);
            menuPageViews.add(view);
            menuDots.addView(imageView);
        }

        initVideoBanner();
    }

    /**
     * 加载菜单页面
     */
    private void loadMenuPage(int pagerIndex) {
        // The count is read again, and menuItems is cleared before refilling, so repeated calls do
        // not stack duplicate entries.
        int menuCount = iniFile2.ReadInt("sytype", "num", 0);

        menuItems.clear();

        for (int i=0; i<menuCount; i++) {
            // Keys run from menu1 to menuN. Empty entries are skipped, so menuItems can be shorter
            // than the configured count. Field 1 is the label and field 2 is the mipmap name;
            // getIdentifier gives 0 when no such resource exists.
            String menu = iniFile2.ReadString("sytype", "menu" + (i + 1), "");

            if (menu.length() > 0) {
                String sText = STD.getValue(menu, 1, ',');
                String strPic = STD.getValue(menu, 2, ',');
                int nResid = getResources().getIdentifier(strPic, "mipmap", context.getPackageName());
                menuItems.add(new ImgInfo(nResid, sText));
            }
        }

        switch (pagerIndex) {
            case 0:
                List<ImgInfo> items = new ArrayList<>();

                int index = 0;

                // A skipped "股票交易" entry still advances index, so page 0 covers exactly the
                // first pageSize entries of menuItems and page 1 starts after them.
                for (ImgInfo item : menuItems) {
                    // The post-increment counts every entry, including skipped ones, and entries
                    // past pageSize are ignored. For example, with hasStock set and "股票交易" third
                    // of ten entries, page 0 shows seven items.
                    if (index++ < pageSize) {
                        if ("股票交易".equals(item.label) && hasStock) {//配置了HaveStock时不显示股票交易
                             continue;
                        }
                        items.add(item);
                    }
                }

                // Global layout fires repeatedly and the listener is never removed. The flag
                // limits the resize to the first pass, where the pager height is set to the
                // measured height of page 0's grid.
                menuGridFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean isFirstLayout = true;

                    @Override
                    public void onGlobalLayout() {
                        if (isFirstLayout) {
                            isFirstLayout = false;
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuPager.getLayoutParams();
                            layoutParams.height = menuGridFirst.getMeasuredHeight();
                            menuPager.setLayoutParams(layoutParams);
                        }
                    }
                });

                // Each cell shows the entry's label with its icon passed as the second drawable
                // argument to setAroundDrawable.
                menuGridFirst.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, items) {

                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo item) {
                        TextView tvMenu = helper.getView(R.id.tv_label);
                        tvMenu.setText(item.label);
                        DrawableUtils.setAroundDrawable(context, tvMenu, 0, item.resId, 0, 0);
                        tvMenu.setCompoundDrawablePadding(10);
                    }
                });
                // The page index goes with the listener so findMenuItem can offset positions on
                // later pages.
                menuGridFirst.setOnItemClickListener(new MyOnItemClickListener(pagerIndex));
                break;
            case 1:
                //第二页
                List<ImgInfo> data = new ArrayList<>();
                int size = menuItems.size();
                // Page 1 takes every entry from index pageSize to the end, with no cap and no
                // hiding of "股票交易". Its positions therefore line up with menuItems directly.
                for (int j=pageSize; j<size; j++) {
                    data.add(menuItems.get(j));
                }
                menuGridSecond.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, data) {

                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo item) {
                        TextView tvMenu = helper.getView(R.id.tv_label);
                        tvMenu.setText(item.label);
                        DrawableUtils.setAroundDrawable(context, tvMenu, 0, item.resId, 0, 0);
                        tvMenu.setCompoundDrawablePadding(10);
                    }
                });
                menuGridSecond.setOnItemClickListener(new MyOnItemClickListener(pagerIndex));
                break;
        }
    }

    /**
     * 页面监听事件
     */
    private class MyPagerListener implements ViewPager.OnPageChangeListener {
        private  List<ImageView> dotViews;

        private MyPagerListener(List<ImageView> dotViews) {
            this.dotViews = dotViews;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only the dot at the selected position gets the selected drawable; all the others are
            // reset, so exactly one stays highlighted.
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    dotViews.get(position).setImageResource(R.drawable.dot_select);
                } else {
                    dotViews.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }

    /**
     * ViewPager适配器
     */
    private static class MyPagerAdapter extends PagerAdapter {

        private final List<View> pageViews;

        private MyPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so a page belongs to an item only when
            // the two are the same object.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are never recreated. The same views from the list are re-added and removed as
            // the pager moves, which keeps each grid's adapter and listeners.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * gridView子项的点击事件
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        private int pageIndex = 0;

        public MyOnItemClickListener(int pageIndex){
            this.pageIndex = pageIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // A position past the end of menuItems makes findMenuItem throw, and the catch
                // below only logs it.
                ImgInfo item = findMenuItem(pageIndex, position);

                if (item == null) return;

                // The screen is chosen by exact label text, so a label changed in config that
                // matches no branch does nothing on tap.
                if ("\u884C\u60C5\u62A5\u4EF7".equals(item.label)) {//行情报价
                    ARouterUtils.navigate("/hq/activity/QQBDActivity");
                } else if ("\u5408\u7EA6\u7B5B\u9009".equals(item.label)) {//合约筛选
                    ARouterUtils.navigate("/hq/activity/HybjActivity");
                } else if ("自选商品".equals(item.label)) {
                    ARouterUtils.navigate("/hq/activity/MyChooseActivity");
                } else if ("股票交易".equals(item.label)) {//股票交易
                    // When the user is not logged in to stock trading, the login screen opens with
                    // a from_which_page code instead of the trade screen. Each branch passes its
                    // own code.
                    if (!app.isGpLogin) {// 判断股票是否登录
                        ARouter.getInstance()
                                .build("/hsstock/activity/LoginForGPActivity")
                                .withInt("from_which_page", 14)
                                .navigation();
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        // trade_index picks which tab TradeActivity opens with: 1 here for stock,
                        // 0 in the options branch below.
                        intent.putExtra("trade_index", 1);
                        startActivity(intent);
                    }
                } else if ("期权交易".equals(item.label)) {//期权交易
                    if (!app.isTradeLogin) {// 判断期权是否登录
                        ARouter.getInstance()
                                .build("/options/activity/LoginForQQActivity")
                                .withInt("from_which_page", 13)
                                .navigation();
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        intent.putExtra("trade_index", 0);
                        startActivity(intent);
                    }
                } else if ("重要通告".equals(item.label)) {
                    Intent explainIntent = new Intent(getActivity(), ImportantNoticeActivity.class);
                    startActivity(explainIntent);
                } else if ("策略交易".equals(item.label)) {
                    if (!app.isTradeLogin) {// 判断期权是否登录
                        ARouter.getInstance()
                                .build("/options/activity/LoginForQQActivity")
                                .withInt("from_which_page", 19)
                                .navigation();
                    } else {
                        ARouterUtils.navigate("/options/activity/QLPolicySelectActivity");
                    }
                } else if ("股票行情".equals(item.label)) {//股票行情
                    Intent stockIntent = new Intent(getActivity(), StockMarketActivity.class);
                    startActivity(stockIntent);
                } else if ("期货交易".equals(item.label)) {
                    ARouterUtils.navigate("/futures/activity/QLFuturesLoginActivity");
                } else if (getString(R.string.txt_rise_fall).equals(item.label)) {
                    if (app.isTradeLogin) {
                        Intent intent1 = new Intent(getActivity(), RiseFallActivity.class);
                        startActivity(intent1);
                    } else {
                        ARouter.getInstance().build("/options/activity/LoginForQQActivity")
                                .withInt("from_which_page", 10).navigation();
                    }
                } else if ("波动指数".equals(item.label)) {
                    ARouterUtils.navigate("/hq/activity/BDZSActivity");
                } else if ("组合对冲".equals(item.label)) {
                    // Both logins are needed here. The stock login is checked first, so a user
                    // logged out of both is sent to the stock login.
                    if (!app.isGpLogin) {// 判断股票是否登录
                        ARouter.getInstance()
                                .build("/hsstock/activity/LoginForGPActivity")
                                .withInt("from_which_page", 20)
                                .navigation();
                    } else if (!app.isTradeLogin) {// 判断期权是否登录
                        ARouter.getInstance()
                                .build("/options/activity/LoginForQQActivity")
                                .withInt("from_which_page", 20)
                                .navigation();
                    } else {
                        ARouterUtils.navigate("/options/activity/ZhdcStructureZuHeActivity");
                    }
                } else if ("市场统计".equals(item.label)) {
                    startActivity(new Intent(getActivity(), OptionTransactionStatisticsActivity.class));
                } else if ("玩赚期权".equals(item.label)) {
                    // The three MoNiWebActivity entries differ only in the webtype they pass: "0",
                    // "1" or "2".
                    ARouter.getInstance().build("/options/activity/MoNiWebActivity").withString("webtype", "0").navigation();
                } else if ("投资学堂".equals(item.label)) {
                    ARouter.getInstance().build("/options/activity/MoNiWebActivity").withString("webtype", "1").navigation();
                } else if ("我要开户".equals(item.label)) {
                    ARouter.getInstance().build("/options/activity/MoNiWebActivity").withString("webtype", "2").navigation();
                }else if ("历史行情".equals(item.label)) {
                    //历史行情
                    PageUtils.openUrlPage(context, item.label,
                            app.mConfigInfo.getHistoryHqUrl(), true, "historyHq");
                }
            } catch (Exception e) {
                // Any failure in resolving or launching is logged and the tap is dropped, so the
                // fragment keeps running.
                L.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Turns a grid position into its menuItems entry, stepping over "股票交易" entries hidden on
     * page 0.
     */
    private ImgInfo findMenuItem(int pageIndex, int position) {
        // For example, on page 0 with hasStock set and labels [A, 股票交易, B], position 1 starts at
        // index 1. The loop meets 股票交易 at i = 1 and bumps the index to 2, so B is returned.
        int index = pageIndex * pageSize + position;
        // The bound i <= index grows as the index grows, so each hidden entry before the target
        // pushes it one further. Pages other than 0 take no adjustment.
        for (int i = 0; pageIndex == 0 && hasStock && i <= index && i < menuItems.size(); i++) {
            if ("股票交易".equals(menuItems.get(i).label)) {
                index++;
            }
        }
        return menuItems.get(index);
    }

    private void initVideoBanner() {
        videoPager = (ViewPager) rootView.findViewById(R.id.view_video).findViewById(R.id.viewPager);
        videoDots = (LinearLayout) rootView.findViewById(R.id.view_video).findViewById(R.id.ll_dots);
        MIniFile tradeConfigure = app.getTradeCfg();//读取配置文件
        // A count of 0, including a missing key, means show every bundled image. Any count is then
        // capped at the image array's length; for example, cn = 5 with three images shows 3.
        int Num = tradeConfigure.ReadInt("opt_首页图片", "cn", 0);
        if (Num == 0) {
            Num = ImgIds.OP_INTRO.length;
        }
        Num = Math.min(Num, ImgIds.OP_INTRO.length);
        for (int i = 0; i < Num; i++) {
            // Only the click target comes from config: field 2 is the title and field 3 is the
            // URL. The picture itself always comes from the bundled OP_INTRO array, by position.
            String pic_url = tradeConfigure.ReadString("opt_首页图片", "c" + (i + 1), "");
            String title = STD.getValue(pic_url, 2, ',');
            String url = STD.getValue(pic_url, 3, ',');

            ImageView iv = new ImageView(context);
            // -1 is MATCH_PARENT for both width and height, so each image fills its page.
            iv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            int padding = (int) DensityUtils.dp2px(context, 10);
            iv.setPadding(padding, padding, padding, padding);
            iv.setImageResource(ImgIds.OP_INTRO[i]);
            iv.setOnClickListener(new MyViewClickListener(title, url));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            videoPageViews.add(iv);

            ImageView dotView = new ImageView(context);
            if (i == 0) {
                dotView.setImageResource(R.drawable.dot_select);
            } else {
                dotView.setImageResource(R.drawable.dot_normal);
            }
            dotView.setPadding(15, 0, 0, 0);
            videoDotViews.add(dotView);
            videoDots.addView(dotView);
        }
        // Dots are hidden only for a single image. With zero images the dot row stays visible but
        // empty.
        if (Num == 1) {
            videoDots.setVisibility(View.GONE);
        }
    }

    /**
     * 图片点击事件
     */
    private class MyViewClickListener implements View.OnClickListener {

        private String title;
        private String url;

        private MyViewClickListener(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // Banners with an empty or missing URL ignore taps. Only a non-empty URL opens
            // ExplainActivity with the title and URL.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), ExplainActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }
}
