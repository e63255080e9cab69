/*
 * Lists the account's option positions as candidate combination declarations and runs the
 * declare-and-entrust flow for a chosen item. queryPositions asks the trade server for positions.
 * The reply reaches onMessage, either through mainHandler or through onEvent(ResponseEvent).
 * loadPositions then requests quotes, and the quote reply lands in handler, which fills prices,
 * strike, unit and expiry into the shared positions list and calls computeCombinations.
 * computeCombinations sorts positions by direction and market, then passes every leg pair through
 * the match* filter chain into buildDepositInfo, which fills depositList for groupAdapter. Tapping
 * an item sends a 112 margin request, shows GroupDepositDialog, sends a 113 entrust on confirm,
 * and reloads one second after the 113 reply.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.adapter.ZuHeShengBaoAdapter;
import com.brisavex.views.GroupDepositDialog;
import com.brisavex.views.HScrollViewZHSB;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupDepositInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZuHeCeLueTypeData;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ( 组合申报 )
 */
public class CombinationFragment extends BaseFragment implements View.OnClickListener, ZuHeShengBaoAdapter.AdapterItemClickListener {
    private static final String TAG = CombinationFragment.class.getSimpleName();

    /**
     * Tags quote requests and strategy-type data; handler drops a quote list whose first StockInfo
     * carries another pageId, and onMessage ignores 115 data with a different one.
     */
    public static int pageId = 106;//(分配给组合申报页面请求的唯一id)
    /**
     * One field key per configured title column, appended in column order by buildTitleColumns,
     * merged columns included; loadPositions copies each key's trimmed value into every position's
     * reponseValues.
     */
    protected List<Integer> fieldKeys = new ArrayList<>();
    private ProgressBar progressBar;
    private LinearLayout titleLayout;
    private GridView typeGridView;
    private ScrollListView groupListView;
    private int dividerColor;

    /**
     * 持仓列表
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    /**
     * Starts at -1, set to 1 when a ZXJ item is tapped and decremented by each matching
     * contract-info reply; the 112 margin request goes out only when it is exactly 0.
     */
    private int pendingCount = -1;
    ZuHeShengBaoAdapter groupAdapter;
    /**
     * Holds the top leg of the tapped ZXJ item while its contract info is pending; each item click
     * clears it first.
     */
    PositionInfo selectedPosition;    //当前选中的positionInfo
    /**
     * The last tapped item; the 112 reply writes kbsl into it before the dialog, and the dialog's
     * confirm callback reads it to build the entrust.
     */
    private GroupDepositInfo currentDepositInfo;
    /**
     * Quote request list rebuilt by loadPositions with one entry per position record, in the same
     * order as positions.
     */
    ArrayList<StockInfo> stocks = new ArrayList<>();
    /**
     * Name lookup used by handler for positions whose zqmc is still empty; may stay null, which
     * handler checks.
     */
    private TMenu menu = null;

    /**
     * 持仓列表（横向滚动）
     */
    public HScrollViewZHSB headerScrollView;  //顶部
    public HScrollViewZHSB secondaryScrollView;
    /**
     * Every horizontally synced row view; the header is added first in initViews and rows through
     * addScrollView, and initBase scrolls each back to x = 0.
     */
    protected List<HScrollViewZHSB> scrollViews = new ArrayList<>();  //可滑动绘制列表

    //过滤市场
    private int filterMarket = 18;

    private QuickAdapter<ZuHeCelueType> typeAdapter;
    private List<ZuHeCelueType> typeList = new ArrayList<>();
    private ZuHeCelueType selectedType = null;
    /**
     * -1 means no grid cell is highlighted; typeAdapter.convert compares this index with each row
     * position.
     */
    private int selectedTypeIndex = -1;
    /**
     * The one list object handed to groupAdapter; computeCombinations clears and refills it in
     * place rather than replacing it.
     */
    List<GroupDepositInfo> depositList = new ArrayList<>();

