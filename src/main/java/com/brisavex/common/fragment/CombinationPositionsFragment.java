/*
 * Shows the account's option combination positions and lets the user split a selected combination
 * or close one of its legs. refreshCombinations sends two requests, a combination query and a
 * single-contract position query, and every reply comes back through mainHandler into onMessage,
 * which routes it by what, arg1 and arg2. The position reply fills positionList and asks for
 * quotes, and the quote reply copies prices into the positions and then into the combination rows.
 * A button click finds each leg's position, queries each leg's details, and after the last leg
 * reply queries the combination and runs computeDeposit, which opens the split dialog or the
 * single-close flow. The chain shares state across asynchronous replies: selectedGroup,
 * leg1Position, leg2Position, pendingQueries and operationType.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.SingleOrderActivity;
import com.brisavex.common.adapter.CombinationPositionsAdapter;
import com.brisavex.views.HyInforPickerWindow;
import com.brisavex.views.SeparateDialog;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.SinglePositionInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for every linked horizontal scroller, so the header and all rows scroll
 * together, and as the click listener for the split and single-close buttons.
 */
public class CombinationPositionsFragment  extends BaseFragment implements LinkageHScrollView.OnScrollViewListener, View.OnClickListener{

    private static final String TAG = CombinationPositionsFragment.class.getSimpleName();

    private LinearLayout lineRoot;
    private TextView nameView;//名称
    private LinearLayout titleContainer;//标题
    private LinkageHScrollView headerScroll;//标题滚动条
    private ListView listView;//持仓列表
    private RelativeLayout contentLayout;//真实内容
    private RelativeLayout bufferLayout;//缓冲布局
    private Button separateButton;// 拆分
    private Button singleButton;//单边平仓
    private GridView typeGrid;//组合类别显示
    /**
     * Static, so one value is shared by every instance; when it is false, refreshCombinations
     * skips exactly one refresh and sets it back to true.
     */
    public static boolean autoRefresh  = true;
    /**
     * Read from the skin manager in initViews and used as the background of the fixed name cell
     * and of each header cell built in loadColumns.
     */
    private int dividerColor;
    /**
     * Field keys of every column after the first, as loadColumns reads them from the config; each
     * key is one integer or an "a|b" pair, and applyGroupList and updateFloatingProfit both parse
     * them as integers.
     */
    private List<String> headerTitles = new ArrayList<>();//标题
    private CombinationPositionsAdapter positionAdapter;
    /**
     * The header scroller is added in initViews; any other scroller that is passed to
     * addScrollView is kept here as well, and each of them follows the one the user moves.
     */
    private List<LinkageHScrollView> scrollViews = new ArrayList<>();
    /**
     * Tags the quote request in applyPositionData; the quote handler ignores a reply unless its
     * first item carries this same id.
     */
    int pageId = 107;
    /**
     * queryGroupDeposit maps this value to the request market: 1 and 2 are sent unchanged, 18
     * becomes 1 and any other value becomes 2.
     */
    private int marketType = 18;//市场
    private List<ZuHeCelueType> comboTypes = new ArrayList<>();//组合类型
    private QuickAdapter<ZuHeCelueType> typeAdapter;
    /**
     * -1 together with a null selectedType means no type filter, and refreshCombinations then
     * queries with an empty combination code.
     */
    private int selectedTypeIndex = -1;//选中的组合类型
    private ZuHeCelueType selectedType = null;
    /**
     * Rebuilt from each position reply; findPosition, the quote handler and updateFloatingProfit
     * all read it.
     */
    private List<PositionInfo> positionList = new ArrayList<>();
    List<StockInfo> stockList = new ArrayList<> ();
    /**
     * Counts leg detail replies still outstanding: onClick sets it to 0 and adds one per leg it
     * queries, and each reply subtracts one. The combination query goes out when it reaches
     * exactly 0, so a leg reply that arrives before any click takes it from -1 to -2 and starts
     * nothing.
     */
    private int pendingQueries = -1;
    List<GroupPositionInfo> groupList = new ArrayList<>();
    /**
     * Set when a row is tapped and cleared by setMarketType; the button flow, the leg replies and
     * computeDeposit all act on it.
     */
    GroupPositionInfo selectedGroup;// 当前选择的组合持仓数据
    /**
     * Resolved from positionList on each button click and filled in with code, name and dwbzj by
     * the leg detail reply.
     */
    PositionInfo leg1Position;// 持仓情况
    PositionInfo leg2Position;// 持仓情况
    private Timer positionTimer;//持仓定时器
    /**
     * -1 means no action, 0 means split and 1 means single-leg close; it is set by the buttons and
     * read once computeDeposit has finished.
     */
    private int operationType = -1;
    /**
     * Quote fields requested for every position; initAdapter fills it before the first refresh.
     */
    List<Integer> fieldIds = new ArrayList<> ();
    /**
     * Last horizontal offset; addScrollView applies it to each newly added scroller so that new
     * rows line up with the rest.
     */
    public int scrollX = 0;

