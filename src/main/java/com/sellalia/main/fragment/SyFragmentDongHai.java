/*
 * Builds a home screen fragment with a paged grid of menu shortcuts, a set of intro banner images
 * and a grid of videos fetched from a server. initViews reads the stock-account flag and menu
 * entries from the ini returned by app.getMIniFile, inflates one page per eight menu entries with
 * a matching dot, builds banner image views from the trade config and starts the video request.
 * initAdapter then attaches the page adapter, the dot listener and the video adapter, so it relies
 * on initViews having run first. Tapping a menu cell maps its grid position back into menuItems
 * and routes by the entry's label, sending the user to a login screen first where a trade login is
 * needed.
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

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.bean.VideoItem;
import com.sellalia.common.view.CustomGridview;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.statistics.activity.OptionTransactionStatisticsActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.update.http.IRequestCallback;
import com.sellalia.update.http.RequestFactory;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.ImgIds;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面<br>
 * 包含：广告、求名栏目
 */
public class SyFragmentDongHai extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SyFragmentDongHai.class.getSimpleName(); // 日志TAG

    /***************************************************************************
     * Views
     **************************************************************************/
    private ViewPager viewPager;
    private GridView firstMenuGrid; // 第一页的菜单
    private LinearLayout dotsLayout;
    /**
     * Inflated menu pages in page order; MyPagerAdapter shows these views directly, so an index in
     * this list equals the ViewPager position.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Banner image views built by initBanner, one per banner entry.
     */
    private List<View> bannerViews = new ArrayList<>();
    /**
     * One dot per menu page, in the same order as pageViews; MyPagerListener marks the selected
     * one.
     */
    private List<ImageView> pageDotViews = new ArrayList<>(); // 小点点
    private List<ImageView> bannerDotViews = new ArrayList<>(); // 小点点

    private GridView otherMenuGrid; // 第二页的菜单

    /**
     * All menu entries from the sytype section, rebuilt on each initMenu call;
     * MyOnItemClickListener indexes into this list, so its order must match the slices each page
     * shows.
     */
    private List<ImgInfo> menuItems = new ArrayList<>(); // 菜单

    private MIniFile iniFile3 = null;
    /**
     * Cells per menu page; it is also the offset used to map a tap on page 1 back into menuItems.
     */
    private int menuPageSize = 8;

    /**
     * When set, page 0 hides the stock trading entry and the click mapping skips over it.
     */
    private boolean haveStock = false;  // 是否有股票账户

    private ImageView moreImage;

    /**
     * 精彩视频
     **/
    private CustomGridview videoGrid;
    private Adapter<VideoItem.DataBean> videoAdapter;
    /**
     * Videos received so far; the video grid's click handler looks positions up here, so this list
     * must hold the same items in the same order as the adapter.
     */
    private List<VideoItem.DataBean> videoItems = new ArrayList<>();
    private TextView videoMoreText;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_sy_donghai;
    }

    @Override
    public void initViews() {
        // The back control only appears when running as an SDK; it then finishes the host
        // activity, first calling unInitHq when the host is QLMainActivity.
        TextView tvBack = rootView.findViewById(R.id.tv_back);
        ImageView ivRefresh = rootView.findViewById(R.id.iv_refresh);
        if (app.isSdk) {
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof QLMainActivity) {
                        QLOptionsSDK.getInstance().unInitHq();
                    }
                    getActivity().finish();
                }
            });
        } else {
            tvBack.setVisibility(View.GONE);
        }
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.ql_title_sy);

        viewPager = rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        dotsLayout = rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);
        videoGrid = rootView.findViewById(R.id.gridView);
        moreImage = rootView.findViewById(R.id.ivMore);
        videoMoreText = rootView.findViewById(R.id.tv_video_more);
        moreImage.setOnClickListener(this);
        videoMoreText.setOnClickListener(this);

        iniFile3 = app.getMIniFile();
        if (iniFile3.ReadInt("HaveStock", "isHave", 0) == 1) { // 0是没有股票账户，1是有股票账户
            haveStock = true;
        }
        // Page count rounds up: 10 entries with 8 per page give ceil(1.25) = 2 pages and visible
        // dots, 8 entries give one page with the dots hidden, and 0 entries give no pages at all.
        int menuItemCount = iniFile3.ReadInt("sytype", "num", 0);
        int menuPageCount = (int) Math.ceil(menuItemCount / (double) menuPageSize);
        L.i(TAG, "menuCount:" + menuItemCount + " pageNum:" + menuPageCount);
        dotsLayout.setVisibility(menuPageCount > 1 ? View.VISIBLE : View.GONE);


        // Each page gets a freshly inflated grid; page 0's grid goes to firstMenuGrid and any
        // later page's to otherMenuGrid before initMenu fills it. The first dot starts selected
        // because page 0 is shown first.
        for (int i = 0; i < menuPageCount; i++) {
            // 加载一页的内容
            View pagerContentView = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            ImageView dotImage = new ImageView(context);
            if (i == 0) {
                firstMenuGrid = pagerContentView.findViewById(R.id.gv_menu);
                dotImage.setImageResource(R.drawable.dot_select);
            } else {
                otherMenuGrid = pagerContentView.findViewById(R.id.gv_menu);
                dotImage.setImageResource(R.drawable.dot_normal);
            }
            initMenu(i);

            // Left padding in raw pixels spaces the dots apart.
            dotImage.setPadding(15, 0, 0, 0);
            pageDotViews.add(dotImage);
            pageViews.add(pagerContentView);
            dotsLayout.addView(dotImage);
        }

        // Both run after the menu pages exist; the video request is asynchronous, and its success
        // callback writes into videoAdapter, which initVideoGrid creates later from initAdapter.
        initBanner();
        requestVideoData();
    }

    /**
     * Creates the video adapter and its tap handling; it is called from initAdapter.
     */
    private void initVideoGrid() {
        videoAdapter = new Adapter<VideoItem.DataBean>(context, new int[]{R.layout.ql_item_gridview_video}) {
            @Override
            protected void convert(AdapterHelper helper, VideoItem.DataBean item) {
                ((TextView) helper.getView(R.id.tv_title)).setText(item.title);
                ImageView videoImg = (ImageView) helper.getView(R.id.iv_video);
                // 改变宽高大小
                int screenWidth = ScreenUtils.getScreenWidth(SyFragmentDongHai.this.context);
                ViewGroup.LayoutParams lps = videoImg.getLayoutParams();
                lps.width = screenWidth / 2;
                lps.height = screenWidth / 3;
                videoImg.setLayoutParams(lps);
                videoImg.setMaxWidth(lps.width);
                videoImg.setMaxHeight(lps.height);
                Glide.with(SyFragmentDongHai.this.context).load(item.cover).into(videoImg);
                ((TextView) helper.getView(R.id.tv_play_num)).setText(item.readcnt);
                TextView ispaid = (TextView) helper.getView(R.id.tv_ispaid);
                // An ispaid of 0 shows the free label; any other value shows the paid label.
                if (item.ispaid == 0) {
                    ispaid.setText("免费");
                } else {
                    ispaid.setText("付费");
                }
            }
        };
        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes videoItems, which relies on the adapter holding the same
                // items in the same order. The detail page URL is the configured base with the
                // video id appended.
                VideoItem.DataBean dataBean = videoItems.get(position);
                String videxUrl = app.mConfigInfo.getVideoDetailUrl() + dataBean.id;
                PageUtils.openUrlPage(context, "期权宝学院", videxUrl, false);
            }
        });
    }

    /**
     * Builds one image view and one dot per banner entry; the pictures come from the built-in
     * ImgIds.OP_INTRO array, while the ini only supplies each banner's title and link.
     */
    private void initBanner() {
        /***************************************************************************
         * Banner的值
         **************************************************************************/
        if (iniFile == null)
            iniFile = app.getTradeCfg();

        // The trade config is loaded only when the inherited iniFile is not already set.
        int count = iniFile.ReadInt("opt_首页图片", "cn", 0); // 总共几个信息
        // A count of 0, or one above the number of built-in intro images, falls back to that number.
        if (count == 0 || count > ImgIds.OP_INTRO.length) {
            count = ImgIds.OP_INTRO.length;
        }

        // Entry ci (1-based) is a comma-delimited string; STD.getValue reads its field 2 as the
        // title and field 3 as the link handed to MyViewClickListener.
        for (int i = 0; i < count; i++) {
            String bannerInfo = iniFile.ReadString("opt_首页图片", "c" + (i + 1), "");
            String bannerName = STD.getValue(bannerInfo, 2, ',');
            String bannerUrl = STD.getValue(bannerInfo, 3, ',');
            // 设置各个图片
            ImageView bannerView = new ImageView(context);
            bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 设置图片间边框大小
            int padding = (int) DensityUtils.dp2px(context, 10.0F);
            bannerView.setPadding(padding, padding, padding, padding);
            // 设置图片
            bannerView.setImageResource(ImgIds.OP_INTRO[i]);
            bannerView.setOnClickListener(new MyViewClickListener(bannerName, bannerUrl));
            // 设置ImageView的scaleType属性
            bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
            // 添加数据
            bannerViews.add(bannerView);

            ImageView dotImage = new ImageView(context);
            if (i == 0) {
                dotImage.setImageResource(R.drawable.dot_select);
            } else {
                dotImage.setImageResource(R.drawable.dot_normal);
            }

            dotImage.setPadding(15, 0, 0, 0);
            bannerDotViews.add(dotImage);
        }
    }

    /**
     * Posts a JSON body with flag "0" to the configured video list URL and appends the parsed
     * items on success; a failure is only logged.
     */
    private void requestVideoData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("flag", "0");
            RequestFactory.getInstance().post(app.mConfigInfo.getVideoListUrl(), jsonObject.toString(), new IRequestCallback() {
                @Override
                public void onSuccess(String response) {
                    L.d(TAG, "response=" + response);
                    Gson gson = new Gson();
                    // Gson returns null for an empty response, and a reply with an empty item list
                    // adds nothing.
                    VideoItem videoItem = gson.fromJson(response, VideoItem.class);
                    if (videoItem != null && videoItem.data.size() > 0) {
                        // videoItems is filled before the adapter so the click handler can resolve
                        // every position the adapter shows.
                        videoItems.addAll(videoItem.data);
                        videoAdapter.addAll(videoItems);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    L.d(TAG, "onFailure");
                }
            });
        } catch (JSONException e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void initAdapter() {
        // pageViews and pageDotViews must already be filled by initViews; the listener keeps the
        // dots in step with the current menu page.
        viewPager.setAdapter(new MyPagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new MyPagerListener(pageDotViews));
        initVideoGrid();
    }

    /**
     * Serves the pre-built page views without creating any; since instantiateItem returns the view
     * itself as the page key, isViewFromObject is a plain identity check.
     */
    private static class MyPagerAdapter extends PagerAdapter {
        private final List<View> pageViews;

        private MyPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view on destroy lets the same view instance be added again when its
            // position comes back into range.
            container.removeView(pageViews.get(position));
        }
    }

    private class MyPagerListener implements ViewPager.OnPageChangeListener {
        private List<ImageView> dotViews;

        private MyPagerListener(List<ImageView> views) {
            dotViews = views;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the dot at the selected position is highlighted and all others are reset, so
            // the dots stay right whichever way the user swipes.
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
     * 初始化每页的菜单项
     *
     * @param which 第几页
     */
    private void initMenu(int which) {
        // The whole sytype list is re-read on every call, so menuItems holds the full ini section
        // whichever page is being built.
        int menuItemCount = iniFile3.ReadInt("sytype", "num", 0);
        menuItems.clear();
        for (int i = 0; i < menuItemCount; i++) {
            String key = "menu" + (i + 1);
            // Each entry "menuN" is a comma-delimited string: field 1 is the label and field 2 a
            // mipmap resource name, resolved with getIdentifier, which yields 0 when no such
            // resource exists. Empty entries are skipped, so menuItems can be shorter than num.
            String menuInfo = iniFile3.ReadString("sytype", key, "");
            if (menuInfo.length() > 0) {
                String tmpStr1 = STD.getValue(menuInfo, 1, ',');
                String tmpStr2 = STD.getValue(menuInfo, 2, ',');
                int resId = getResources().getIdentifier(tmpStr2, "mipmap", context.getPackageName());
                menuItems.add(new ImgInfo(resId, tmpStr1));
            }
        }
        // Page 0 takes the first menuPageSize entries and drops the stock trading entry when a
        // stock account exists; page 1 takes every entry from index menuPageSize on. Any other
        // page number fills nothing.
        switch (which) {
            case 0:
                List<ImgInfo> list = new ArrayList<>();
                int index = 0;
                // index counts every entry, hidden ones included, so with 10 entries and the stock
                // entry at index 2 hidden, page 0 shows 7 cells, not 8.
                for (ImgInfo menuItem : menuItems) {
                    if (index < menuPageSize) {
                        // 隐藏股票交易
                        if (!("股票交易".equals(menuItem.label) && haveStock)) {
                            list.add(menuItem);
                        }
                    }
                    index++;
                }
                // ViewPager does not size itself to its pages, so on the first layout pass the
                // pager's height is set to the measured height of page 0's grid; the flag keeps
                // later passes from changing it. The cast requires the pager's parent to be a
                // LinearLayout.
                ViewTreeObserver vto = firstMenuGrid.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean first = true;

                    @Override
                    public void onGlobalLayout() {
                        if (first) {
                            first = false;
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                            lp.height = firstMenuGrid.getMeasuredHeight();
                            viewPager.setLayoutParams(lp);
                        }
                    }
                });
                firstMenuGrid.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, list) {
                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo item) {
                        TextView tv = (TextView) helper.getView(R.id.tv_label);
                        tv.setText(item.label);
                        DrawableUtils.setAroundDrawable(SyFragmentDongHai.this.context, tv, 0, item.resId, 0, 0);
                        tv.setCompoundDrawablePadding(10);
                    }
                });
                firstMenuGrid.setOnItemClickListener(new MyOnItemClickListener(which));
                break;
            case 1:
                // Copies menuItems from index menuPageSize to the end; with 10 entries this page
                // shows entries 8 and 9.
                list = new ArrayList<>();
                int size = menuItems.size();
                for (int i = menuPageSize; i < size; i++) {
                    list.add(menuItems.get(i));
                }
                otherMenuGrid.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, list) {
                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo item) {
                        TextView tv = (TextView) helper.getView(R.id.tv_label);
                        tv.setText(item.label);
                        DrawableUtils.setAroundDrawable(SyFragmentDongHai.this.context, tv, 0, item.resId, 0, 0);
                        tv.setCompoundDrawablePadding(10);
                    }
                });
                otherMenuGrid.setOnItemClickListener(new MyOnItemClickListener(which));
                break;
        }
    }

    /**
     * Maps a tapped cell back to its menu entry and opens the screen for that entry's label;
     * pageIndex is the menu page this listener's grid belongs to.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private int pageIndex = 0;

        public MyOnItemClickListener(int index) {
            pageIndex = index;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The index assumes each page shows the consecutive slice of menuItems starting at
                // pageIndex * menuPageSize, less a stock item hidden on page 0. Routing is by label
                // text, so a label in the ini that matches no branch does nothing, and any
                // exception is only logged.
                int itemIndex = pageIndex * menuPageSize + position;
                // On page 0 with a stock account, a hidden stock entry at or before the target
                // shifts it one further: with the stock entry at index 2, tapping position 3 gives
                // itemIndex 3, the loop meets index 2 and raises it to 4, which is the entry
                // actually shown in that cell. The bound i <= itemIndex is re-read after each
                // raise.
                for (int i = 0; pageIndex == 0 && haveStock && i <= itemIndex && i < menuPageSize; i++) {
                    if ("股票交易".equals(menuItems.get(i).label)) {
                        itemIndex++;
                    }
                }
                ImgInfo menuItem = menuItems.get(itemIndex);
                if (TextUtils.equals(menuItem.label, "行情报价")) {
                    ARouterUtils.navigate("/hq/activity/QQBDActivity");
                } else if (TextUtils.equals(menuItem.label, "合约筛选")) {
                    ARouterUtils.navigate("/hq/activity/HybjActivity");
                } else if (TextUtils.equals(menuItem.label, "自选商品")) {
                    ARouterUtils.navigate("/hq/activity/MyChooseActivity");
                } else if (TextUtils.equals(menuItem.label, "股票交易")) {
                    if (!app.isGpLogin) { // 股票登录
                        Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                        postcard.withInt("from_which_page", 14);
                        postcard.navigation();
                    } else { // 股票已登录
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        intent.putExtra("trade_index", 1);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(menuItem.label, "期权交易")) {
                    if (!app.isTradeLogin) {
                        Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard.withInt("from_which_page", 13);
                        postcard.navigation();
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        intent.putExtra("trade_index", 0);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(menuItem.label, "重要通告")) {
                    Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(menuItem.label, "策略交易")) {
                    if (!app.isTradeLogin) {
                        Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard.withInt("from_which_page", 19);
                        postcard.navigation();
                    } else {
                        ARouterUtils.navigate("/options/activity/QLPolicySelectActivity");
                    }
                } else if (TextUtils.equals(menuItem.label, "股票行情")) {
                    Intent intent = new Intent(getActivity(), StockMarketActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(menuItem.label, "期货交易")) {
                    ARouterUtils.navigate("/futures/activity/QLFuturesLoginActivity");
                } else if (TextUtils.equals(menuItem.label, getString(R.string.txt_rise_fall))) {
                    if (app.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), RiseFallActivity.class);
                        startActivity(intent);
                    } else {
                        Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard.withInt("from_which_page", 10);
                        postcard.navigation();
                    }
                } else if (TextUtils.equals(menuItem.label, "波动指数")) {
                    ARouterUtils.navigate("/hq/activity/BDZSActivity");
                } else if (TextUtils.equals(menuItem.label, "组合对冲")) {
                    if (!app.isGpLogin) { // 股票登录
                        Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                        postcard.withInt("from_which_page", 20);
                        postcard.navigation();
                    } else if (!app.isTradeLogin) { // 期权登录
                        Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                        postcard.withInt("from_which_page", 20);
                        postcard.navigation();
                    } else { // 期权已登录
                        ARouterUtils.navigate("/options/activity/ZhdcStructureZuHeActivity");
                    }
                } else if (TextUtils.equals(menuItem.label, "市场统计")) {
                    startActivity(new Intent(getActivity(), OptionTransactionStatisticsActivity.class));
                } else if (TextUtils.equals(menuItem.label, "玩赚期权")) {
                    Postcard postcard = ARouter.getInstance().build("/options/activity/MoNiWebActivity");
                    postcard.withString("webtype", "0");
                    postcard.navigation();
                } else if (TextUtils.equals(menuItem.label, "投资学堂")) {
                    Postcard postcard = ARouter.getInstance().build("/options/activity/MoNiWebActivity");
                    postcard.withString("webtype", "1");
                    postcard.navigation();
                } else if (TextUtils.equals(menuItem.label, "我要开户")) {
                    Postcard postcard = ARouter.getInstance().build("/options/activity/MoNiWebActivity");
                    postcard.withString("webtype", "2");
                    postcard.navigation();
                } else if (TextUtils.equals(menuItem.label, "历史行情")) {
                    PageUtils.openUrlPage(context, menuItem.label,
                            app.mConfigInfo.getHistoryHqUrl(), true, "historyHq");
                }
            } catch (Exception e) {
                L.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Holds one banner's title and link; a banner whose link field was empty does nothing when
     * tapped, otherwise ExplainActivity opens with both as extras.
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
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), ExplainActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The more icon and the more text share one target: the configured video list page, opened
        // with the same title used for a single video.
        switch (view.getId()) {
            case R.id.ivMore:
            case R.id.tv_video_more:
                String videoUrl = app.mConfigInfo.getVideoMoreUrl();
                PageUtils.openUrlPage(context, "期权宝学院", videoUrl, false);
                break;
            default:
                break;
        }
    }
}