    /**
     * 行情回调，用最新行情补全持仓后重新生成组合
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

            switch (msg.what) {
                // Only what 100 with arg1 36 is a quote reply here; -100, 102 and 106 just hide
                // the progress bar, everything else is ignored.
                case 100:
                    if (msg.arg1 == 36) {
                        List<StockInfo> stockInfos = (List<StockInfo>) msg.obj;
                        // Only the first element's pageId is checked, so a reply for another page
                        // is dropped as a whole.
                        if (stockInfos == null || stockInfos.size() <= 0 || stockInfos.get(0) == null ||
                                stockInfos.get(0).pageId != pageId) {
                            break;
                        }
                        // Every position whose hydm equals the quote's zqdm is updated, so two
                        // positions on the same contract both take the same quote.
                        for (StockInfo stockInfo : stockInfos) {
                            for (int i = 0; i < positions.size(); i++) {
                                PositionInfo positionInfo = positions.get(i);
                                if (TextUtils.equals(stockInfo.zqdm, positionInfo.hydm)) {
                                    // nowPrice is only filled when empty or not positive,
                                    // preferring jrjsj when it is above 0 and otherwise now; a
                                    // non-numeric nowPrice makes parseDouble throw here.
                                    if (StringUtils.isEmpty(positionInfo.nowPrice) || !(Double.parseDouble(positionInfo.nowPrice) > 0)) {
                                        if (stockInfo.jrjsj > 0) {
                                            positionInfo.nowPrice = NumConverter.Int2Decimal(stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
                                        } else {
                                            positionInfo.nowPrice = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                                        }
                                    }

                                    // Unlike nowPrice, these fields are overwritten on every
                                    // reply; xqj, taken from zxj, is the value matchByPrice
                                    // compares and the spread margins use.
                                    positionInfo.buyPrice = NumConverter.Int2Decimal(stockInfo.buy, stockInfo.priceTimes, stockInfo.priceTimes);
                                    positionInfo.sellPrice = NumConverter.Int2Decimal(stockInfo.sell, stockInfo.priceTimes, stockInfo.priceTimes);
                                    positionInfo.zrjsjPrice = NumConverter.Int2Decimal(stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                                    positionInfo.xqj = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                    // unit feeds matchSameUnit and the unit multipliers in
                                    // buildDepositInfo.
                                    positionInfo.unit = stockInfo.VOLUNIT.shortValue();
                                    // dqDate is compared as a string by matchSameEndDate; dqDays
                                    // counts days between that date and today.
                                    positionInfo.dqDate = String.valueOf(stockInfo.dqDate);
                                    positionInfo.dqDays = DateUtils.daysBetween(String.valueOf(stockInfo.dqDate), DateUtils.getCurDate());
                                }
                            }
                        }
                        // Second pass: positions still without zqmc take the name of the first
                        // menu entry whose code equals their zqdm.
                        for (PositionInfo positionInfo : positions) {
                            if (TextUtils.isEmpty(positionInfo.zqmc) && menu != null && menu.menuList != null) {
                                for (TypeTmenu typeTmenu : menu.menuList) {
                                    if (TextUtils.equals(typeTmenu.code, positionInfo.zqdm)) {
                                        positionInfo.zqmc = typeTmenu.name;
                                        break;
                                    }
                                }
                            }
                        }
                        // Rebuilds the list from the enriched positions; returns at once while no
                        // strategy type is selected.
                        computeCombinations(selectedType);
                    }
                    break;
                case -100:
                case 102:
                case 106:
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 绑定控件事件
     */
    private void bindListeners() {
        // Only the type grid gets a listener here; combination rows report clicks through
        // onItemClick2.
        typeGridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 类型点击事件
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Tapping the already selected cell does nothing; initBase resets horizontal scroll
            // before the list is rebuilt for the new type.
            if (selectedTypeIndex != i && typeList != null && typeList.size() > 0) {
                initBase();
                selectedTypeIndex = i;
                // Notified after the index changes so convert redraws the highlight on the new
                // cell.
                typeAdapter.notifyDataSetChanged();
                selectedType = typeList.get(i);
                computeCombinations(selectedType);
            }
        }
    };


    @Override
    public void onEvent(MultiEvent message) {
        super.onEvent(message);

        if (message.getType() == 3 && message.getData() instanceof String
                && TextUtils.equals("DisconnectQQSucceed", (String) message.getData())) {
            boolean autoLogin = app.isTradeLogin;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden:" + hidden);

        // Reloads only when the fragment becomes visible and a trade login exists.
        if (!hidden && app.isTradeLogin) {
            reloadIfVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (app.isTradeLogin) {
            reloadIfVisible();
        }
    }

    /**
     * Common entry for fresh data: onHiddenChanged, onResume, setFilterMarket and the delayed -8
     * message all call this, and nothing is queried while the fragment is hidden.
     */
    private void reloadIfVisible() {
        if (isHidden()) {
            return;
        }

        queryPositions();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_combination;
    }

    @Override
    public void initAdapter() {

        // Runs first so fieldKeys is filled before any position reply arrives; it needs
        // titleLayout and dividerColor, which initViews sets.
        buildTitleColumns();
        //标的名称
        if (app.mTMenu.menuList.size() <= 0) {
            Gson gson = new Gson();
            menu = gson.fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            menu = app.mTMenu;
        }

        app.getMIniFile().ReadInt("login", "qsdm", 0);

        // Both adapters are null until this runs, so listeners and setItems must come after it.
        initAdapters();
        bindListeners();

        groupAdapter.setItems(depositList);
        //首次加载
        L.i(TAG, "operate: init");
        // Selects KS as the default strategy type if typeList already holds one.
        selectDefaultType(typeList);
    }

    @Override
    public void initViews() {
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_group);
        groupListView = (ScrollListView) rootView.findViewById(R.id.lv_group);
        typeGridView = (GridView) rootView.findViewById(R.id.lv_type);
        headerScrollView = (HScrollViewZHSB) rootView.findViewById(R.id.hsvc);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Background color for every title cell built by buildTitleColumns.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);

        // The header joins scrollViews before any row, so addScrollView has a reference offset to
        // copy.
        scrollViews.add(headerScrollView);
        headerScrollView.setViews(scrollViews, this);
    }

    /**
     * Scrolls all synced views back to the left edge; the header is in scrollViews and is also
     * scrolled directly.
     */
    public void initBase() {
        for (HScrollViewZHSB sv : scrollViews) {
            sv.smoothScrollTo(0, 0);
        }
        if (headerScrollView != null) {
            headerScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Sends the positions query; the reply comes back with arg1 8 and arg2 16 and goes to
     * loadPositions. Any exception, such as missing account info, is only logged.
     */
    public void queryPositions() {
        try {
            L.i(TAG, "[16,8] 个股持仓查询");
            progressBar.setVisibility(View.VISIBLE);
            TradePosition req = new TradePosition();
            req.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            req.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                // The trade connection is pointed at mainHandler before each send so its replies
                // reach onMessage.
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendPosition8(req);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 绑定标题，需要读取配置文件
     * ccfx缺省值为0
     */
    private void buildTitleColumns() {
        // Columns come from trade-config section opt_期权组合申报持仓new: cn gives the count and c1..cn
        // each hold a comma-separated entry from which STD extracts the label and the numeric
        // field key.
        iniFile = app.getTradeCfg();
        int cl = iniFile.ReadInt("opt_期权组合申报持仓new", "cn", 0);
        iniFile.ReadInt("opt_期权组合申报持仓new", "ccfx", 0);

        StringBuilder header = new StringBuilder();

        for (int i = 0; i < cl; i++) {
            String key = "c" + (i + 1);
            String titleValue = iniFile.ReadString("opt_期权组合申报持仓new", key, "");//这里读的串
            String label = STD.getValue(titleValue, 1, ',');
            int filedKey = STD.getValueInt(STD.getValue(titleValue, 3, ','), 1, ':');

            L.i(TAG, "filedKey:" + filedKey + " label:" + label);
            // Columns at i = 1 and i = 3 get no cell of their own; their label plus "/" is carried
            // into the next cell. With cn = 5 the cells read c1, c2/c3 and c4/c5. If cn is 2 or 4,
            // the last carried label is never shown.
            if (i == 1 || i == 3) {
                header.append(label).append("/");
            } else {
                header.append(label);

                TextView textView = new TextView(context);
                if (i == 0) {
                    // The first cell takes a third of the screen and every later one two ninths,
                    // so cn = 5 fills 3/9 + 2/9 + 2/9 = 7/9 of the width; -1 is a match-parent
                    // height.
                    textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, -1));
                } else {
                    textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 9, -1));
                }
                textView.setGravity(Gravity.CENTER);
                textView.setText(header.toString());
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(12);
                textView.setBackgroundColor(dividerColor);
                titleLayout.addView(textView);
                // Clears the buffer so the next cell starts from an empty label.
                header.delete(0, header.length());
            }
            // Recorded for every column, merged or not, so fieldKeys ends with cn entries per
            // call.
            fieldKeys.add(filedKey);
        }
    }

    /**
     * 设置过滤市场
     *
     * @param filterMarket
     */
    public void setFilterMarket(int filterMarket) {
        // Empties the shown list at once; the new market's combinations appear only after
        // positions and quotes are fetched again.
        this.filterMarket = filterMarket;
        if (groupAdapter != null) {
            depositList.clear();
            groupAdapter.setItems(depositList);
        }
        reloadIfVisible();
    }

    /**
     * Replaces the list reference; if typeAdapter is not built yet, selectDefaultType does nothing
     * and initAdapter repeats the selection later.
     */
    public void setComboTypeList(List<ZuHeCelueType> types) {
        this.typeList = types;
        L.i(TAG, "operate: refresheZuHeCelueType");
        selectDefaultType(types);
    }

    /**
     * Refreshes the grid from the typeList field, then walks the given list for the first non-null
     * type with comboCode KS. If none matches, the previous selection is kept. Combinations are
     * built only while the fragment is visible.
     */
    private void selectDefaultType(List<ZuHeCelueType> types) {
        if (typeAdapter != null) {
            typeAdapter.replaceAll(typeList);
            for (int i = 0; i < types.size(); i++) {
                ZuHeCelueType type = types.get(i);
                if (type == null) continue;
                if (!StringUtils.isEmpty(type.comboCode)) {
                    if ("KS".equals(type.comboCode)) {
                        selectedType = type;
                        selectedTypeIndex = i;
                        //当前显示的页面才生成组合
                        if (!isHidden()) {
                            computeCombinations(selectedType);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {

        groupAdapter = new ZuHeShengBaoAdapter(context, this, this);
        typeAdapter = new QuickAdapter<ZuHeCelueType>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(BaseAdapterHelper helper, ZuHeCelueType item) {
                // The selected cell gets the full-color background and all others the gray one,
                // matched by row position.
                helper.setText(R.id.tv_type, item.comboName);

                View linearLayout = helper.getView(R.id.ll_group);

                if (selectedTypeIndex == helper.getPosition()) {
                    linearLayout.setBackgroundDrawable(CombinationFragment.this.getResources().getDrawable(R.drawable.btn_backgroud_full));
                } else {
                    linearLayout.setBackgroundDrawable(CombinationFragment.this.getResources().getDrawable(R.drawable.btn_gray1_full));
                }

            }
        };
        typeGridView.setAdapter(typeAdapter);
        typeAdapter.replaceAll(typeList);

        groupListView.setAdapter(groupAdapter);
        // Overscroll is disabled on the combination list.
        groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);    //禁止overscroll
    }

    @Override
    public void onMessage(Message msg) {

        // Handles replies from the trade connection. Within what 100, each arg1 block breaks once
        // its payload type matches; a wrong payload type falls through to the next test.
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1 + ",arg2:" + msg.arg2);


        // Every reply except the 115 strategy-type data hides the progress bar up front.
        if (msg.arg1 != 115) {
            progressBar.setVisibility(View.GONE);
        }

        switch (msg.what) {
            case 100:
                // A 218 reply carrying MDBF ends handling with no further action.
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof MDBF) {
                        MDBF packet = (MDBF) msg.obj;

                        break;
                    }
                }

                // Positions reply for the query sent by queryPositions.
                if (msg.arg2 == 16 && msg.arg1 == 8) {
                    if (msg.obj instanceof MDBFNew) {
                        loadPositions((MDBFNew) msg.obj);
                        break;
                    }
                }

                // Contract-info reply for the ZXJ flow. It only applies when its contract code
                // equals selectedPosition.hydm, and each such reply decrements pendingCount.
                if (msg.arg1 == 1 && msg.arg2 == 16) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew packet = (MDBFNew) msg.obj;
                        String hydm = packet.getString(736);
                        String zqdm = packet.getString(183);
                        String zqmc = packet.getString(184);
                        String dwbzj = packet.getString(1714);

                        if (selectedPosition != null && !StringUtils.isEmpty(selectedPosition.hydm)) {
                            if (TextUtils.equals(selectedPosition.hydm, hydm)) {
                                pendingCount--;
                                selectedPosition.zqdm = zqdm;
                                selectedPosition.zqmc = zqmc;
                                //填充dwbzj
                                selectedPosition.dwbzj = dwbzj;
                                //PositionInfo1 填充缺失关键数据
                                if (currentDepositInfo != null && !StringUtils.isEmpty(currentDepositInfo.cldm)) {
                                    if (TextUtils.equals(currentDepositInfo.cldm, "ZXJ")) {
                                        if (selectedPosition != null && currentDepositInfo.topValues != null) {
                                            if (selectedPosition == null) {
                                                break;
                                            }
                                            if (selectedPosition.bdFlag != 1) {
                                                break;
                                            }
                                            // kysl and kbsl both take the position's kysl. The
                                            // per-unit margin is bzj / kysl when both are
                                            // positive, for example "3000" and "2" give 1500, and
                                            // otherwise falls back to the dwbzj just returned. A
                                            // non-numeric bzj or kysl makes parseDouble throw.
                                            currentDepositInfo.kysl = currentDepositInfo.kbsl = selectedPosition.kysl;
                                            if (Double.parseDouble(selectedPosition.bzj) > 0 && Double.parseDouble(selectedPosition.kysl) > 0) {
                                                currentDepositInfo.dwbzjsq = NumConverter.divide(selectedPosition.bzj, selectedPosition.kysl, 2);
                                            } else {
                                                currentDepositInfo.dwbzjsq = selectedPosition.dwbzj;
                                            }
                                            currentDepositInfo.dwbzjsf = "0";
                                            currentDepositInfo.bzjsf = "0";
                                            currentDepositInfo.isShowbzjsq = true;
                                            currentDepositInfo.isShowbzjsf = false;

                                            //请求保证金计算
                                            if (pendingCount == 0) {
                                                submitGroupDeposit(currentDepositInfo);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                }

                // Margin reply to submitGroupDeposit: field 825 becomes kbsl of the tapped item
                // before the dialog opens, and dialog errors are only logged.
                if (msg.arg1 == 112) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew packet = (MDBFNew) msg.obj;
                        String content = packet.getString(825);
                        if (currentDepositInfo != null) {
                            //弹出申报对话框
                            try {
                                currentDepositInfo.kbsl = content;

                                showDepositDialog(currentDepositInfo);
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }

                        }
                        break;
                    }
                }

                // Entrust reply: shows the order number from field 193, then posts -8 so positions
                // reload one second later.
                if (msg.arg1 == 113) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew packet = (MDBFNew) msg.obj;
                        String content = "委托编号:" + packet.getString(193);

                        showMessageDialog(content);

                        mainHandler.sendEmptyMessageDelayed(-8, 1000L);
                        break;
                    }
                }

                // Strategy-type data for this page: the first entry gets its display name from its
                // code, becomes the selected type, and the list is rebuilt; an empty list is
                // ignored.
                if (msg.arg1 == 115) {
                    if (msg.obj instanceof ZuHeCeLueTypeData) {
                        ZuHeCeLueTypeData data = (ZuHeCeLueTypeData) msg.obj;
                        if (data.pageId == pageId) {
                            if (data.zuHeCelueTypeList == null || data.zuHeCelueTypeList.size() == 0) {
                                break;
                            }
                            ZuHeCelueType zuHeCelueType = data.zuHeCelueTypeList.get(0);
                            assignComboName(zuHeCelueType);
                            selectedType = zuHeCelueType;
                            computeCombinations(selectedType);
                        }
                        break;
                    }
                }

                break;
            // Fired by the delayed post after an entrust reply.
            case -8:
                reloadIfVisible();
                break;
            case 102:
                break;
            // Unknown what values hide the progress bar, covering the 115 case that skipped the
            // earlier hide.
            default:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent message) {
        // A wrapped Message is handed straight to the quote handler on the main thread, not
        // queued.
        if (message.getMessage() != null) {
            handler.handleMessage(message.getMessage());
        }

        message.getType();

        int requestId = message.getWhat();
        int funcid = message.getSubType();
        int protid = message.getMainType();

        // Only protocol 16 function 1 and 8 replies are repacked for onMessage. Because msg.what
        // carries the request id, they are processed only when that id is 100; any other id falls
        // into onMessage's default branch.
        if (protid == 16 && (funcid == 1 || funcid == 8)) {
            Message msg = new Message();
            msg.arg1 = funcid;
            msg.arg2 = protid;
            msg.obj = message.getData();
            msg.what = requestId;

            onMessage(msg);
        }

    }

    /**
     * 发送保证金申报
     */
    private void submitGroupDeposit(GroupDepositInfo depositInfo) {
        // Builds the 112 margin request from a combination item. Market 1 or 2 is used as is, 18
        // maps to 1, 19 to 2 and anything else to 1, and that market selects the main shareholder
        // account. A second leg is sent only when bottomValues exists, which single-leg ZBD/ZXJ
        // items leave null.
        GroupDepositBean requestModel = new GroupDepositBean();
        requestModel.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        requestModel.passWord = app.qqAccountInfo.mBasicInfo.PassWord;


        requestModel.market = depositInfo.topValues.tradeMarket;
        int market = 1;
        if (requestModel.market == 1 || requestModel.market == 2) {
            market = requestModel.market;
        } else if (requestModel.market == 18) {
            market = 1;
        } else if (requestModel.market == 19) {
            market = 2;
        }
        requestModel.gdzh = app.qqAccountInfo.getMainAccount(market);

        requestModel.comboCode = depositInfo.cldm;
        requestModel.comboId = "";
        // type is the 45 that buildDepositInfo gives every item.
        requestModel.type = depositInfo.type;

        requestModel.LegCode1 = depositInfo.topValues.hydm;
        requestModel.LegDirect1 = depositInfo.topValues.type;

        if (depositInfo.bottomValues != null) {

            requestModel.LegCode2 = depositInfo.bottomValues.hydm;
            requestModel.LegDirect2 = depositInfo.bottomValues.type;
        }

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);

            app.mTradeqqNet.sendGroupDeposit112(requestModel);
        }
    }

    /**
     * 发送委托信息
     */
    private void submitEntrust(GroupDepositInfo depositInfo, String wtNum) {
        // Same fields and market mapping as submitGroupDeposit, plus the wtNum the user confirmed;
        // the 113 reply returns to onMessage through mainHandler.
        GroupDepositBean requestModel = new GroupDepositBean();
        requestModel.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        requestModel.passWord = app.qqAccountInfo.mBasicInfo.PassWord;

        requestModel.market = depositInfo.topValues.tradeMarket;

        int market = 1;
        if (requestModel.market == 1 || requestModel.market == 2) {
            market = requestModel.market;
        } else if (requestModel.market == 18) {
            market = 1;
        } else if (requestModel.market == 19) {
            market = 2;
        }

        requestModel.gdzh = app.qqAccountInfo.getMainAccount(market);

        requestModel.comboCode = depositInfo.cldm;
        requestModel.comboId = "";
        requestModel.type = depositInfo.type;

        requestModel.LegCode1 = depositInfo.topValues.hydm;
        requestModel.LegDirect1 = depositInfo.topValues.type;

        if (depositInfo.bottomValues != null) {

            requestModel.LegCode2 = depositInfo.bottomValues.hydm;
            requestModel.LegDirect2 = depositInfo.bottomValues.type;
        }

        requestModel.wtNum = wtNum;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);

            app.mTradeqqNet.queryGroupDeposit113(requestModel);
        }


        L.i(requestModel.toString());
    }

    /**
     * 根据组合策略类型，从持仓中生成所有可申报的组合
     */
    public void computeCombinations(ZuHeCelueType item) {
        // Rebuilds depositList from the current positions for one strategy type; a null type
        // leaves the list untouched.
        if (item == null) return;
        //清空原有组合项
        depositList.clear();

        List<PositionInfo> buys = new ArrayList<>(); //买入持仓
        List<PositionInfo> sells = new ArrayList<>(); //卖出持仓
        // Locked (bdFlag 1) positions are split by market regardless of filterMarket; only the ZXJ
        // path reads these two lists.
        List<PositionInfo> serial = new ArrayList<>(); //市场 18/1 的备兑锁定持仓
        List<PositionInfo> lockPositions = new ArrayList<>(); //市场 19/2 的备兑锁定持仓
        //过滤准备数据
        for (PositionInfo info1 : positions) {
            // Positions with empty or non-positive kysl take no part at all; a non-numeric kysl
            // makes parseDouble throw.
            if (TextUtils.isEmpty(info1.kysl) || Double.parseDouble(info1.kysl) <= 0)
                continue;
            if (info1.tradeMarket == 19 || info1.tradeMarket == 2) {
                if (info1.bdFlag == 1) lockPositions.add(info1);
            } else if (info1.tradeMarket == 18 || info1.tradeMarket == 1) {
                if (info1.bdFlag == 1) serial.add(info1);
            }
            // Direction 0 goes to buys and 1 to sells, each only when its market belongs to the
            // same pair as filterMarket. Locked positions land here too; matchNonExercised later
            // drops them from pairs.
            switch (info1.type) {
                case 0:
                    switch (filterMarket) {
                        case 18:
                        case 1:
                            if (info1.tradeMarket == 18 || info1.tradeMarket == 1) buys.add(info1);
                            break;
                        case 19:
                        case 2:
                            if (info1.tradeMarket == 19 || info1.tradeMarket == 2) buys.add(info1);
                            break;
                    }
                    break;
                case 1:
                    switch (filterMarket) {
                        case 18:
                        case 1:
                            if (info1.tradeMarket == 18 || info1.tradeMarket == 1)
                                sells.add(info1);
                            break;
                        case 19:
                        case 2:
                            if (info1.tradeMarket == 19 || info1.tradeMarket == 2) sells.add(info1);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        //确认腿数 - 2 双腿配对 / 1 单腿
        List<PositionInfo> legList1;//保存 List1 列表
        List<PositionInfo> legList2;//保存 List2 列表
        // legDirect "0" selects buys and "1" sells. Both legs may point at the same list, and any
        // other value stops the rebuild before the adapter is updated.
        if (item.legCount == 2) {
            if ("0".equals(item.legDirect1)) {
                legList1 = buys;
            } else if ("1".equals(item.legDirect1)) {
                legList1 = sells;
            } else {
                legList1 = null;
            }
            if ("0".equals(item.legDirect2)) {
                legList2 = buys;
            } else if ("1".equals(item.legDirect2)) {
                legList2 = sells;
            } else {
                legList2 = null;
            }
            //方向未定义时不处理
            if (legList1 == null || legList2 == null) {
                return;
            }
            // Every ordered pair (leg1, leg2) is tried, so one position can appear in several
            // combinations.
            for (PositionInfo info : legList1) {
                if (info == null || StringUtils.isEmpty(info.kysl)) continue;
                if ("0".equals(info.kysl)) continue;
                for (PositionInfo info2 : legList2) {
                    if (info2 == null || StringUtils.isEmpty(info2.kysl)) continue;
                    if ("0".equals(info2.kysl)) continue;
                    matchLegs(item, info, info2);
                }
            }
        } else if (item.legCount == 1) {//单边持仓不存在配对情况
            // ZXJ picks the locked list by the type's exchangeNum, not by filterMarket;
            // exchangeNum values other than 1, 2, 18 and 19 produce no items.
            if ("ZXJ".equals(item.comboCode)) {//处理备兑转普通特殊情况
                switch (item.exchangeNum) {
                    case 2:
                    case 19:
                        for (PositionInfo info : lockPositions) {
                            if (info == null || StringUtils.isEmpty(info.kysl))
                                continue;
                            if ("0".equals(info.kysl)) continue;
                            buildDepositInfo(item, info, null);
                        }
                        break;
                    case 1:
                    case 18:
                        for (PositionInfo positionInfo : serial) {
                            if (positionInfo == null || StringUtils.isEmpty(positionInfo.kysl))
                                continue;
                            if ("0".equals(positionInfo.kysl)) continue;
                            buildDepositInfo(item, positionInfo, null);
                        }
                        break;
                }
            } else {
                // Other single-leg codes use buys or sells by legDirect1; buildDepositInfo applies
                // the code's own conditions.
                if ("0".equals(item.legDirect1)) {
                    legList1 = buys;
                } else if ("1".equals(item.legDirect1)) {
                    legList1 = sells;
                } else {
                    legList1 = null;
                }
                if (legList1 == null) {
                    return;
                }
                for (PositionInfo info : legList1) {
                    if (info == null || StringUtils.isEmpty(info.kysl)) continue;
                    if ("0".equals(info.kysl)) continue;
                    buildDepositInfo(item, info, null);
                }
            }
        }
        // Reached only when no early return fired; a legCount other than 1 or 2 ends here with an
        // empty list.
        groupAdapter.setItems(depositList);
        L.d("数据长度", "+++++++++++++++++++++++++++++++++++++" + depositList.size());
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 两腿持仓配对入口
     *
     * @param item
     * @param buyPos  第一腿持仓
     * @param sellPos 第二腿持仓
     */
    private void matchLegs(ZuHeCelueType item, PositionInfo buyPos, PositionInfo sellPos) {
        // First of a filter chain: same market, neither leg locked, contract types as required,
        // same underlying, same expiry and same unit when the type demands them, then the strike
        // relation. Each step either passes the pair on or drops it silently.
        if (item == null || buyPos == null || sellPos == null) {
            return;
        }
        matchSameMarket(item, buyPos, sellPos);
    }

    /**
     * 两腿须在同一交易市场
     *
     * @param item
     * @param l1
     * @param l2
     */
    private void matchSameMarket(ZuHeCelueType item, PositionInfo l1, PositionInfo l2) {
        if (item == null || l1 == null || l2 == null) {
            return;
        }
        // tradeMarket values are compared exactly, so 1 and 18 count as different markets here.
        if (l1.tradeMarket == l2.tradeMarket) {
            matchNonExercised(item, l1, l2);
        }
    }

    /**
     * 两腿均不能是备兑锁定持仓（bdFlag 为 1）
     *
     * @param item
     * @param l1
     * @param l2
     */
    private void matchNonExercised(ZuHeCelueType item, PositionInfo l1, PositionInfo l2) {
        if (item == null || l1 == null || l2 == null) {
            return;
        }
        // A pair is dropped if either leg is a locked position.
        if (l1.bdFlag == 1 || l2.bdFlag == 1) {
            return;
        }
        matchLegPair(item, l1, l2);
    }

    /**
     * 两腿合约类型须与策略要求的腿类型一致
     *
     * @param item
     * @param l1
     * @param l2
     */
    private void matchLegPair(ZuHeCelueType item, PositionInfo l1, PositionInfo l2) {
        if (item == null || l1 == null || l2 == null) {
            return;
        }
        if (StringUtils.isEmpty(l1.hyType)
                || StringUtils.isEmpty(l2.hyType)) {
            return;
        }
        if (StringUtils.isEmpty(item.legType1)
                || StringUtils.isEmpty(item.legType2)) {
            return;
        }
        // Order matters: leg1's hyType must equal legType1 and leg2's must equal legType2.
        if (TextUtils.equals(l1.hyType, item.legType1) && TextUtils.equals(l2.hyType, item.legType2)) {
            matchSameObject(item, l1, l2);
        }
    }

    /**
     * 策略要求同标的（sameObjectType 为 S）时，两腿合约名称中“购/沽”之前的部分须相同
     *
     * @param item
     * @param l1
     * @param l2
     */
    private void matchSameObject(ZuHeCelueType item, PositionInfo l1, PositionInfo l2) {
        if (!(item == null) && !(l1 == null) && !(l2 == null)) {
            // Without an "S" requirement the pair passes. With it, the text before the first 购
            // (otherwise 沽) of each name must match: "ABC购6月" and "ABC沽6月" both give "ABC". A name
            // with neither character gives an empty prefix and drops the pair.
            if (StringUtils.isEmpty(item.sameObjectType) || !TextUtils.equals(item.sameObjectType, "S")) {
                matchSameEndDate(item, l1, l2);
            } else {
                if (!StringUtils.isEmpty(l1.hyName) && !StringUtils.isEmpty(l2.hyName)) {
                    String hymc1 = "";
                    String hymc2 = "";

                    if (l1.hyName.contains("购")) {
                        int i = l1.hyName.indexOf("购");
                        hymc1 = l1.hyName.substring(0, i);
                    } else if (l1.hyName.contains("沽")) {
                        int i = l1.hyName.indexOf("沽");
                        hymc1 = l1.hyName.substring(0, i);
                    }

                    if (l2.hyName.contains("购")) {
                        int i = l2.hyName.indexOf("购");
                        hymc2 = l2.hyName.substring(0, i);
                    } else if (l2.hyName.contains("沽")) {
                        int i = l2.hyName.indexOf("沽");
                        hymc2 = l2.hyName.substring(0, i);
                    }

                    if (!StringUtils.isEmpty(hymc1) && !StringUtils.isEmpty(hymc2) && TextUtils.equals(hymc1, hymc2)) {
                        matchSameEndDate(item, l1, l2);
                    }
                }
            }
        }
    }

    /**
     * 策略要求同到期日（sameEndDateType 为 S）时，两腿到期日须相同
     *
     * @param item
     * @param l1
     * @param l2
     */
    private void matchSameEndDate(ZuHeCelueType item, PositionInfo l1, PositionInfo l2) {
        if (!(item == null) && !(l1 == null) && !(l2 == null)) {
            // With "S" required, both dqDate strings must be non-empty and equal; otherwise the
            // check is skipped.
            if (StringUtils.isEmpty(item.sameEndDateType) || !TextUtils.equals(item.sameEndDateType, "S")) {
                matchSameUnit(item, l1, l2);
            } else if (!StringUtils.isEmpty(l1.dqDate) && !StringUtils.isEmpty(l2.dqDate)) {
                if (TextUtils.equals(l1.dqDate, l2.dqDate)) {
                    matchSameUnit(item, l1, l2);
                }
            }
        }
    }

    /**
     * 策略要求同合约单位（sameUnitType 为 S）时，两腿合约单位须相同
     *
     * @param item
     * @param l1
     * @param l2
     */
    private void matchSameUnit(ZuHeCelueType item, PositionInfo l1, PositionInfo l2) {
        if (!(item == null) && !(l1 == null) && !(l2 == null)) {
            // With "S" required, the short unit values must be equal.
            if (StringUtils.isEmpty(item.sameUnitType) || !TextUtils.equals(item.sameUnitType, "S")) {
                matchByPrice(item, l1, l2);
            } else if (l1.unit == l2.unit) {
                matchByPrice(item, l1, l2);
            }
        }
    }

    /**
     * 按策略两腿的行权价关系（legRightNo1 / legRightNo2）过滤不满足条件的持仓
     *
     * @param item
     */
    private void matchByPrice(ZuHeCelueType item, PositionInfo l1, PositionInfo l2) {
        // Pairs with an empty strike are dropped. legRightNo 1/2 needs price1 > price2: strikes
        // "2.5" and "2.4" pass, "2.4" and "2.5" do not. 2/1 needs price1 < price2, and 1/1 or 2/2
        // need exactly equal doubles; any other combination builds nothing.
        if (item == null || l1 == null || l2 == null ||
                StringUtils.isEmpty(l1.xqj) || StringUtils.isEmpty(l2.xqj)) {
            return;
        }
        double price1 = Double.parseDouble(l1.xqj);
        double price2 = Double.parseDouble(l2.xqj);
        if (item.legRightNo1 == 1 && item.legRightNo2 == 2) {
            if (price1 > price2) {
                //通过所有的条件，生成结果
                buildDepositInfo(item, l1, l2);
            }
        } else if (item.legRightNo1 == 2 && item.legRightNo2 == 1) {
            if (price1 < price2) {
                //通过所有的条件，生成结果
                buildDepositInfo(item, l1, l2);
            }
        } else if ((item.legRightNo1 == 1 && item.legRightNo2 == 1) || (item.legRightNo1 == 2 && item.legRightNo2 == 2)) {
            if (price1 == price2) {
                //通过所有的条件，生成结果
                buildDepositInfo(item, l1, l2);
            }
        }
    }

    /**
     * 构建配对成功数据Bean（主要是申报组合界面的显示）
     *
     * @param item
     * @param l1
     * @param l2
     */
    private void buildDepositInfo(ZuHeCelueType item, PositionInfo l1, PositionInfo l2) {
        // Fills one item per accepted leg set with quantity and margin figures chosen by
        // comboCode, then shared fields. A code not listed below still adds an item with only the
        // shared fields set.
        if (item == null) {
            return;
        }
        GroupDepositInfo info = new GroupDepositInfo();

        if ("CNSJC".equals(item.comboCode)) {

            //  实现第一个 C+ 第二个 C
            if (l1 == null || l2 == null || !(TextUtils.equals(l1.hyType, "C") && TextUtils.equals(l2.hyType, "C"))) {
                return;
            }

            PositionInfo kcInfo = null;
            PositionInfo pcInfo = null;

            if (l1.type == 1) {
                pcInfo = l1;
            } else if (l1.type == 0) {
                kcInfo = l1;
            }

            if (l2.type == 1) {
                pcInfo = l2;
            } else if (l2.type == 0) {
                kcInfo = l2;
            }

            if (kcInfo == null || pcInfo == null) {
                return;
            }

            // The quantity is the smaller leg kysl with the decimal part removed. Seller per-unit
            // margin is the sell leg's bzj / kysl. Example: bzj 6000, kysl 3, other leg kysl 5
            // gives kysl 3, dwbzjsf 2000, bzjsf 6000.
            info.kysl = NumConverter.removeDecimalPoint(NumConverter.min(l1.kysl, l2.kysl));
            info.dwbzjsq = "0";
            //卖方单位保证金
            info.dwbzjsf = NumConverter.divide(pcInfo.bzj, pcInfo.kysl, 2);
            info.bzjsf = NumConverter.multiply(info.dwbzjsf, info.kysl, 2);

            info.isShowbzjsq = false;
            info.isShowbzjsf = true;
        } else if ("CXSJC".equals(item.comboCode)) {


            //  实现第一个 C+ 第二个 C
            if (l1 == null || l2 == null || !(TextUtils.equals(l1.hyType, "C") && TextUtils.equals(l2.hyType, "C"))) {
                return;
            }

            PositionInfo kcInfo = null;
            PositionInfo pcInfo = null;

            if (l1.type == 1) {
                pcInfo = l1;
            } else if (l1.type == 0) {
                kcInfo = l1;
            }

            if (l2.type == 1) {
                pcInfo = l2;
            } else if (l2.type == 0) {
                kcInfo = l2;
            }

            if (kcInfo == null || pcInfo == null) {
                return;
            }

            info.kysl = NumConverter.removeDecimalPoint(NumConverter.min(l1.kysl, l2.kysl));

            // Buyer margin is (buy strike − sell strike) × sell unit, and seller margin is the
            // sell leg's per-unit margin minus that. Example: 2.6 and 2.5 with unit 10000 give
            // 1000; sell bzj 6000 over kysl 2 gives 3000 − 1000 = 2000 per unit.
            info.dwbzjsq = NumConverter.multiply(NumConverter.sub(kcInfo.xqj, pcInfo.xqj), pcInfo.unit + "", 2);

            //卖方单位保证金
            info.dwbzjsf = NumConverter.sub(NumConverter.divide(pcInfo.bzj, pcInfo.kysl, 2), info.dwbzjsq);
            info.bzjsf = NumConverter.multiply(info.dwbzjsf, info.kysl, 2);

            info.isShowbzjsq = true;
            info.isShowbzjsf = true;
        } else if ("PNSJC".equals(item.comboCode)) {


            //  实现第一个 P+ 第二个 P
            if (l1 == null || l2 == null || !(TextUtils.equals(l1.hyType, "P") && TextUtils.equals(l2.hyType, "P"))) {
                return;
            }

            PositionInfo kpInfo = null;
            PositionInfo pcInfo = null;

            if (l1.type == 1) {
                pcInfo = l1;
            } else if (l1.type == 0) {
                kpInfo = l1;
            }

            if (l2.type == 1) {
                pcInfo = l2;
            } else if (l2.type == 0) {
                kpInfo = l2;
            }

            if (kpInfo == null || pcInfo == null) {
                return;
            }

            info.kysl = NumConverter.removeDecimalPoint(NumConverter.min(l1.kysl, l2.kysl));

            // Same as the call spread above except the strike difference is sell strike minus buy
            // strike.
            info.dwbzjsq = NumConverter.multiply(NumConverter.sub(pcInfo.xqj, kpInfo.xqj), pcInfo.unit + "", 2);

            //卖方单位保证金
            info.dwbzjsf = NumConverter.sub(NumConverter.divide(pcInfo.bzj, pcInfo.kysl, 2), info.dwbzjsq);
            info.bzjsf = NumConverter.multiply(info.dwbzjsf, info.kysl, 2);

            info.isShowbzjsq = true;
            info.isShowbzjsf = true;
        } else if ("PXSJC".equals(item.comboCode)) {


            //  实现第一个 P+ 第二个 P
            if (l1 == null || l2 == null || !(TextUtils.equals(l1.hyType, "P") && TextUtils.equals(l2.hyType, "P"))) {
                return;
            }

            // Only the sell leg is required, l1 checked first; the buy leg is not checked and the
            // buyer margin is 0.
            PositionInfo pcInfo = null;
            if (l1.type == 1) {
                pcInfo = l1;
            } else if (l2.type == 1) {
                pcInfo = l2;
            }

            if (pcInfo == null) {
                return;
            }

            //被行权方初始保证金
            info.kysl = NumConverter.removeDecimalPoint(NumConverter.min(l1.kysl, l2.kysl));
            info.dwbzjsq = "0";
            info.dwbzjsf = NumConverter.divide(pcInfo.bzj, pcInfo.kysl, 2);

            info.bzjsf = NumConverter.multiply(info.dwbzjsf, info.kysl, 2);

            info.isShowbzjsq = false;
            info.isShowbzjsf = true;
        } else if ("KS".equals(item.comboCode)) {

            //  一个 C + 一个 P
            if (l1 == null || l2 == null || !(l1.type == 1 && l2.type == 1)) {
                return;
            }

            PositionInfo kcInfo = null;
            PositionInfo kpInfo = null;

            if (TextUtils.equals(l1.hyType, "C")) {
                kcInfo = l1;
            } else if (TextUtils.equals(l1.hyType, "P")) {
                kpInfo = l1;
            }

            if (TextUtils.equals(l2.hyType, "C")) {
                kcInfo = l2;
            } else if (TextUtils.equals(l2.hyType, "P")) {
                kpInfo = l2;
            }

            if (kcInfo == null || kpInfo == null) {
                return;
            }

            info.kysl = NumConverter.removeDecimalPoint(NumConverter.min(l1.kysl, l2.kysl));
            double cbzjsq = 0;
            double cbzjsf = 0;

            // cbzjsq is l1's per-unit margin and cbzjsf l2's, each left 0 when that kysl is not
            // positive.
            double bzj1 = Double.parseDouble(l1.bzj);
            double kysl1 = Double.parseDouble(l1.kysl);
            if (kysl1 > 0) {
                cbzjsq = bzj1 / kysl1;
            }

            double bzj2 = Double.parseDouble(l2.bzj);
            double kysl2 = Double.parseDouble(l2.kysl);
            if (kysl2 > 0) {
                cbzjsf = bzj2 / kysl2;
            }

            // When both per-unit margins are equal, js is the larger of the two zrjsjPrice values;
            // otherwise it is the zrjsjPrice of the leg with the smaller per-unit margin.
            double js;
            if (cbzjsq == cbzjsf) {
                js = Double.parseDouble(NumConverter.max(l1.zrjsjPrice, l2.zrjsjPrice));
            } else {
                if (cbzjsq > cbzjsf) {
                    js = Double.parseDouble(l2.zrjsjPrice);
                } else {
                    js = Double.parseDouble(l1.zrjsjPrice);
                }
            }


            // Buyer figure is max(c, p) + js × l1.unit and seller figure is c + p minus that.
            // Example: c 4000, p 3000, js 0.05, unit 10000 give 4500 and 2500; with kysl 2, bzjsf
            // is 5000.
            info.dwbzjsq = NumConverter.add(String.valueOf(Math.max(cbzjsq, cbzjsf)), String.valueOf(js * l1.unit), 2);

            //( c + p ) - ( max ( c , p )  +  unit  * js )
            info.dwbzjsf = NumConverter.add(String.valueOf((cbzjsq + cbzjsf) - (Math.max(cbzjsq, cbzjsf) + js * l1.unit)), "0", 2);

            info.bzjsf = NumConverter.multiply(info.dwbzjsf, info.kysl, 2);

            info.isShowbzjsq = true;
            info.isShowbzjsf = true;
        } else if ("KKS".equals(item.comboCode)) {

            //  一个 C + 一个 P
            if (l1 == null || l2 == null || !(l1.type == 1 && l2.type == 1)) {
                return;
            }

            PositionInfo kcInfo = null;
            PositionInfo kpInfo = null;

            if (TextUtils.equals(l1.hyType, "C")) {
                kcInfo = l1;
            } else if (TextUtils.equals(l1.hyType, "P")) {
                kpInfo = l1;
            }

            if (TextUtils.equals(l2.hyType, "C")) {
                kcInfo = l2;
            } else if (TextUtils.equals(l2.hyType, "P")) {
                kpInfo = l2;
            }

            if (kcInfo == null || kpInfo == null) {
                return;
            }

            info.kysl = NumConverter.removeDecimalPoint(NumConverter.min(l1.kysl, l2.kysl));

            double cbzjsq = 0;
            double cbzjsf = 0;

            double bzj1 = Double.parseDouble(l1.bzj);
            double kysl1 = Double.parseDouble(l1.kysl);
            if (kysl1 > 0) {
                cbzjsq = bzj1 / kysl1;
            }

            double bzj2 = Double.parseDouble(l2.bzj);
            double kysl2 = Double.parseDouble(l2.kysl);
            if (kysl2 > 0) {
                cbzjsf = bzj2 / kysl2;
            }

            double js;
            if (cbzjsq == cbzjsf) {
                js = Double.parseDouble(NumConverter.max(l1.zrjsjPrice, l2.zrjsjPrice));
            } else {
                if (cbzjsq > cbzjsf) {
                    js = Double.parseDouble(l2.zrjsjPrice);
                } else {
                    js = Double.parseDouble(l1.zrjsjPrice);
                }
            }


            info.dwbzjsq = NumConverter.add(String.valueOf(Math.max(cbzjsq, cbzjsf)), String.valueOf(js * l1.unit), 2);

            //( c + p ) - ( max ( c , p )  +  unit  * js )
            info.dwbzjsf = NumConverter.add(String.valueOf((cbzjsq + cbzjsf) - (Math.max(cbzjsq, cbzjsf) + js * l1.unit)), "0", 2);

            info.bzjsf = NumConverter.multiply(info.dwbzjsf, info.kysl, 2);


            info.isShowbzjsq = true;
            info.isShowbzjsf = true;
        } else if ("ZBD".equals(item.comboCode)) {
            // A single unlocked (bdFlag 0) sell call. Its kysl is kept as is, not stripped of
            // decimals, and per-unit seller margin is bzj / kysl.
            if (l1 == null) return;
            //单边持仓

            if (l1.bdFlag != 0) return;
            if (l1.type != 1 || !TextUtils.equals(l1.hyType, "C")) {
                return;
            }

            info.kysl = l1.kysl;
            info.dwbzjsq = "0";

            //卖方单位保证金
            info.dwbzjsf = NumConverter.divide(l1.bzj, info.kysl, 2);
            info.bzjsf = NumConverter.multiply(info.dwbzjsf, info.kysl, 2);

            info.isShowbzjsq = false;
            info.isShowbzjsf = true;
        } else if ("ZXJ".equals(item.comboCode)) {
            //单边持仓
            if (l1 == null) return;
            // A single locked position. Its per-unit figure falls back to the position's dwbzj
            // when bzj or kysl is not positive; tapping the item refreshes these figures from a
            // contract-info query.
            if (l1.bdFlag != 1) return;

            info.kysl = l1.kysl;

            if (Double.parseDouble(l1.bzj) > 0 && Double.parseDouble(l1.kysl) > 0) {
                info.dwbzjsq = NumConverter.divide(l1.bzj, l1.kysl, 2);
            } else {
                info.dwbzjsq = l1.dwbzj;
            }

            info.dwbzjsf = "0";

            info.bzjsf = "0";

            info.isShowbzjsq = true;
            info.isShowbzjsf = false;
        }
        // kbsl stays "0" until the 112 reply fills it. topValues must be set because both request
        // builders read its market and code.
        info.kbsl = "0";
        info.topValues = l1;
        info.bottomValues = l2;
        info.cldm = item.comboCode;
        info.clmc = item.comboName;
        info.type = 45;
        info.title = "组合申报";
        String hymcTop = "";
        String hymcBottom = "";
        // The display name is the text before 购 or 沽 in each leg name; equal prefixes give one
        // name. A single-leg item gets "ABC " with a trailing space, since the empty bottom prefix
        // differs from the top.
        if (l1 != null && !StringUtils.isEmpty(l1.hyName) && l1.hyName.contains("购")) {
            int i = l1.hyName.indexOf("购");
            hymcTop = l1.hyName.substring(0, i);
        } else if (l1 != null && !StringUtils.isEmpty(l1.hyName) && l1.hyName.contains("沽")) {
            int i = l1.hyName.indexOf("沽");
            hymcTop = l1.hyName.substring(0, i);
        }

        if (l2 != null && !StringUtils.isEmpty(l2.hyName) && l2.hyName.contains("购")) {
            int i = l2.hyName.indexOf("购");
            hymcBottom = l2.hyName.substring(0, i);
        } else if (l2 != null && !StringUtils.isEmpty(l2.hyName) && l2.hyName.contains("沽")) {
            int i = l2.hyName.indexOf("沽");
            hymcBottom = l2.hyName.substring(0, i);
        }

        if (TextUtils.equals(hymcTop, hymcBottom)) {
            info.zqmc = hymcTop;
        } else {
            info.zqmc = hymcTop + " " + hymcBottom;
        }

        depositList.add(info);
        //排序
        Collections.sort(depositList);
        groupAdapter.setItems(depositList);
    }

    /**
     * 根据组合策略代码设置策略名称
     *
     * @param type
     */
    private ZuHeCelueType assignComboName(ZuHeCelueType type) {
        // Fills comboName in place and returns the same object; an unknown code gives an empty
        // name, and a null comboCode makes the string switch throw NullPointerException.
        String name;
        switch (type.comboCode) {
            case "CNSJC":
                name = "认购牛市价差";
                break;
            case "CXSJC":
                name = "认购熊市价差";
                break;
            case "PNSJC":
                name = "认沽牛市价差";
                break;
            case "PXSJC":
                name = "认沽熊市价差";
                break;
            case "KS":
                name = "跨式空头";
                break;
            case "KKS":
                name = "宽跨式空头";
                break;
            case "ZBD":
                name = "普通转备兑";
                break;
            case "ZXJ":
                name = "备兑转普通";
                break;
            default:
                name = "";
                break;
        }
        type.comboName = name;
        return type;
    }

    /**
     * 持仓列表加载持仓(新版)
     *
     * @param msg
     */
    public void loadPositions(MDBFNew msg) {
        // Replaces positions and stocks with the reply's records, reading each field by its
        // numeric id. Each record's configured column values are also stored trimmed, keyed by
        // field id.
        positions.clear();
        stocks.clear();
        PositionInfo positionInfo;
        int cnt = msg.getRecordCount();
        for (int i = 0; i < cnt; i++) {
            msg.moveToRecord(i);
            positionInfo = new PositionInfo();

            positionInfo.tradeMarket = msg.getInt(22);

            positionInfo.gdzh = msg.getString(190); //股东帐号
            positionInfo.hyName = msg.getString(737);
            positionInfo.hydm = msg.getString(736); //合约代码

            positionInfo.typeName = msg.getString(1752);
            positionInfo.kysl = msg.getString(212);
            positionInfo.fdyk = msg.getString(198);
            positionInfo.isHasPosition = true;
            positionInfo.num = msg.getString(1753);
            positionInfo.hyType = msg.getString(1704);
            positionInfo.contractID = msg.getString(1758); //合约编码
            positionInfo.bdFlag = msg.getInt(1751); //备兑锁定标志
            positionInfo.bdName = msg.getString(1754); //备兑锁定名称
            positionInfo.sjcc = msg.getString(287);
            positionInfo.cjsz = msg.getString(264);
            positionInfo.CBJ = msg.getString(285);
            positionInfo.bzj = msg.getString(1755);
            positionInfo.buyCb = msg.getString(288);
            positionInfo.type = msg.getInt(1032);
            positionInfo.xj = msg.getString(192);
            positionInfo.ccjj = msg.getString(263);
            positionInfo.comboAmount = msg.getString(2091);

            for (int key : fieldKeys) {
                String value = msg.getString(key).trim();
                positionInfo.reponseValues.put(key, value);
            }
            positions.add(positionInfo);

            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = positionInfo.hydm;
            // tradeMarket 1 or 18 is requested on quote market 18. Every other value is requested
            // on 19.
            stockInfo.market = (byte) ((positionInfo.tradeMarket == 1 || positionInfo.tradeMarket == 18) ? 18 : 19);
            stocks.add(stockInfo);
        }

        // A fixed list of quote field ids is sent with every request, tagged with pageId so
        // handler can recognise the reply.
        List<Integer> nameRequestIds = new ArrayList<>();
        nameRequestIds.add(10);
        nameRequestIds.add(32);
        nameRequestIds.add(19);
        nameRequestIds.add(188);
        nameRequestIds.add(5);
        nameRequestIds.add(72);
        nameRequestIds.add(73);
        nameRequestIds.add(163);
        nameRequestIds.add(189);
        nameRequestIds.add(160);

        if (app != null && app.mHqNet != null) {
            // Quote replies go to handler, not mainHandler, which is where the what 100 / arg1 36
            // check runs.
            app.mHqNet.setHandler(handler);
            HqNetProcess.requestQuotes(app.mHqNet, stocks, nameRequestIds, pageId);
        }
    }

    /**
     * 组合项点击事件
     *
     * @param item
     * @param position
     */
    @Override
    public void onItemClick2(GroupDepositInfo item, int position, View view) {
        // Stores the tap first so later replies and the dialog use this item. A ZXJ item first
        // queries contract info for its top leg and defers the 112 request until onMessage's 1/16
        // branch. Every other code sends the 112 request at once.
        currentDepositInfo = item;
        selectedPosition = null;
        if (item == null) {
            return;
        }


        if (item != null && !StringUtils.isEmpty(item.cldm) && TextUtils.equals("ZXJ", item.cldm)) {
            if (item.topValues != null) {
                selectedPosition = item.topValues;
                //查询合约信息
                pendingCount = 1;
                queryHolding(selectedPosition);
            }
        } else {
            submitGroupDeposit(currentDepositInfo);
        }
    }

    /**
     * 查询合约信息（标的代码、名称、单位保证金）
     *
     * @param positionInfo
     */
    private void queryHolding(PositionInfo positionInfo) {
        // Market 1 or 2 is used as is, 18 maps to 1 and 19 to 2; any other value leaves the bean's
        // default. The reply comes back as arg1 1, arg2 16.
        QuerQqinforBean qqinforBean = new QuerQqinforBean();
        qqinforBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        qqinforBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (positionInfo.tradeMarket == 1 || positionInfo.tradeMarket == 2) {
            qqinforBean.market = positionInfo.tradeMarket;
        } else {
            if (positionInfo.tradeMarket == 18) {
                qqinforBean.market = 1;
            } else if (positionInfo.tradeMarket == 19) {
                qqinforBean.market = 2;
            }
        }
        qqinforBean.gdzh = positionInfo.gdzh;
        qqinforBean.hydm = positionInfo.hydm;
        qqinforBean.hymc = positionInfo.hyName;
        qqinforBean.contractID = positionInfo.contractID;

        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQqInfo(qqinforBean);
        }
    }

    /**
     * 弹出保证金申报弹窗
     *
     * @param info
     */
    public void showDepositDialog(GroupDepositInfo info) {
        //弹出对话框提交申报
        GroupDepositDialog groupDepositDialog = GroupDepositDialog.newInstance(info);
        // The confirmed text becomes wtNum, and the entrust is built from currentDepositInfo as it
        // stands at confirm time, not from the info passed in.
        groupDepositDialog.setOnConfirmListener(s -> {
            //发送
            submitEntrust(currentDepositInfo, s);
        });
        groupDepositDialog.show(getFragmentManager(), "GroupDepositDialog");
    }

    /**
     * A new row view is scrolled, after layout via post, to the last registered view's x offset;
     * an offset of 0 needs no scroll. It is then added and linked to the full scrollViews list.
     */
    public void addScrollView(HScrollViewZHSB scrlloView) {
        //新加入的视图跟随最后一个视图的滚动位置
        if (!scrollViews.isEmpty()) {
            final int size = scrollViews.size();
            final int mx = scrollViews.get(size - 1).getScrollX();

            if (mx != 0) {
                groupListView.post(() -> scrlloView.scrollTo(mx, 0));
            }
        }
        scrollViews.add(scrlloView);
        scrlloView.setViews(scrollViews, this);
    }

}