    /**
     * Receives every network reply sent to mainHandler, plus the quote replies forwarded from the
     * event bus. Case 100 dispatches on arg1, and sometimes on arg2, to the position, quote, leg
     * detail, combination query, order and combination list handlers.
     */
    @Override
    public void onMessage(Message msg) {
        // Replies that arrive while the fragment is hidden are dropped, and their data is only
        // rebuilt by the refresh that runs when the fragment is shown again.
        if (isHidden()) {
            return;
        }

        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Position list reply; applyPositionData rebuilds positionList and asks for
                // quotes.
                if (msg.arg1 == 218 && msg.obj instanceof MDBF) {
                    applyPositionData((MDBF) msg.obj);
                } else if (msg.arg1 == 36) {

                    // Quote reply; the cast is unchecked, so the items are assumed to be
                    // StockInfo.
                    List<StockInfo> items = (List<StockInfo>) msg.obj;
                    // The pageId check keeps quotes requested by other pages from being written
                    // into these positions.
                    if (items != null && items.size() > 0 && items.get(0) != null &&
                            items.get(0).pageId == pageId) {

                        // Each quote is compared with every position, and every position whose
                        // contract code matches is updated, so a long row and a short row of the
                        // same contract both get the prices.
                        for (StockInfo info : items) {
                            for (int i = 0; i < positionList.size(); i++) {

                                PositionInfo positionInfo = positionList.get(i);
                                if (TextUtils.equals(info.zqdm, positionInfo.hydm)) {

                                    // A nowPrice already set from the position reply is kept; the
                                    // quote fills it only when it is empty, and it prefers jrjsj
                                    // when that is above zero, otherwise now.
                                    if (StringUtils.isEmpty(positionInfo.nowPrice)) {
                                        if (info.jrjsj > 0) {
                                            positionInfo.nowPrice = NumConverter.Int2Decimal(info.jrjsj, info.priceTimes, info.priceTimes);
                                        } else {
                                            positionInfo.nowPrice = NumConverter.Int2Decimal(info.now, info.priceTimes, info.priceTimes);
                                        }
                                    }

                                    positionInfo.buyPrice = NumConverter.Int2Decimal(info.buy, info.priceTimes, info.priceTimes);
                                    positionInfo.sellPrice = NumConverter.Int2Decimal(info.sell, info.priceTimes, info.priceTimes);
                                    positionInfo.zrjsjPrice = NumConverter.Int2Decimal(info.ZRJSJ, info.priceTimes, info.priceTimes);
                                    positionInfo.xqj = NumConverter.Int2Decimal(info.zxj, info.priceTimes, info.priceTimes);
                                    // unit is used later in computeDeposit as the multiplier for
                                    // exercise-price differences.
                                    positionInfo.unit = info.VOLUNIT.shortValue();
                                    positionInfo.dqDate = String.valueOf(info.dqDate);

                                    SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
                                    // Days between the expiry date and today's date, both passed
                                    // to DateUtils.daysBetween as strings.
                                    positionInfo.dqDays = DateUtils.daysBetween(String.valueOf(info.dqDate),
                                            DateUtils.getCurDate());

                                }
                            }
                        }
                    }

                    // Runs after the quote has been merged, and also when the pageId check
                    // rejected it, so combination rows get prices that are current.
                    updateFloatingProfit();

                } else if (msg.arg1 == 1 && msg.arg2 == 16  && msg.obj instanceof MDBFNew) {
                    // Counted down before the reply is inspected, so a reply that matches neither
                    // leg still counts as one of the outstanding replies.
                    pendingQueries--;

                    MDBFNew data = (MDBFNew) msg.obj;
                    String combinationCode = data.getString(736);// 合约代码
                    String code = data.getString(183);// 证券代码
                    String name = data.getString(184);// 证券名称
                    String perLotCostPrice = data.getString(1714);// 单位保证金
                    // A leg matches when its contract code equals the reply's combination-code
                    // field; if both legs carry the same code, both are filled from the same
                    // reply.
                    if (leg1Position != null && !StringUtils.isEmpty(leg1Position.hydm) &&
                            TextUtils.equals(leg1Position.hydm, combinationCode)) {
                        leg1Position.zqdm = code;
                        leg1Position.zqmc = name;
                        leg1Position.dwbzj = perLotCostPrice;
                    }
                    if (leg2Position != null && !StringUtils.isEmpty(leg2Position.hydm) &&
                            TextUtils.equals(leg2Position.hydm, combinationCode)) {
                        leg2Position.zqdm = code;
                        leg2Position.zqmc = name;
                        leg2Position.dwbzj = perLotCostPrice;
                    }
                    // 两腿信息都返回后再查询组合
                    if (pendingQueries == 0) {
                        // The combination query is sent only after the last leg reply, because
                        // computeDeposit reads the dwbzj values those replies set.
                        sendGroupOrder(selectedGroup);
                    }
                } else if (msg.arg1 == 112
                        && msg.obj instanceof MDBFNew) {
                    // Field 825 of the combination reply is stored as kbsl on the selected group
                    // before the margins are computed.
                    String origin = ((MDBFNew) msg.obj).getString(825);
                    if (null != selectedGroup) {
                        try {
                            selectedGroup.kbsl = origin;
                            // Parsing errors from leg values are logged and shown in a dialog,
                            // which stops the chain.
                            computeDeposit(selectedGroup, leg1Position, leg2Position);
                        } catch (Exception e) {
                            // Any exception from the number parsing in computeDeposit ends here,
                            // which means neither the split dialog nor the single-close flow is
                            // reached.
                            L.e(e.getMessage());
                            showDialogNoCancel("提示", "数据异常");
                        }
                    }
                } else if (msg.arg1 == 113 && msg.arg2 == 16) {
                    // Order reply: shows the returned order number and then reloads the list, so
                    // that the split combination drops out or changes.
                    MDBFNew data = (MDBFNew) msg.obj;
                    String entrustId = data.getString(193);
					showMessageDialog("委托编号:" + entrustId); //显示返回的委托编号
                    refreshCombinations();
                } else if (msg.arg1 == 114 && msg.arg2 == 16) {
                    // 组合持仓查询
                    bufferLayout.setVisibility(View.GONE);
                    // The placeholder is hidden and the content is shown even when the reply has
                    // no MDBFNew data.
                    contentLayout.setVisibility(View.VISIBLE);

                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew data = (MDBFNew) msg.obj;
                        // Rebuilds groupList and restores the earlier selection if the selected
                        // group is still in the list.
                        applyGroupList(data);
                    }
                }
                break;
            case 102:
                // Shows the content and hides the placeholder without reading any data from the
                // message.
                bufferLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Stores the new offset and moves every other linked scroller to it; the scroller that fired
     * is skipped so it does not get its own position back.
     */
    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int l, int t, int oldl, int oldt) {
        scrollX = l;
        for (LinkageHScrollView v : scrollViews) {
            if (scrollView != v) {
                v.scrollTo(l, t);
            }
        }
    }

    /**
     * 添加联动滚动条
     */
    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        // Posted so the scroll runs after the view has been laid out; scrolling before layout
        // would leave a new row at offset 0 while the others are scrolled.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollX, 0);
            }
        });
        scrollViews.add(scrollView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_combinationposition;
    }

    @Override
    public void initViews() {

        // Must run before initAdapter, because loadColumns writes into nameView and titleContainer
        // and the adapters are attached to listView and typeGrid.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        lineRoot = (LinearLayout) rootView.findViewById(R.id.line_root);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);
        headerScroll = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        addScrollView(headerScroll);
        titleContainer = (LinearLayout) rootView.findViewById(R.id.ll_group);
        listView = (ListView) rootView.findViewById(R.id.lv_query);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.real_content);
        separateButton = (Button) rootView.findViewById(R.id.btn_separatecombination);
        singleButton = (Button) rootView.findViewById(R.id.btn_singleping);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        typeGrid = (GridView) rootView.findViewById(R.id.lv_type);

        separateButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);
    }

    /**
     * Smoothly brings every linked scroller back to the left edge.
     */
    public void initBase() {
        for (LinkageHScrollView v : scrollViews) {
            v.smoothScrollTo(0, 0);
        }
    }

    /**
     * Fills the quote fields, builds the column headers, attaches both adapters and runs the first
     * refresh; the position adapter is created after loadColumns so it receives the header keys
     * already filled.
     */
    @Override
    public void initAdapter() {

        // Cleared first so a second call does not request the same quote fields twice.
        fieldIds.clear();
        fieldIds.add(10);
        fieldIds.add(32);
        fieldIds.add(19);
        fieldIds.add(188);
        fieldIds.add(5);
        fieldIds.add(72);
        fieldIds.add(73);
        fieldIds.add(163);
        fieldIds.add(189);
        fieldIds.add(160);

        loadColumns("opt_期权单边平仓组合持仓");

        typeAdapter = new QuickAdapter<ZuHeCelueType>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(BaseAdapterHelper helper, ZuHeCelueType item) {
                helper.setText(R.id.tv_type, item.comboName);
                // The tile whose position equals selectedTypeIndex gets the highlighted background
                // and every other tile gets the gray one; with -1, no tile is highlighted.
                helper.getView(R.id.ll_group).setBackgroundDrawable(selectedTypeIndex == helper.getPosition() ?
                        getResources().getDrawable(R.drawable.btn_jichuzuhe_item_full)
                        : getResources().getDrawable(R.drawable.btn_gray1_full));
            }
        };

        positionAdapter = new CombinationPositionsAdapter(getActivity(), screenWidth, headerTitles, this);
        typeGrid.setAdapter(typeAdapter);
        listView.setAdapter(positionAdapter);

        // Shows types that setCombinationTypes stored before this adapter existed.
        typeAdapter.replaceAll(comboTypes);
        typeGrid.setOnItemClickListener(typeClickListener);

        // Tapping a row forgets any earlier action and selects the row's combination, which
        // enables the buttons that apply to it.
        positionAdapter.setOnItemClickListener(new CombinationPositionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GroupPositionInfo groupInfo) {

                operationType = -1;
                selectedGroup = groupInfo;
                updateButtons(true);
            }
        });

        // First load of both the combination list and the positions.
        refreshCombinations();
    }

    /**
     * Both buttons are disabled first. With value true and a group selected, split is enabled, and
     * single-close only when the group's market is 19 or 2; for market 18, for example, only split
     * is enabled.
     */
    private void updateButtons(boolean value) {

        separateButton.setEnabled(false);
        singleButton.setEnabled(false);
        if (value && selectedGroup != null) {
            separateButton.setEnabled(true);

            if (selectedGroup.market == 19 || selectedGroup.market == 2) {

                singleButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The polling timer stops while the fragment is paused, so no position queries are sent in
        // the background.
        stopPositionTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads when the fragment becomes visible and trading is logged in, and stops polling when
     * it is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (app.isTradeLogin && !isHidden()) {
            refreshCombinations();
        }
        if (isHidden()) {
            stopPositionTimer();
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        if (event.getType() == 3 && event.getData() instanceof String) {
            String msg = (String) event.getData();
            if (TextUtils.equals("DisconnectQQSucceed", msg) && app.isTradeLogin) {
                if (this.isHidden()) {
                    return;
                }
            }
        }
    }

    /**
     * 加载列头
     */
    private void loadColumns(String sgName) {
        // Reads the section's column count from "cn" and the keys "c1" to "cN". The first column
        // only labels the fixed name cell; each later column gets a header cell and a key in
        // headerTitles. With cn 3, for example, c1 labels nameView and c2 and c3 become two header
        // cells and two keys.
        iniFile = app.getTradeCfg();
        int count = iniFile.ReadInt(sgName, "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String str = iniFile.ReadString(sgName, key, "");
            // Item 1 of the comma-separated entry is the title, and item 3, cut at its first
            // colon, is the field key.
            String name = STD.getValue(str, 1, ',');
            String filedKey = STD.getValue(str, 3, ',');
            filedKey = STD.getValue(filedKey, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            if (i == 0) {
                nameView.setText(name);
            } else {
                TextView action = new TextView(context);
                // Each header cell is a quarter of the screen wide, so the horizontal scroller
                // shows about four data columns at a time.
                action.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                action.setGravity(Gravity.CENTER);
                action.setText(name);
                action.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(action, context, R.dimen.page_center_caption_size);
                action.setBackgroundColor(dividerColor);
                titleContainer.addView(action);
                headerTitles.add(filedKey);
            }
        }
    }

    /**
     * 设置组合类别
     */
    public void setCombinationTypes(List<ZuHeCelueType> types) {

        // A null list is treated as empty, and an empty list returns early, which keeps the types
        // already shown.
        if (types == null) {
            types = new ArrayList<>();
        }

        if (types.size() == 0) {
            return;
        }
        if (comboTypes.size() > 0) {
            comboTypes.clear();
        }
        for (ZuHeCelueType type : types) {

            if (type == null || StringUtils.isEmpty(type.comboCode))
                continue;

            // Types ZBD and ZXJ are never offered as filters, even though computeDeposit has
            // branches for both codes.
            if (TextUtils.equals("ZBD", type.comboCode)
                    || TextUtils.equals("ZXJ", type.comboCode))
                continue;

            comboTypes.add(type);
        }

        // adapter 创建后才刷新
        if (null != typeAdapter) {
            // The selection is reset because the old index could point at a different type in the
            // new list.
            typeAdapter.replaceAll(comboTypes);
            selectedTypeIndex = -1;
            selectedType = null;

            if (!this.isHidden()) {
                refreshCombinations();
            }
        }
    }

    /**
     * Resets the pending action, queries combinations with or without the type filter, clears the
     * rows and then queries positions; both replies come back through onMessage.
     */
    private void refreshCombinations() {
        if (this.isHidden()) {
            return;
        }
        // A false autoRefresh makes this call do nothing but set it back to true.
        if (autoRefresh) {
            operationType = -1;
            if (selectedTypeIndex == -1 && selectedType == null) {
                selectedTypeIndex = -1;
                selectedType = null;
                // 不限组合类型查询
                queryGroupDeposit("");
            } else {
                // typeClickListener always sets selectedTypeIndex and selectedType together, so
                // selectedType is set whenever this branch runs.
                queryGroupDeposit(selectedType.comboCode);
            }

            // Redraws the type tiles so the highlight follows selectedTypeIndex, and empties the
            // rows until the new reply arrives.
            typeAdapter.notifyDataSetChanged();
            positionAdapter.clear();
            queryPositions();
        } else {
            autoRefresh = true;
        }
    }

    /**
     * 按组合类型查询组合持仓
     */
    private void queryGroupDeposit(String comboCode) {
        // Builds the combination-position request from the account's fund account and password and
        // the market mapped from marketType. Examples: 18 is sent as 1, 19 as 2, and 1 unchanged.
        GroupDepositBean sendBean = new GroupDepositBean();
        if (null == app) {
            app = QlMobileApp.getInstance();
        }
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        sendBean.zjzh = basicInfo.ZJZH;
        sendBean.passWord = basicInfo.PassWord;
        if (marketType == 1 || marketType == 2) {

            sendBean.market = marketType;
        } else {
            sendBean.market = marketType == 18 ? 1 : 2;

        }
        sendBean.comboCode = comboCode;
        // Nothing is sent when the trade network object is missing; otherwise the reply is
        // directed to mainHandler and arrives in onMessage under arg1 114.
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryGroupDeposit114(sendBean);
        }
        L.i(sendBean.toString());
    }

    /**
     * Starts the chain shared by the split and single-close buttons: it records which button was
     * pressed, finds the selected group's leg positions and queries each one found.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_separatecombination || v.getId() == R.id.btn_singleping) {

            if (v.getId() == R.id.btn_separatecombination) {
                operationType = 0;
            } else if (v.getId() == R.id.btn_singleping) {
                operationType = 1;
            }

            // Each click resets the count and the legs. The count includes each leg whose position
            // is found, as only those are queried.
            pendingQueries = 0;
            // Each click clears the previous legs, so values from an earlier group cannot leak
            // into this computation.
            leg1Position = null;
            leg2Position = null;
            if (null == selectedGroup) {
                return;
            }
            if (!StringUtils.isEmpty(selectedGroup.LegCode1)) {
                leg1Position = findPosition(selectedGroup.LegCode1, selectedGroup.LegDirect1);
            }
            if (!StringUtils.isEmpty(selectedGroup.LegCode2)) {
                leg2Position = findPosition(selectedGroup.LegCode2, selectedGroup.LegDirect2);
            }
            // If neither leg is found in positionList, no query is sent, the counter stays 0 and
            // the click has no visible effect.
            if (null != leg1Position) {
                pendingQueries++;
                queryStockPosition(leg1Position);
            }
            if (null != leg2Position) {
                pendingQueries++;
                queryStockPosition(leg2Position);
            }
        }
    }

    /**
     * 查询单腿合约信息
     */
    private void queryStockPosition(PositionInfo positionInfo) {
        // Builds a contract detail request for one leg; the reply comes back through onMessage
        // under arg1 1 and arg2 16. Trade market 18 is sent as 1 and 19 as 2; any value other than
        // 1, 2, 18 or 19 leaves the bean's market unset.
        QuerQqinforBean querQqinforBean = new QuerQqinforBean();
        if (null == app) {
            app = QlMobileApp.getInstance();
        }
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        querQqinforBean.zjzh = basicInfo.ZJZH;
        querQqinforBean.tradePwd = basicInfo.PassWord;

        if (positionInfo.tradeMarket == 1 ||
                positionInfo.tradeMarket == 2) {
            querQqinforBean.market = positionInfo.tradeMarket;
        } else if (positionInfo.tradeMarket == 18) {
            querQqinforBean.market = 1;
        } else if (positionInfo.tradeMarket == 19) {
            querQqinforBean.market = 2;
        }

        querQqinforBean.gdzh = positionInfo.gdzh;
        querQqinforBean.hydm = positionInfo.hydm;
        querQqinforBean.hymc = positionInfo.hyName;
        querQqinforBean.contractID = positionInfo.contractID;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQqInfo(querQqinforBean);
        }
    }

    /**
     * 设置市场
     */
    public void setMarketType(int marketType) {
        // Acts only on a real change: it drops the selection and empties the rows so that groups
        // from the old market are not shown; the rows are cleared only after the adapter exists.
        if (this.marketType != marketType) {

            this.selectedGroup = null;
            this.marketType = marketType;
            if (null != positionAdapter) {

                groupList.clear();
                positionAdapter.setGroups(groupList);
            }
        }
    }

    /**
     * 查找对应代码和方向的持仓
     */
    private PositionInfo findPosition(String code, int direct) {
        // Scans every position for the given contract code and direction (its type), so when
        // several match, the last one wins; an empty code, or no match, gives null.
        PositionInfo item = null;
        if (StringUtils.isEmpty(code) || null == positionList) {
            return item;
        }
        boolean result = false;
        for (PositionInfo si : positionList) {
            if (!StringUtils.isEmpty(si.hydm)) {
                result = TextUtils.equals(code, si.hydm);
                if (result) {
                    if (direct == si.type) {
                        item = si;
                    }
                }
            }
        }
        return item;
    }


    /**
     * The only event-bus responses handled here are those with main type 145 and sub type 36,
     * which become a Message passed to onMessage; they reach the quote handler only when their
     * what is 100.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getType();
        int what = event.getWhat();
        int arg1 = event.getSubType();
        int arg2 = event.getMainType();

        // 自己处理的消息
        if (arg2 == 145 && arg1 == 36) {
            Message message = new Message();
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = event.getData();
            message.what = what;
            onMessage(message);
        }
    }

    /**
     * 发送拆分组合委托
     */
    private void sendCombinationOrder(GroupPositionInfo selectedGroup) {
        // Sends the split order for the whole available quantity kysl; the reply arrives under
        // arg1 113. The shareholder account is picked by the mapped market: 19 maps to 2, and any
        // other value except 1 and 2 maps to 1 (for example 18 maps to 1).
        GroupDepositBean sendBean = new GroupDepositBean();
        if (null == app) {
            app = QlMobileApp.getInstance();
        }
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        sendBean.zjzh = basicInfo.ZJZH;
        sendBean.passWord = basicInfo.PassWord;
        sendBean.market = selectedGroup.market;
        int market = sendBean.market;
        if (market != 1 && market != 2) {
            market = (market != 18 && market == 19) ? 2 : 1;
        } else {
            market = sendBean.market;
        }
        sendBean.gdzh = app.qqAccountInfo.getMainAccount(market);
        sendBean.comboCode = selectedGroup.comboCode;
        sendBean.comboId = selectedGroup.comboId;
        sendBean.type = 46;
        sendBean.LegCode1 = selectedGroup.LegCode1;
        sendBean.LegDirect1 = selectedGroup.LegDirect1;
        sendBean.LegCode2 = selectedGroup.LegCode2;
        sendBean.LegDirect2 = selectedGroup.LegDirect2;
        sendBean.wtNum = selectedGroup.kysl;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryGroupDeposit113(sendBean);
        }
    }

    /**
     * 查询所选组合，返回后计算保证金
     */
    private void sendGroupOrder(GroupPositionInfo selectedGroup) {
        // Sends the combination query for the selected group, with the same account and market
        // mapping as the split order but without a quantity. Its reply, under arg1 112, triggers
        // computeDeposit.
        GroupDepositBean sendBean = new GroupDepositBean();
        if (null == app) {
            app = QlMobileApp.getInstance();
        }
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        sendBean.zjzh = basicInfo.ZJZH;
        sendBean.passWord = basicInfo.PassWord;
        sendBean.market = selectedGroup.market;
        int market = sendBean.market;
        if (market != 1 && market != 2) {
            market = (market != 18 && market == 19) ? 2 : 1;
        } else {
            market = sendBean.market;
        }
        sendBean.gdzh = app.qqAccountInfo.getMainAccount(market);
        sendBean.comboCode = selectedGroup.comboCode;
        sendBean.comboId = selectedGroup.comboId;
        sendBean.type = 46;
        sendBean.LegCode1 = selectedGroup.LegCode1;
        sendBean.LegDirect1 = selectedGroup.LegDirect1;
        // An empty or null second leg code is sent as an empty string, so a one-leg combination
        // still fills the field.
        if (StringUtils.isEmpty(selectedGroup.LegCode2)) {
            sendBean.LegCode2 = "";
        } else {
            sendBean.LegCode2 = selectedGroup.LegCode2;
        }
        sendBean.LegDirect2 = selectedGroup.LegDirect2;
        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit112(sendBean);
        }

    }

    /**
     * Only legs with direction 1 can be closed this way. With two such legs, a picker lets the
     * user choose one; with one, that leg is used directly; with none, nothing happens. The chosen
     * leg and the group are stored as JSON under "singlepositioninfor" before SingleOrderActivity
     * is started without extras.
     */
    private void jumpToSingleOrder() {
        if (selectedGroup.LegDirect1 == 1 || selectedGroup.LegDirect2 == 1) {
            // Both legs qualify, so both become entries in the picker; each entry uses the group's
            // available quantity kysl.
            if (selectedGroup.LegDirect1 == 1 && selectedGroup.LegDirect2 == 1) {
                // 两腿都满足条件时弹出合约选择
                List<ZxStockInfo> dataList = new ArrayList<>();
                ZxStockInfo item = new ZxStockInfo();
                item.zqdm = selectedGroup.LegCode1;
                item.name = selectedGroup.LegName1;
                item.hytype = selectedGroup.LegType1;
                item.market = (byte) selectedGroup.market;
                item.kysl = selectedGroup.kysl;
                dataList.add(item);

                ZxStockInfo item2 = new ZxStockInfo();
                item2.zqdm = selectedGroup.LegCode2;
                item2.name = selectedGroup.LegName2;
                item2.hytype = selectedGroup.LegType2;
                item2.market = (byte) selectedGroup.market;
                item2.kysl = selectedGroup.kysl;
                dataList.add(item2);

                HyInforPickerWindow.clearInstance();
                HyInforPickerWindow pickerWindow = HyInforPickerWindow.getInstance(this.getActivity(), dataList, "平仓合约选择");
                pickerWindow.setOnSelectStockListener(new HyInforPickerWindow.OnSelectStockListener() {
					@Override
                    public void onSelectStock(ZxStockInfo stock) {
                        app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor
                                (stock, selectedGroup)));
                        startActivity(new Intent(getActivity(), SingleOrderActivity.class));
                    }
                });
                pickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowDim(false);
                    }
                });
                // The window is dimmed before the picker opens, and its dismiss listener undoes
                // this, so every way of closing the picker restores full brightness.
                setWindowDim(true);
                pickerWindow.toggleShowing(lineRoot);
            } else if (selectedGroup.LegDirect1 == 1 && selectedGroup.LegDirect2 != 1) {
                // Only the first leg qualifies, so it is stored and the order screen opens without
                // showing a picker.
                ZxStockInfo item = new ZxStockInfo();
                item.zqdm = selectedGroup.LegCode1;
                item.name = selectedGroup.LegName1;
                item.hytype = selectedGroup.LegType1;
                item.market = (byte) selectedGroup.market;
                item.kysl = selectedGroup.kysl;
                app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor(item,
                        selectedGroup)));
                startActivity(new Intent(getActivity(), SingleOrderActivity.class));

            } else if (selectedGroup.LegDirect1 != 1 && selectedGroup.LegDirect2 == 1) {
                ZxStockInfo item = new ZxStockInfo();
                item.zqdm = selectedGroup.LegCode2;
                item.name = selectedGroup.LegName2;
                item.hytype = selectedGroup.LegType2;
                item.market = (byte) selectedGroup.market;
                item.kysl = selectedGroup.kysl;
                app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor(item,
                        selectedGroup)));
                startActivity(new Intent(getActivity(), SingleOrderActivity.class));
            }
        }
    }

	/**
	 * Sets the activity window's alpha to 0.7 while a popup is open and back to 1.0 afterwards.
	 */
	private void setWindowDim(boolean dim) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (dim) {
            lp.alpha = (float) 0.7;
        } else {
            lp.alpha = (float) 1.0;
        }
        getActivity().getWindow().setAttributes(lp);
    }

    // 更新浮动盈亏,浮动单位盈亏
    private void updateFloatingProfit() {
        // Works only when some header key is ±192 or -10000. It copies each leg's per-unit profit
        // and, for ±192, its latest price from the matching position (same code and direction)
        // into the group: leg 1 under 192 and leg 2 under -192. For -10000 it stores the combined
        // profit, e.g. per-unit values 0.5 and -0.2 with kysl 3 give (0.5 - 0.2) × 3 = 0.9 before
        // formatting.
        boolean show192 = false;
        boolean show10000 = false;
        for (String value : headerTitles) {
            if (value.contains("|")) {
                int leg1Value = STD.getValueInt(value, 1, '|');
                int leg2Value = STD.getValueInt(value, 2, '|');
                if (Math.abs(leg1Value) == 192 || Math.abs(leg2Value) == 192) {
                    show192 = true;
                }
                if (leg1Value == -10000 || leg2Value == -10000) {
                    show10000 = true;
                }
            } else {
                // A key without "|" must parse as an integer here, because nothing in this method
                // catches a NumberFormatException.
                if (Math.abs(Integer.parseInt(value)) == 192) {
                    show192 = true;
                }
                if (Integer.parseInt(value) == -10000) {
                    show10000 = true;
                }
            }
        }

        if (show192 || show10000) {

            for (GroupPositionInfo group : groupList) {
                for (PositionInfo info : positionList) {

                    if (group != null && !StringUtils.isEmpty(group.LegCode1) && info != null &&
                            !StringUtils.isEmpty(info.hydm) &&
                            StringUtils.isEqual(group.LegCode1, info.hydm)
                            && group.LegDirect1 == info.type) {
                        group.LegoneItemFdyk1 = info.oneItemFdyk;
                        if (show192) {
                            group.FiledList.put(192, info.nowPrice);
                        }
                    }
                    if (group != null && !StringUtils.isEmpty(group.LegCode2) && info != null &&
                            !StringUtils.isEmpty(info.hydm) &&
                            StringUtils.isEqual(group.LegCode2, info.hydm)
                            && group.LegDirect2 == info.type) {
                        group.LegoneItemFdyk2 = info.oneItemFdyk;
                        if (show192) {
                            group.FiledList.put(-192, info.nowPrice);
                        }
                    }
                }

                // If any of the two per-unit values or kysl fails the empty and numeric checks,
                // the combined profit is "0".
                if (show10000 && group != null) {

                    if (!StringUtils.isEmpty(group.LegoneItemFdyk1) &&
                            StringUtils.isNumeric(group.LegoneItemFdyk1) &&
                            !StringUtils.isEmpty(group.LegoneItemFdyk2) &&
                            StringUtils.isNumeric(group.LegoneItemFdyk2) && !StringUtils.isEmpty(group.kysl) &&
                            StringUtils.isNumeric(group.kysl)) {
                        float zuHeFdyk = (float) ((Double.parseDouble(group.LegoneItemFdyk1) +
                                Double.parseDouble(group.LegoneItemFdyk2)) * Double.parseDouble(group.kysl));
                        group.zuHeFdyk = NumConverter.Int2Decimal(zuHeFdyk, 0, 2);
                    } else {
                        group.zuHeFdyk = "0";
                    }
                    group.FiledList.put(-10000, group.zuHeFdyk);
                }
            }

            // The rows are redrawn only if at least one of the two kinds of column is present.
            if (null != positionAdapter) {
                positionAdapter.setGroups(groupList);
                L.d(TAG,"更新列表数据");
            }
        }

    }

    // 个股持仓查询
    public void queryPositions() {
        // Requests the single-contract positions; the reply goes to mainHandler and comes back
        // under arg1 218.
        L.d(TAG,"[146,218] 个股持仓查询");
        if (null == app) {
            app = QlMobileApp.getInstance();
        }
        TradePosition tradePosition = new TradePosition();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        tradePosition.zjzh = basicInfo.ZJZH;
        tradePosition.tradePwd = basicInfo.PassWord;

        if (null != app && null != app.mTradeqqNet) {
            app.mTradeqqNet.setHandler(mainHandler);
            //个股持仓数据
            app.mTradeqqNet.queryPosition218(tradePosition);
        }
    }

    // 定时查询持仓数据
    public void startPositionTimer() {
        // Only one timer exists at a time; it queries positions every 15 seconds after a first
        // delay of 15 seconds. TimerTask runs on the timer's own thread, not the main thread.
        if (positionTimer == null) {
            positionTimer = new Timer();
            L.d(TAG, "启动定时任务");
            positionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    queryPositions();
                    L.d(TAG, "run: send_146_218");
                }
            }, 15 * 1000, 15 * 1000);
        }
    }

    // 结束定时查询
    public void stopPositionTimer() {
        // A cancelled java.util.Timer cannot be scheduled again, so the field is set to null and
        // startPositionTimer then builds a new timer.
        if (positionTimer != null) {
            L.d(TAG, "结束定时任务");
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * 处理个股持仓查询结果
     */
    public void applyPositionData(MDBF data) {

        // Replaces positionList and stockList with one entry per record and then requests quotes
        // for all of them under pageId, which the quote handler in onMessage checks.
        positionList.clear();
        stockList.clear();

        int count = data.getRecordCount();
        for (int i = 0; i < count; i++) {
            //持仓列表
            data.moveToRecord(i);

            PositionInfo info = new PositionInfo();
            info.tradeMarket = data.getInt(7);
            info.gdzh = data.getString(5);// 股东账号
            info.hyName = data.getString(22);// 合约名称
            info.hydm = data.getString(20);// 合约代码
            info.typeName = data.getString(27);// 产品类别
            info.kysl = data.getString(31);// 可用数量
            info.fdyk = data.getString(32);
            info.num = data.getString(34);// 数量
            info.hyType = data.getString(23);// 合约类型
            info.contractID = data.getString(21);//合约ID
            //备兑
            info.bdFlag = data.getInt(28);
            info.bdName = data.getString(29);
            info.bdNum = data.getString(54);
            info.sjcc = data.getString(34);// 实际仓位
            info.cjsz = data.getString(35);// 成交市值
            info.CBJ = data.getString(40);// 单位成本价
            info.bzj = data.getString(33);// 保证金
            info.xqyk = data.getString(52);
            info.totalloss = data.getString(37);
            info.drpcyk = data.getString(38);
            info.ljpcyk = data.getString(39);
            info.buyCb = data.getString(36);// 平均买入成本
            info.type = data.getInt(26);
            info.xj = data.getString(41);// 最新价

            // Set from the same field as xj, so the quote handler fills nowPrice only when this
            // field came back empty.
            info.nowPrice = data.getString(41);
            info.ccjj = data.getString(48);//  持仓均价

            //计算持仓浮动盈亏
            boolean result = !StringUtils.isEmpty(info.sjcc) &&
                    StringUtils.isNumeric(info.sjcc) && Double.parseDouble(info.sjcc) > 0;

            // Per-unit profit is fdyk divided by the position size sjcc, e.g. 300 over 3 gives
            // 100.0. A size that is empty, not numeric or not above zero gives "0", which also
            // avoids a division by zero.
            if (!StringUtils.isEmpty(info.fdyk) &&
                    StringUtils.isNumeric(info.fdyk) && result) {
                double onFdyk = Double.parseDouble(info.fdyk) / Double.parseDouble(info.sjcc);
                info.oneItemFdyk = String.valueOf(onFdyk);
            } else {
                info.oneItemFdyk = "0";
            }

            positionList.add(info);

            StockInfo jsStock = new StockInfo();

            jsStock.zqdm = info.hydm;
            // Quote market: trade market 1 or 18 requests under 18, anything else under 19.
            jsStock.market = (byte) (info.tradeMarket == 1 || info.tradeMarket == 18 ? 18 : 19);

            stockList.add(jsStock);
        }
        // Quote replies are sent to mainHandler; replies that arrive through the event bus reach
        // onMessage as well.
        app.mHqNet.setHandler(mainHandler);
        HqNetProcess.requestQuotes(app.mHqNet, stockList, fieldIds, pageId);

    }

    /**
     * Opens the split confirmation for the group; confirming sends the split order for the group
     * the dialog passes back.
     */
    public void showSeparateDialog(GroupPositionInfo positionInfo) {
        SeparateDialog separateDialog = SeparateDialog.newInstance(positionInfo);
        separateDialog.setOrderConfirmListener(new SeparateDialog.OrderConfirmListerner() {
            @Override
            public void onConfirm(GroupPositionInfo info) {
                sendCombinationOrder(info);

            }
        });
        separateDialog.show(getFragmentManager(), "SeparateDialog");
    }

    /**
     * 组合持仓查询
     */
    private void applyGroupList(MDBFNew msg) {

        // Rebuilds groupList from the reply, numbering the kept rows 1, 2, 3 and so on, and marks
        // the row whose comboId equals the previous selection.
        groupList.clear();
        int row = msg.getRecordCount();
        boolean result = false;
        // Only kept rows are numbered, so the numbers have no gaps: with the setting off and kysl
        // values 0, 2 and 5, the first row is dropped and the others get 1 and 2.
        int shunHao = 1;// 顺号
        for (int i = 0; i < row; i++) {

            msg.moveToRecord(i);

            // 组合保证金
            GroupPositionInfo groupInfo = new GroupPositionInfo();
            groupInfo.comboName = msg.getString(397);// 组合名称
            groupInfo.market = msg.getInt(22);//市场
            groupInfo.comboCode = msg.getString(1767);// 组合代码
            groupInfo.LegDirect1 = msg.getInt(1770);// 第一腿证券方向
            groupInfo.LegName1 = msg.getString(1729);// 第一腿证券名称
            groupInfo.LegCode1 = msg.getString(1769);// 第一腿证券代码
            groupInfo.LegType1 = msg.getString(1727);// 第一腿合约类型
            groupInfo.LegDirect2 = msg.getInt(1700);// 第二腿证券方向
            groupInfo.LegCode2 = msg.getString(1771);// 第二腿证券代码

            groupInfo.LegType2 = msg.getString(1732);// 第二腿合约类型
            groupInfo.LegName2 = msg.getString(1734);// 第二腿证券名称
            groupInfo.kysl = msg.getString(212);// 可用数量
            groupInfo.comboId = msg.getString(1768);// 组合id

            // 记录之前选定的组合
            if (null != selectedGroup && !StringUtils.isEmpty(selectedGroup.comboId) &&
                    !StringUtils.isEmpty(groupInfo.comboId) &&
                    StringUtils.isEqual(selectedGroup.comboId.trim(), groupInfo.comboId.trim())) {
                // Matching on the trimmed comboId lets the selection survive a refresh, even if
                // the server pads the value differently.
                groupInfo.isSelected = true;
                result = true;
            }

            // An exception while reading one record drops only that row, and the others are still
            // added.
            try {
                for (String value : headerTitles) {
                    if (value.contains("|")) {
                        int leg1Value = STD.getValueInt(value, 1, '|');
                        int leg2Value = STD.getValueInt(value, 2, '|');
                        // Values are stored under the signed key but read from the absolute field
                        // number; for the key "192|-192", field 192 is stored under both keys, and
                        // updateFloatingProfit later replaces them with the two legs' prices.
                        groupInfo.FiledList.put(leg1Value, msg.getString(Math.abs(leg1Value)).trim());
                        groupInfo.FiledList.put(leg2Value, msg.getString(Math.abs(leg2Value)).trim());
                    } else {
                        groupInfo.FiledList.put(Integer.parseInt(value), msg.getString(Math.abs(Integer.parseInt(value))).trim());
                    }
                }

                boolean result2 = !StringUtils.isEmpty(groupInfo.kysl) && StringUtils.isNumeric(groupInfo.kysl) && Double.parseDouble(groupInfo.kysl) > 0;

                // A row is kept when the setting to show closed positions is on, or when its
                // available quantity is above zero.
                if (SPUtils.getInstance(context).isShowPingCangData() || result2) {
                    groupInfo.xuhao = shunHao;
                    shunHao++;
                    groupList.add(groupInfo);
                }
            } catch (Exception ex) {
                L.e(ex.getMessage());
            }
        }

        // The buttons stay enabled only if the previous selection is still in the list;
        // selectedGroup itself is not cleared here.
        if (result) {
            updateButtons(true);
        } else {
            updateButtons(false);
        }

        positionAdapter.setGroups(groupList);
    }


    /**
     * 计算保证金
     */
    private void computeDeposit(GroupPositionInfo holdGroup, PositionInfo leg1Pwi,
                                PositionInfo leg2Pwi) {

        // For each combination code, it assigns the legs by role, computes the unit margins
        // dwbzjsf and dwbzjsq and their totals for kysl, and then runs the pending split or
        // single-close action. A failed check returns early, which also skips that action. Number
        // parse errors go up to the handler in onMessage.
        if (holdGroup == null) return;
        PositionInfo leg1 = null;
        PositionInfo leg2 = null;
        if ("CNSJC".equals(holdGroup.comboCode)) {
            //C牛市价差

            if (leg1Pwi == null || leg2Pwi == null ||
                    !TextUtils.equals(leg1Pwi.hyType, "C") ||
                    !TextUtils.equals(leg2Pwi.hyType, "C")) {
                return;
            }

            // The long leg (type 1) becomes leg1 and the short leg (type 0) becomes leg2, in
            // whichever order the legs were passed; if both legs have the same type, the second
            // one overrides the first and the null check below returns.
            if (leg1Pwi.type == 1) {
                //leg1是多方
                leg1 = leg1Pwi;
            } else if (leg1Pwi.type == 0) {
                //leg1是空方
                leg2 = leg1Pwi;
            }

            if (leg2Pwi.type == 1) {
                //leg2是多方
                leg1 = leg2Pwi;
            } else if (leg2Pwi.type == 0) {
                //leg2是空方
                leg2 = leg2Pwi;
            }

            if (leg1 == null || leg2 == null) {
                return;
            }

            //可用分母
            double mysl = Double.parseDouble(leg1.kysl);
            // Unit margin is the long leg's bzj divided by kysl, e.g. 3000 and 2 give 1500. When
            // either value is 0, the dwbzj value from the leg detail reply is used.
            String dwbzjFenmu = null;
            if (mysl == 0 || Double.parseDouble(leg1.bzj) == 0) {
                dwbzjFenmu = leg1.dwbzj;
            } else {
                dwbzjFenmu = NumConverter.divide(leg1.bzj, leg1.kysl, 2);
            }

            holdGroup.dwbzjsf = "0";
            holdGroup.bzjsf = "0";
            holdGroup.dwbzjsq = dwbzjFenmu;
            holdGroup.bzjsq = NumConverter.multiply(String.valueOf(holdGroup.kysl), holdGroup.dwbzjsq, 2);
            holdGroup.legCount = 2;
            holdGroup.isShowbzjsf = false;
        } else if ("CXSJC".equals(holdGroup.comboCode)) {
            //C熊市价差

            if (leg1Pwi == null || leg2Pwi == null ||
                    !TextUtils.equals(leg1Pwi.hyType, "C") ||
                    !TextUtils.equals(leg2Pwi.hyType, "C")) {
                return;
            }

            if (leg1Pwi.type == 1) {
                //leg1是多方
                leg1 = leg1Pwi;
            } else if (leg1Pwi.type == 0) {
                //leg1是空方
                leg2 = leg1Pwi;
            }

            if (leg2Pwi.type == 1) {
                //leg2是多方
                leg1 = leg2Pwi;
            } else if (leg2Pwi.type == 0) {
                //leg2是空方
                leg2 = leg2Pwi;
            }
            if (leg1 == null || leg2 == null) {
                return;
            }

            //价差
            String ygsf = NumConverter.multiply(NumConverter.sub(leg2.xqj, leg1.xqj), String.valueOf(leg1.unit), 2);

            //可用分母
            double mysl = Double.parseDouble(leg1.kysl);
            // Here the exercise-price spread ygsf, which is (short leg xqj - long leg xqj) × unit,
            // is subtracted from the unit margin; for example, 1500 - (-1000) gives 2500.
            String dwbzjFenmu = null;
            if (mysl == 0 || Double.parseDouble(leg1.bzj) == 0) {
                dwbzjFenmu = leg1.dwbzj;
            } else {
                dwbzjFenmu = NumConverter.divide(leg1.bzj, leg1.kysl, 2);
            }

            // Same value as ygsf, stored as the unit amount for this side.
            holdGroup.dwbzjsf = NumConverter.multiply(NumConverter.sub(leg2.xqj, leg1.xqj), String.valueOf(leg1.unit), 2);
            holdGroup.bzjsf = NumConverter.multiply(holdGroup.dwbzjsf, holdGroup.kysl, 2);
            holdGroup.dwbzjsq = NumConverter.sub(dwbzjFenmu, ygsf);
            holdGroup.bzjsq = NumConverter.multiply(holdGroup.dwbzjsq, String.valueOf(holdGroup.kysl), 2);
            holdGroup.legCount = 2;
            holdGroup.isShowbzjsf = true;
        } else if ("PNSJC".equals(holdGroup.comboCode)) {
            //P牛市价差

            if (leg1Pwi == null || leg2Pwi == null ||
                    !TextUtils.equals(leg1Pwi.hyType, "P") ||
                    !TextUtils.equals(leg2Pwi.hyType, "P")) {
                return;
            }

            if (leg1Pwi.type == 1) {
                //leg1是多方
                leg1 = leg1Pwi;
            } else if (leg1Pwi.type == 0) {
                //leg1是空方
                leg2 = leg1Pwi;
            }

            if (leg2Pwi.type == 1) {
                //leg2是多方
                leg1 = leg2Pwi;
            } else if (leg2Pwi.type == 0) {
                //leg2是空方
                leg2 = leg2Pwi;
            }
            if (leg1 == null || leg2 == null) {
                return;
            }

            //合约单位
            int unit = leg1.unit;
            //价差
            String ygsf = NumConverter.multiply(NumConverter.sub(leg1.xqj, leg2.xqj), unit + "", 2);

            //可用分母
            double mysl = Double.parseDouble(leg1.kysl);
            // The spread here is the opposite way round from the call bear spread, long leg xqj -
            // short leg xqj, times the long leg's unit.
            String dwbzjFenmu = null;
            if (mysl == 0 || Double.parseDouble(leg1.bzj) == 0) {
                dwbzjFenmu = leg1.dwbzj;
            } else {
                dwbzjFenmu = NumConverter.divide(leg1.bzj, leg1.kysl, 2);
            }

            holdGroup.dwbzjsf = NumConverter.multiply(NumConverter.sub(leg1.xqj, leg2.xqj), "" + leg1.unit, 2);
            holdGroup.bzjsf = NumConverter.multiply(holdGroup.dwbzjsf, holdGroup.kysl, 2);
            holdGroup.dwbzjsq = NumConverter.sub(dwbzjFenmu, ygsf);
            holdGroup.bzjsq = NumConverter.multiply(holdGroup.dwbzjsq, String.valueOf(holdGroup.kysl), 2);
            holdGroup.legCount = 2;
            holdGroup.isShowbzjsf = true;
        } else if ("PXSJC".equals(holdGroup.comboCode)) {
            //P熊市价差
            if (leg1Pwi == null || leg2Pwi == null ||
                    !TextUtils.equals(leg1Pwi.hyType, "P") ||
                    !TextUtils.equals(leg2Pwi.hyType, "P")) {
                return;
            }

            // Only the long leg is needed; because of the else-if, a long first leg means the
            // second leg's type is never looked at.
            if (leg1Pwi.type == 1) {
                //leg1是多方
                leg1 = leg1Pwi;
            } else if (leg2Pwi.type == 1) {
                //leg2是多方
                leg1 = leg2Pwi;
            }

            if (leg1 == null) {
                return;
            }

            //可用分母
            double mysl = Double.parseDouble(leg1.kysl);
            String dwbzjFenmu = null;
            if (mysl == 0 || Double.parseDouble(leg1.bzj) == 0) {
                dwbzjFenmu = leg1.dwbzj;
            } else {
                dwbzjFenmu = NumConverter.divide(leg1.bzj, leg1.kysl, 2);
            }

            holdGroup.dwbzjsf = "0";
            holdGroup.bzjsf = "0";
            holdGroup.dwbzjsq = dwbzjFenmu;
            holdGroup.bzjsq = NumConverter.multiply(String.valueOf(holdGroup.kysl), holdGroup.dwbzjsq, 2);
            holdGroup.legCount = 2;
            holdGroup.isShowbzjsf = false;
        } else if ("KS".equals(holdGroup.comboCode)) {
            // 跨式
            if (leg1Pwi == null || leg2Pwi == null || leg1Pwi.type != 1 || leg2Pwi.type != 1) {
                // Both legs must be long. The call becomes leg1 and the put becomes leg2, and that
                // assignment only decides whether the method returns.
                return;
            }

            if (TextUtils.equals(leg1Pwi.hyType, "C")) {
                leg1 = leg1Pwi;
            } else if (TextUtils.equals(leg1Pwi.hyType, "P")) {
                leg2 = leg1Pwi;
            }

            if (TextUtils.equals(leg2Pwi.hyType, "C")) {
                leg1 = leg2Pwi;
            } else if (TextUtils.equals(leg2Pwi.hyType, "P")) {
                leg2 = leg2Pwi;
            }

            if (leg1 == null || leg2 == null) {
                return;
            }

            //leg1的可用分母
            double leg1Pru = Double.parseDouble(leg1Pwi.bzj);
            // The unit margins below come from the legs in the order they were passed (leg1Pwi,
            // leg2Pwi), not from the call/put assignment.
            double leg1Mysl = Double.parseDouble(leg1Pwi.kysl);
            // bzj over kysl when both are above zero, otherwise dwbzj.
            double leg1ComputePru = (leg1Mysl > 0 && leg1Pru > 0) ? (leg1Pru / leg1Mysl) : Double.valueOf(leg1Pwi.dwbzj);
            //leg2的可用分母
            double leg2Pru = Double.parseDouble(leg2Pwi.bzj);
            double leg2Mysl = Double.parseDouble(leg2Pwi.kysl);
            double leg2ComputePru = (leg2Mysl > 0 && leg2Pru > 0) ? (leg2Pru / leg2Mysl) : Double.valueOf(leg2Pwi.dwbzj);

            //使用到的赋值
            double use15 = 0;
            // use15 is the previous settlement price of the leg with the smaller unit margin; when
            // the two are equal, it is the larger of the two prices.
            if (leg1ComputePru == leg2ComputePru) {
                use15 = Double.parseDouble(NumConverter.max(leg1Pwi.zrjsjPrice, leg2Pwi.zrjsjPrice));
            } else if (leg1ComputePru > leg2ComputePru) {
                use15 = Double.parseDouble(leg2Pwi.zrjsjPrice);
            } else {
                use15 = Double.parseDouble(leg1Pwi.zrjsjPrice);
            }

            //分子保证金
            String bzjFenzi = NumConverter.add(String.valueOf(Math.max(leg1ComputePru, leg2ComputePru)),
                    String.valueOf(leg1Pwi.unit * use15), 2);

            //分母保证金
            String bzjFenmu = NumConverter.add(String.valueOf(leg1ComputePru + leg2ComputePru - ((Math.max(leg1ComputePru, leg2ComputePru) +
                    leg1Pwi.unit * use15))), "0", 2);

            // dwbzjsf is the larger unit margin plus unit × use15, and dwbzjsq is the sum of both
            // unit margins minus that amount. Example: 1500 and 1200 with unit 10000 and use15
            // 0.05 give 2000 and 700.
            holdGroup.dwbzjsf = bzjFenzi;
            holdGroup.bzjsf = NumConverter.multiply(holdGroup.dwbzjsf, holdGroup.kysl, 2);
            holdGroup.dwbzjsq = bzjFenmu;
            holdGroup.bzjsq = NumConverter.multiply(holdGroup.dwbzjsq, String.valueOf(holdGroup.kysl), 2);
            holdGroup.legCount = 2;
            holdGroup.isShowbzjsf = true;
        } else if ("KKS".equals(holdGroup.comboCode)) {
            // 宽跨式
            if (leg1Pwi == null || leg2Pwi == null || leg1Pwi.type != 1 || leg2Pwi.type != 1) {
                // Same checks and formulas as the branch for code KS.
                return;
            }

            if (TextUtils.equals(leg1Pwi.hyType, "C")) {
                leg1 = leg1Pwi;
            } else if (TextUtils.equals(leg1Pwi.hyType, "P")) {
                leg2 = leg1Pwi;
            }

            if (TextUtils.equals(leg2Pwi.hyType, "C")) {
                leg1 = leg2Pwi;
            } else if (TextUtils.equals(leg2Pwi.hyType, "P")) {
                leg2 = leg2Pwi;
            }

            if (leg1 == null || leg2 == null) {
                return;
            }

            //leg1的可用分母
            double leg1Pru = Double.parseDouble(leg1Pwi.bzj);
            double leg1Mysl = Double.parseDouble(leg1Pwi.kysl);
            double leg1ComputePru = (leg1Mysl > 0 && leg1Pru > 0) ? (leg1Pru / leg1Mysl) : Double.valueOf(leg1Pwi.dwbzj);
            //leg2的可用分母
            double leg2Pru = Double.parseDouble(leg2Pwi.bzj);
            double leg2Mysl = Double.parseDouble(leg2Pwi.kysl);
            double leg2ComputePru = (leg2Mysl > 0 && leg2Pru > 0) ? (leg2Pru / leg2Mysl) : Double.valueOf(leg2Pwi.dwbzj);

            //使用到的赋值
            double use15 = 0;
            if (leg1ComputePru == leg2ComputePru) {
                use15 = Double.parseDouble(NumConverter.max(leg1Pwi.zrjsjPrice, leg2Pwi.zrjsjPrice));
            } else if (leg1ComputePru > leg2ComputePru) {
                use15 = Double.parseDouble(leg2Pwi.zrjsjPrice);
            } else {
                use15 = Double.parseDouble(leg1Pwi.zrjsjPrice);
            }

            //分子保证金
            String bzjFenzi = NumConverter.add(String.valueOf(Math.max(leg1ComputePru, leg2ComputePru)),
                    String.valueOf(leg1Pwi.unit * use15), 2);

            //分母保证金
            String bzjFenmu = NumConverter.add(String.valueOf(leg1ComputePru + leg2ComputePru - ((Math.max(leg1ComputePru, leg2ComputePru) +
                    leg1Pwi.unit * use15))), "0", 2);

            holdGroup.dwbzjsf = bzjFenzi;
            holdGroup.bzjsf = NumConverter.multiply(holdGroup.dwbzjsf, holdGroup.kysl, 2);
            holdGroup.dwbzjsq = bzjFenmu;
            holdGroup.bzjsq = NumConverter.multiply(holdGroup.dwbzjsq, String.valueOf(holdGroup.kysl), 2);
            holdGroup.legCount = 2;
            holdGroup.isShowbzjsf = true;
        } else if ("ZBD".equals(holdGroup.comboCode)) {
            // 备兑
            if (leg1Pwi == null) {
                // Requires bdFlag 0 and a long call position; this is a one-leg combination, so
                // only its dwbzjsq and bzjsq can be non-zero.
                return;
            }
            if (leg1Pwi.bdFlag != 0) {
                return;
            }
            if (leg1Pwi.type != 1 || !TextUtils.equals(leg1Pwi.hyType, "C")) {
                return;
            }

            //可用分母
            double mysl = Double.parseDouble(leg1Pwi.kysl);
            String dwbzjFenmu = null;
            if (mysl == 0 || Double.parseDouble(leg1Pwi.bzj) == 0) {
                dwbzjFenmu = leg1Pwi.dwbzj;
            } else {
                dwbzjFenmu = NumConverter.divide(leg1Pwi.bzj, leg1Pwi.kysl, 2);
            }

            //分母保证金
            String bzjFenmu = dwbzjFenmu;

            holdGroup.dwbzjsf = "0";
            holdGroup.bzjsf = "0";
            holdGroup.dwbzjsq = bzjFenmu;
            holdGroup.bzjsq = NumConverter.multiply(holdGroup.dwbzjsq, String.valueOf(holdGroup.kysl), 2);
            holdGroup.legCount = 1;
            holdGroup.isShowbzjsf = false;
        } else if ("ZXJ".equals(holdGroup.comboCode)) {
            // 备兑
            if (leg1Pwi == null) {
                // Requires bdFlag 1 and a long call position; the unit margin goes to dwbzjsf, and
                // dwbzjsq and bzjsq are both "0".
                return;
            }
            if (leg1Pwi.bdFlag != 1) {
                return;
            }
            if (leg1Pwi.type != 1 || !TextUtils.equals(leg1Pwi.hyType, "C")) {
                return;
            }

            //分子保证金
            String bzjFenzi = "";
            // bzj over kysl when both are above zero, otherwise dwbzj.
            if (Double.parseDouble(leg1Pwi.bzj) > 0 && Double.parseDouble(leg1Pwi.kysl) > 0) {
                bzjFenzi = NumConverter.divide(leg1Pwi.bzj, leg1Pwi.kysl, 2);
            } else {
                bzjFenzi = leg1Pwi.dwbzj;
            }
            //分母保证金
            String bzjFenmu = "0";

            holdGroup.dwbzjsf = bzjFenzi;
            holdGroup.bzjsf = NumConverter.multiply(holdGroup.dwbzjsf, holdGroup.kysl, 2);
            holdGroup.dwbzjsq = bzjFenmu;
            holdGroup.bzjsq = bzjFenmu;
            holdGroup.legCount = 1;
            holdGroup.isShowbzjsf = true;
        }

        // Runs once the margins are computed: a split needs kysl of at least 1, so "0" or "0.5"
        // shows the no-quantity dialog, while single-close goes straight to leg selection.
        if (operationType == 0) {
            if (null != holdGroup) {
                boolean result = StringUtils.isNumeric(holdGroup.kysl) && Double.parseDouble(holdGroup.kysl) >= 1;

                if (result) {
                    showSeparateDialog(holdGroup);
                } else {
                    showDialogNoCancel("提示", "无可拆分数量");
                }
            }
        } else if (operationType == 1) {
            jumpToSingleOrder();
        }
    }


    /**
     * Tapping the type that is already selected does nothing, so the list cannot go back to the
     * unfiltered query this way.
     */
    private AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectedTypeIndex != position) {
                if (comboTypes != null && comboTypes.size() > 0) {
                    selectedTypeIndex = position;
                    // The index and the type are set together, which refreshCombinations relies on
                    // when it reads selectedType.comboCode.
                    selectedType = comboTypes.get(position);
                    refreshCombinations();
                }
            }
        }
    };

}
