/*
 * Shows the account's combined option positions for a chosen combo strategy type and walks the
 * user through splitting one of them. refreshCombos sends a 114 combo query and a 218
 * single-position query. The 218 reply triggers quote requests tagged with pageId, and those
 * quotes fill prices into the same PositionInfo objects that findPosition later matches as legs.
 * Tapping a group queries each leg's contract details, then sends a 112 request once every reply
 * is in. The 112 reply feeds calculateDeposit, which opens a confirmation dialog whose confirm
 * sends the 113 split order; that reply triggers another refresh.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.adapter.SeparateAdapter;
import com.brisavex.views.SeparateDialog;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SeparateFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    private static final String TAG = SeparateFragment.class.getSimpleName();
    private ListView queryListView;
    private TextView nameView;
    private LinearLayout groupLayout;
    private LinkageHScrollView headerScrollView;
    private RelativeLayout bufferLayout;
    private GridView typeGrid;
    private int dividerColor;
    private SeparateAdapter separateAdapter;
    private QuickAdapter<ZuHeCelueType> typeAdapter;
    /**
     * Field keys of the header columns after the first, in display order. initTitleColumns fills
     * this before SeparateAdapter is built, and parseGroupPositions reads it again to copy those
     * extra fields into each row.
     */
    private final List<Integer> colorFieldIds = new ArrayList<>();
    /**
     * Every view registered through addScrollView; onScrollChanged copies the offset of the one
     * that moved onto all the others.
     */
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();
    /**
     * Tags quote requests so the quote reply handler can drop batches whose first entry carries a
     * different pageId.
     */
    int pageId = 107;
    /**
     * Read by requestComboPositions, where 18 becomes 1, 1 and 2 pass through, and any other value
     * becomes 2; setMarket replaces it.
     */
    private int market = 18;  // 交易市场
    private final List<ZuHeCelueType> comboTypes = new ArrayList<>();
    /**
     * -1 together with a null selectedType means no type is picked, so the combo query goes out
     * with an empty combo code.
     */
    private int selectedTypeIndex = -1;
    private ZuHeCelueType selectedType = null;
    /**
     * Single-contract positions from the latest 218 reply. parsePositions replaces them wholesale,
     * quote replies enrich them in place, and findPosition searches them for combo legs.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    List<StockInfo> stocks = new ArrayList<>();
    /**
     * Starts at -1, so a detail reply that arrives before any click decrements it away from zero
     * and triggers no submit.
     */
    private int pendingLegCount = -1; // 待请求子腿数量
    List<GroupPositionInfo> groupPositions = new ArrayList<>();
    GroupPositionInfo selectedGroup; // 点击中的组合头寸
    /**
     * Picked from positions on a click. The detail reply adds zqdm, zqmc and dwbzj to them, and
     * calculateDeposit reads them after the 112 reply.
     */
    PositionInfo leg1Position;    // 查询的子腿1详细信息
    PositionInfo leg2Position;    // 查询的子腿2详细信息


    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_separate;
    }

    @Override
    public void initAdapter() {
        // Needs nameView and groupLayout from initViews, and has to run before SeparateAdapter is
        // constructed because it fills colorFieldIds.
        initTitleColumns("opt_组合持仓");
        typeAdapter = new QuickAdapter<ZuHeCelueType>(context, R.layout.ql_item_deposit_type) {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            protected void convert(BaseAdapterHelper helper, ZuHeCelueType item) {
                helper.setText(R.id.tv_type, item.comboName);
                // Highlights the cell whose adapter position equals selectedTypeIndex; the other
                // cells get the gray background.
                helper.getView(R.id.ll_group).setBackgroundDrawable(selectedTypeIndex == helper.getPosition() ? getResources().getDrawable(R.drawable.btn_green1_full) : getResources().getDrawable(R.drawable.btn_gray1_full));
            }
        };
        separateAdapter = new SeparateAdapter(getActivity(), screenWidth, colorFieldIds, this);
        typeGrid.setAdapter(typeAdapter);
        queryListView.setAdapter(separateAdapter);
        // Shows any types stored by setComboTypes before this adapter existed.
        typeAdapter.replaceAll(comboTypes);
        typeGrid.setOnItemClickListener(typeClickListener);

        // 点击查询子单信息
        separateAdapter.setOnItemClickListener(info -> {
            if (info == null) {
                return;
            }
            // Leg fields from an earlier click are cleared first, so a detail reply can't match a
            // stale leg.
            selectedGroup = info;
            pendingLegCount = 0;
            leg1Position = null;
            leg2Position = null;
            // Counts the legs whose positions are found, which are the ones queried; the 1/16
            // reply handler submits the order when this count falls back to zero.
            if (!StringUtils.isEmpty(info.LegCode1))     // 单腿查
            {
                leg1Position = findPosition(info.LegCode1, info.LegDirect1);
            }
            if (!StringUtils.isEmpty(info.LegCode2)) {
                leg2Position = findPosition(info.LegCode2, info.LegDirect2);
            }
            pendingLegCount = (leg1Position != null ? 1 : 0) + (leg2Position != null ? 1 : 0);
            if (leg1Position != null) queryPositionDetail(leg1Position);

            if (leg2Position != null) {
                // The second leg's detail query goes out 200 ms after the first instead of at
                // once. Both replies reach onMessage and decrement pendingLegCount.
                RxTimer.timer(200, () -> queryPositionDetail(leg2Position));
            }
        });
    }

    /**
     * 提交组合持仓
     */
    private void submitGroupDeposit(GroupPositionInfo groupPosition) {
        // Builds the 113 split order with wtNum set to the group's kysl. It is reached only
        // through the dialog's confirm, and its reply shows the entrust number and refreshes the
        // lists.
        GroupDepositBean params = new GroupDepositBean();
        params.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        params.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        params.market = groupPosition.market;
        // Picks the account for getMainAccount: market 1 or 2 is used as is, 19 maps to 2, and any
        // other value keeps 1. For example, market 18 uses account type 1.
        int markType = 1;
        switch (params.market) {
            case 1:
            case 2:
                markType = params.market;
                break;
            case 19:
                markType = 2;
                break;
        }
        params.gdzh = app.qqAccountInfo.getMainAccount(markType);
        params.comboCode = groupPosition.comboCode;
        params.comboId = groupPosition.comboId;

        params.type = 46;
        params.LegCode1 = groupPosition.LegCode1;
        params.LegDirect1 = groupPosition.LegDirect1;
        params.LegCode2 = groupPosition.LegCode2;
        params.LegDirect2 = groupPosition.LegDirect2;
        params.wtNum = groupPosition.kysl;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryGroupDeposit113(params);
        }
    }

    /**
     * 初始化table标题
     */
    private void initTitleColumns(String sectionName) {
        // Reads section sectionName of the trade config, where "cn" holds the column count and
        // "c1", "c2", … each hold a comma-separated column spec.
        iniFile = app.getTradeCfg();
        // A missing count reads as 0, which leaves the header empty and colorFieldIds unchanged.
        int columnCount = iniFile.ReadInt(sectionName, "cn", 0);
        for (int i = 0; i < columnCount; i++) {
            String key = "c" + (i + 1);
            String s;
            s = iniFile.ReadString(sectionName, key, "");
            // Takes the comma part at position 1 as the title and the part at position 3 as a
            // field spec; the spec's first ':' part is the numeric field key.
            String name = STD.getValue(s, 1, ',');
            String field = STD.getValue(s, 3, ',');
            int fileKey = STD.getValueInt(field, 1, ':');
            L.i(TAG, "filedKey:" + fileKey);
            // The first column titles the fixed name cell and is left out of colorFieldIds, so
            // list index k there matches header column k+1.
            if (i == 0) {
                nameView.setText(name);
                continue;
            }
            TextView textView = new TextView(context);
            // Each scrollable header cell is a quarter of the screen wide. Columns after the
            // fourth run past the screen and are reached through the linked horizontal scroll.
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(name);
            textView.setTextColor(getResources().getColor(R.color.text_gray));
            textView.setTextSize(12);
            if (fileKey == 1729 || fileKey == 1734)
                textView.setPadding(5, 0, 5, 0);
            textView.setBackgroundColor(dividerColor);
            groupLayout.addView(textView);
            colorFieldIds.add(fileKey);
        }
    }

    /**
     * 查询组合持仓
     *
     * @param typeCode 组合策略类型code
     */
    private void requestComboPositions(String typeCode) {
        // Sends the 114 combo position query, whose reply is parsed by parseGroupPositions. An
        // empty typeCode is sent when no strategy type is selected.
        GroupDepositBean params = new GroupDepositBean();
        params.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        params.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        // Converts the fragment's market to the trade market code. For example, the default 18 is
        // sent as 1, and 19 is sent as 2.
        switch (market) {
            case 1:
            case 2:
                params.market = market;
                break;
            case 18:
                params.market = 1;
                break;
            default:
                params.market = 2;
                break;
        }
        params.comboCode = typeCode;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryGroupDeposit114(params);
        }
        L.i("market:" + params.market + " comboCode:" + params.comboCode);
    }

    private void refreshCombos() {
        // Skipped while hidden; onHiddenChanged triggers the refresh again once the fragment is
        // shown.
        if (isHidden()) {
            return;
        }
        // Only the unselected state sends an empty code. Any other state reads
        // selectedType.comboCode, so selectedType has to be set whenever selectedTypeIndex is not
        // -1.
        if (selectedTypeIndex == -1 && selectedType == null) {
            requestComboPositions("");
        } else {
            requestComboPositions(selectedType.comboCode);
        }

        // Redraws the type highlight, empties the list until the 114 reply arrives, and refetches
        // single positions so leg lookups and prices stay current.
        typeAdapter.notifyDataSetChanged();
        separateAdapter.clear();
        queryPositions();
    }

    public void setComboTypes(List<ZuHeCelueType> list) {
        // Keeps only types with a non-empty code other than "ZBD" and "ZXJ". A null list argument
        // would throw at isEmpty.
        if (comboTypes.size() > 0) {
            comboTypes.clear();
        }
        if (!list.isEmpty()) {
            for (ZuHeCelueType type : list) {
                // 跳过无编码及 ZBD、ZXJ 组合
                if (type != null && !StringUtils.isEmpty(type.comboCode)
                        && !TextUtils.equals("ZBD", type.comboCode) && !TextUtils.equals("ZXJ", type.comboCode)) {
                    comboTypes.add(type);
                }
            }
        }
        // Before initAdapter has run, the filtered types are only stored, and initAdapter shows
        // them later. Afterwards, the selection is reset because indices into the new list no
        // longer match.
        if (typeAdapter != null) {
            typeAdapter.replaceAll(comboTypes);
            selectedTypeIndex = -1;
            selectedType = null;
            if (!isHidden()) {
                refreshCombos();
            }
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Refreshes only for a type 3 event whose data is the exact string "DisconnectQQSucceed",
        // and only while the trade login flag is set.
        if (event.getType() == 3 && event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())
                && app.isTradeLogin) {
            refreshCombos();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes when the fragment becomes visible with a trade login; hiding it triggers
        // nothing.
        if (app.isTradeLogin && !isHidden()) {
            refreshCombos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin && !isHidden()) {
            refreshCombos();
        }
    }

    @Override
    public void initViews() {
        // The header scroll view is registered here, so scrolling the header moves every other
        // view added later through addScrollView.
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(dividerColor);
        headerScrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        addScrollView(headerScrollView);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        queryListView = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        typeGrid = (GridView) rootView.findViewById(R.id.lv_type);
    }

    public void queryPositions() {
        L.i(TAG, "[146,218] 个股持仓查询");
        // Sends the 218 position query; onMessage routes its MDBF reply to parsePositions.
        TradePosition data = new TradePosition();
        data.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        data.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryPosition218(data);
        }
    }

    public void setMarket(int market) {
        this.market = market;
        // Clears the displayed groups only if the adapter already exists. The new market takes
        // effect on the next requestComboPositions.
        if (separateAdapter != null) {
            groupPositions.clear();
            separateAdapter.setGroups(groupPositions);
        }
    }


    public void parsePositions(MDBF keyValuePacket) {
        // Both lists are rebuilt from scratch for each reply, so positions and stocks stay
        // index-aligned, one entry per record.
        positions.clear();
        stocks.clear();
        int count = keyValuePacket.getRecordCount();

        for (int i = 0; i < count; i++) {
            keyValuePacket.moveToRecord(i);
            PositionInfo info = new PositionInfo();
            info.tradeMarket = keyValuePacket.getInt(7);
            info.gdzh = keyValuePacket.getString(5);
            info.hyName = keyValuePacket.getString(22);
            info.hydm = keyValuePacket.getString(20);
            info.typeName = keyValuePacket.getString(27);
            info.kysl = keyValuePacket.getString(31);
            info.fdyk = keyValuePacket.getString(32);
            info.num = keyValuePacket.getString(34);
            info.hyType = keyValuePacket.getString(23);
            info.contractID = keyValuePacket.getString(21);
            info.bdFlag = keyValuePacket.getInt(28);
            info.bdName = keyValuePacket.getString(29);
            info.bdNum = keyValuePacket.getString(54);
            info.sjcc = keyValuePacket.getString(34);
            info.cjsz = keyValuePacket.getString(35);
            info.CBJ = keyValuePacket.getString(40);
            info.bzj = keyValuePacket.getString(33);
            info.xqyk = keyValuePacket.getString(52);
            info.totalloss = keyValuePacket.getString(37);
            info.drpcyk = keyValuePacket.getString(38);
            info.ljpcyk = keyValuePacket.getString(39);
            info.buyCb = keyValuePacket.getString(36);
            info.type = keyValuePacket.getInt(26);
            info.xj = keyValuePacket.getString(41);
            info.ccjj = keyValuePacket.getString(48);
            positions.add(info);

            // 都要发36请求
            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = info.hydm;
            // Quote requests use market 18 for trade market 1 or 18 and 19 for every other value.
            stockInfo.market = (byte) (info.tradeMarket == 1 || info.tradeMarket == 18 ? 18 : 19);
            stocks.add(stockInfo);
        }
        // Quote field ids requested for every position contract. The quote reply handler reads the
        // resulting StockInfo fields.
        List<Integer> fieldIds = new ArrayList<>();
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
        // Quote replies do not come through this handler. They arrive as a ResponseEvent and are
        // repackaged by onEvent.
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestQuotes(app.mHqNet, stocks, fieldIds, pageId);
        }
    }

    /**
     * 显示提交组合持仓交割对话框
     */
    public void showOrderDialog(GroupPositionInfo groupPositionInfo) {
        // The dialog gets the group with its computed dwbzjsq and bzjsq, and hands the group back
        // to submitGroupDeposit on confirm.
        SeparateDialog separateDialog = SeparateDialog.newInstance(groupPositionInfo);
        separateDialog.setOrderConfirmListener(new SeparateDialog.OrderConfirmListerner() {
            @Override
            public void onConfirm(GroupPositionInfo groupPositionInfo) {
                submitGroupDeposit(groupPositionInfo);
            }
        });
        separateDialog.show(getFragmentManager(), "SeparateDialog");
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getMessage();
        // Only responses with main type 145 and sub type 36 (quote pushes) are forwarded. They are
        // turned into a Message with arg1 36, arg2 145 and the original what, and then go through
        // the same onMessage path as network replies.
        int reqCode = event.getWhat();
        int reqSubCode = event.getSubType();
        int resSubCode = event.getMainType();
        if (resSubCode == 145 && reqSubCode == 36) {
            Message msg = new Message();
            msg.arg1 = reqSubCode;
            msg.arg2 = resSubCode;
            msg.obj = event.getData();
            msg.what = reqCode;
            onMessage(msg);
        }
    }

    private PositionInfo findPosition(String code, int type) {
        // Matches on both contract code and direction type. The loop does not stop early, so when
        // several entries match, the last one in positions wins. No match returns null.
        if (StringUtils.isEmpty(code)) return null;
        if (positions == null) return null;
        PositionInfo found = null;
        for (PositionInfo pos : positions) {
            if (StringUtils.isEmpty(pos.hydm)) continue;
            if (TextUtils.equals(code, pos.hydm) && type == pos.type) found = pos;
        }
        return found;
    }

    /**
     * 查询期权合约详细信息
     */
    private void queryPositionDetail(PositionInfo position) {
        // Sends a contract detail query for one leg; onMessage handles the reply as arg1 1 with
        // arg2 16.
        QuerQqinforBean params = new QuerQqinforBean();
        params.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        params.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;

        // Trade market 18 is sent as 1 and 19 as 2, while 1 and 2 pass through. Any other value
        // leaves params.market at the bean's default.
        switch (position.tradeMarket) {
            case 1:
            case 2:
                params.market = position.tradeMarket;
                break;
            case 18:
                params.market = 1;
                break;
            case 19:
                params.market = 2;
                break;
        }
        params.gdzh = position.gdzh;
        params.hydm = position.hydm;
        params.hymc = position.hyName;
        params.contractID = position.contractID;

        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryQqInfo(params);
        }
    }


    @Override
    public void onMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // For what 100, arg1 carries the request code that decides which reply handler runs below.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 218 && msg.obj instanceof MDBF) {
                    MDBF positions1 = (MDBF) msg.obj;
                    parsePositions(positions1);
                    return;
                }
                if (msg.arg1 == 36) {
                    List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                    // Drops the batch if it is empty, if its first entry is null, or if it belongs
                    // to another page, judged by the first entry's pageId alone.
                    if (stocks == null || stocks.size() <= 0 || stocks.get(0) == null || stocks.get(0).pageId != pageId) {
                        return;
                    }
                    for (StockInfo stock : stocks) {
                        for (int i = 0; i < positions.size(); i++) {
                            PositionInfo pos = positions.get(i);
                            if (TextUtils.equals(stock.zqdm, pos.hydm)) {
                                // nowPrice is filled only while it is empty or not positive, so
                                // the first positive price sticks. The settlement price jrjsj is
                                // preferred over now when it is above zero.
                                if (StringUtils.isEmpty(pos.nowPrice) || !(Double.parseDouble(pos.nowPrice) > 0)) {
                                    if (stock.jrjsj > 0) {
                                        // Int2Decimal scales the integer quote by priceTimes into
                                        // a decimal string.
                                        pos.nowPrice = NumConverter.Int2Decimal(stock.jrjsj, stock.priceTimes, stock.priceTimes);
                                    } else {
                                        pos.nowPrice = NumConverter.Int2Decimal(stock.now, stock.priceTimes, stock.priceTimes);
                                    }
                                }
                                pos.buyPrice = NumConverter.Int2Decimal(stock.buy, stock.priceTimes, stock.priceTimes);
                                pos.sellPrice = NumConverter.Int2Decimal(stock.sell, stock.priceTimes, stock.priceTimes);
                                // 更新昨日结算价
                                pos.zrjsjPrice = NumConverter.Int2Decimal(stock.ZRJSJ, stock.priceTimes, stock.priceTimes);
                                pos.xqj = NumConverter.Int2Decimal(stock.zxj, stock.priceTimes, stock.priceTimes);         // 行权价
                                pos.unit = stock.VOLUNIT.shortValue();              // 证券单位
                                pos.dqDate = String.valueOf(stock.dqDate);
                                SimpleDateFormat my = new SimpleDateFormat("yy-MM-dd");
                                // Days from the expiry date in dqDate to today.
                                pos.dqDays = DateUtils.daysBetween(String.valueOf(stock.dqDate), DateUtils.getCurDate());  // 到期剩余天数
                            }
                        }
                    }
                } else if (msg.arg1 == 1 && msg.arg2 == 16 && msg.obj instanceof MDBFNew) {
                    // 子腿合约详细信息应答
                    pendingLegCount--;
                    // Each detail reply is matched to a leg by contract code. If both legs share
                    // the code, both receive the same fields.
                    MDBFNew received = (MDBFNew) msg.obj;
                    String hydm = received.getString(736);
                    String zqdm = received.getString(183);
                    String zqmc = received.getString(184);
                    String bzj = received.getString(1714);
                    if (leg1Position != null && !StringUtils.isEmpty(leg1Position.hydm) && TextUtils.equals(leg1Position.hydm, hydm)) {
                        leg1Position.zqdm = zqdm;
                        leg1Position.zqmc = zqmc;
                        leg1Position.dwbzj = bzj;
                    }
                    if (leg2Position != null && !StringUtils.isEmpty(leg2Position.hydm) && TextUtils.equals(leg2Position.hydm, hydm)) {
                        leg2Position.zqdm = zqdm;
                        leg2Position.zqmc = zqmc;
                        leg2Position.dwbzj = bzj;
                    }
                    // For a two-leg group, the first reply takes the count from 2 to 1 and the
                    // second from 1 to 0, which sends the 112 request for selectedGroup.
                    if (pendingLegCount == 0) {
                        submitGroupOrder(selectedGroup);
                    }
                    return;
                } else if (msg.arg1 == 112 && msg.obj instanceof MDBFNew) {
                    MDBFNew packetV2 = (MDBFNew) msg.obj;
                    // kbsl from the 112 reply is stored on the tapped group before the deposit is
                    // computed.
                    String kbsl = packetV2.getString(825);

                    if (selectedGroup != null) {
                        // A NumberFormatException from Double.parseDouble on empty or non-numeric
                        // leg fields lands here and is logged, and no dialog is shown.
                        try {
                            selectedGroup.kbsl = kbsl;
                            calculateDeposit(selectedGroup, leg1Position, leg2Position);
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }

                    }
                    return;
                } else if (msg.arg1 == 113 && msg.arg2 == 16) {
                    // 拆分委托返回
                    MDBFNew packetV2 = (MDBFNew) msg.obj;
                    // The entrust number is shown, then both lists are queried again so the split
                    // group drops out or shows its reduced quantity.
                    String wth = packetV2.getString(193);
                    showMessageDialog("委托编号:" + wth);
                    refreshCombos();
                } else if (msg.arg1 == 114 && msg.arg2 == 16) {
                    // Swaps the loading layer for the list before parsing, so the list shows even
                    // for a reply that is not MDBFNew.
                    queryListView.setVisibility(View.VISIBLE);
                    bufferLayout.setVisibility(View.GONE);
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew kvPacket = (MDBFNew) msg.obj;
                        parseGroupPositions(kvPacket);
                    }
                }
                break;

            // A what of 102 swaps the loading layer for the list without reading any data.
            case 102:
                queryListView.setVisibility(View.VISIBLE);
                bufferLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 提交组合单腿信息
     */
    private void submitGroupOrder(GroupPositionInfo info) {
        // Builds the 112 request for the tapped group. It carries no wtNum, and its reply supplies
        // kbsl for calculateDeposit.
        GroupDepositBean params = new GroupDepositBean();
        params.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        params.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        params.market = info.market;
        int markType = 1;
        switch (params.market) {
            case 1:
            case 2:
                markType = params.market;
                break;
            case 19:
                markType = 2;
                break;
        }
        params.gdzh = app.qqAccountInfo.getMainAccount(markType);
        params.comboCode = info.comboCode;
        params.comboId = info.comboId;

        params.type = 46;
        params.LegCode1 = info.LegCode1;
        params.LegDirect1 = info.LegDirect1;
        // An empty second leg code is sent as "" for single-leg groups.
        params.LegCode2 = StringUtils.isEmpty(info.LegCode2) ? "" : info.LegCode2;
        params.LegDirect2 = info.LegDirect2;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit112(params);
        }
    }

    public void addScrollView(LinkageHScrollView scrollView) {
        // Registers this fragment as the listener, so any scroll of the view reaches
        // onScrollChanged.
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The view that scrolled is skipped and every other registered view is moved to the same x
        // and y.
        for (LinkageHScrollView sv : scrollViews) {
            if (scrollView != sv) {
                sv.scrollTo(x, y);
            }
        }
    }

    /**
     * 监听持仓种类按钮点击事件
     */
    private AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the selected type again does nothing; a new pick saves the type and reruns
            // the combo query for its code.
            if (selectedTypeIndex != position) {
                if (comboTypes == null || comboTypes.size() <= 0) return;
                // 选中某种组合策略，再重新刷新
                selectedTypeIndex = position;
                selectedType = comboTypes.get(position);
                refreshCombos();
            }
        }
    };

    /**
     * 解析组合头寸
     */
    private void parseGroupPositions(MDBFNew keyValuePacket) {
        // Rows are rebuilt from each 114 reply, and the adapter gets the filtered list at the end.
        groupPositions.clear();
        int count = keyValuePacket.getRecordCount();
        // xuhao counts only rows that pass the kysl filter. For example, rows with kysl "5", "0"
        // and "3" get xuhao 1 and 2.
        int index = 1;
        for (int i = 0; i < count; i++) {
            keyValuePacket.moveToRecord(i);
            GroupPositionInfo info = new GroupPositionInfo();
            info.comboName = keyValuePacket.getString(397);       // 组合名称
            info.market = keyValuePacket.getInt(22);               // 交易市场
            info.comboCode = keyValuePacket.getString(1767);      // 组合编码
            info.LegDirect1 = keyValuePacket.getInt(1770);         // 持仓方向
            info.LegCode1 = keyValuePacket.getString(1769);
            info.LegType1 = keyValuePacket.getString(1727);
            info.LegDirect2 = keyValuePacket.getInt(1700);         // 持仓方向
            info.LegCode2 = keyValuePacket.getString(1771);
            info.LegType2 = keyValuePacket.getString(1732);
            info.kysl = keyValuePacket.getString(212);
            info.comboId = keyValuePacket.getString(1768);        // 组合编号
            // 组合持仓额外字段
            for (int filedKey : colorFieldIds) {
                info.FiledList.put(filedKey, keyValuePacket.getString(filedKey).trim());
            }
            // Rows whose kysl is empty, not numeric, or not above zero are skipped.
            if (StringUtils.isEmpty(info.kysl) || !StringUtils.isNumeric(info.kysl) || !(Double.parseDouble(info.kysl) > 0))
                continue;
            info.xuhao = index++;
            groupPositions.add(info);
        }
        separateAdapter.setGroups(groupPositions);
    }

    /**
     * 计算保证金
     */
    private void calculateDeposit(GroupPositionInfo position, PositionInfo position1, PositionInfo position2) {
        // Each branch below is selected by comboCode. A failed leg check returns before
        // showOrderDialog, so no dialog opens for that group. A comboCode that matches no branch
        // still opens the dialog with the margin fields unset.
        if (position == null) return;
        PositionInfo leg1 = null;
        PositionInfo leg2 = null;
        double money = 0.0d;
        // Both legs must be "C" contracts. A type 1 leg goes into leg2 and a type 0 leg into leg1,
        // and one of each is required.
        if ("CNSJC".equals(position.comboCode)) {
            if (position1 == null || position2 == null) return;
            if (!TextUtils.equals(position1.hyType, "C") || !TextUtils.equals(position2.hyType, "C")) return;
            if (position1.type == 1) {
                leg2 = position1;
            } else if (position1.type == 0) {
                leg1 = position1;
            }
            if (position2.type == 1) {
                leg2 = position2;
            } else if (position2.type == 0) {
                leg1 = position2;
            }
            if (leg1 == null || leg2 == null) return;
            // The unit margin comes from leg2: bzj divided by kysl when both are nonzero,
            // otherwise dwbzj from the detail reply. For example, bzj 1500 with kysl 3 gives
            // 500.00, and a group kysl of 2 then gives bzjsq 1000.00.
            if (Double.parseDouble(leg2.kysl) == 0 || Double.parseDouble(leg2.bzj) == 0) {
                position.dwbzjsq = leg2.dwbzj;
            } else {
                position.dwbzjsq = NumConverter.divide(leg2.bzj, leg2.kysl, 2);
            }
            // 保证金 = 单位保证金 * 可用数量
            position.bzjsq = NumConverter.multiply(String.valueOf(position.kysl), position.dwbzjsq, 2);
            position.legCount = 2;
        } else if ("CXSJC".equals(position.comboCode)) {
            if (position1 == null || position2 == null) return;
            if (!TextUtils.equals(position1.hyType, "C") || !TextUtils.equals(position2.hyType, "C")) return;
            if (position1.type == 1) {
                leg2 = position1;
            } else if (position1.type == 0) {
                leg1 = position1;
            }
            if (position2.type == 1) {
                leg2 = position2;
            } else if (position2.type == 0) {
                leg1 = position2;
            }
            if (leg1 == null || leg2 == null) return;
            String temp = NumConverter.multiply(NumConverter.sub(leg1.xqj, leg2.xqj), String.valueOf(leg2.unit), 2);
            String unitDeposit;
            if (Double.parseDouble(leg2.kysl) == 0 || Double.parseDouble(leg2.bzj) == 0) {
                unitDeposit = leg2.dwbzj;
            } else {
                unitDeposit = NumConverter.divide(leg2.bzj, leg2.kysl, 2);
            }
            position.dwbzjsq = NumConverter.sub(unitDeposit, temp);
            position.bzjsq = NumConverter.multiply(position.dwbzjsq, String.valueOf(position.kysl), 2);
            position.legCount = 2;
        } else if ("PNSJC".equals(position.comboCode)) {
            if (position1 == null || position2 == null) return;
            if (!TextUtils.equals(position1.hyType, "P") || !TextUtils.equals(position2.hyType, "P")) return;
            if (position1.type == 1) {
                leg2 = position1;
            } else if (position1.type == 0) {
                leg1 = position1;
            }
            if (position2.type == 1) {
                leg2 = position2;
            } else if (position2.type == 0) {
                leg1 = position2;
            }
            if (leg1 == null || leg2 == null) return;
            String temp = NumConverter.multiply(NumConverter.sub(leg2.xqj, leg1.xqj), leg2.unit + "", 2);
            String unitDeposit;
            if (Double.parseDouble(leg2.kysl) == 0 || Double.parseDouble(leg2.bzj) == 0) {
                unitDeposit = leg2.dwbzj;
            } else {
                unitDeposit = NumConverter.divide(leg2.bzj, leg2.kysl, 2);
            }
            position.dwbzjsq = NumConverter.sub(unitDeposit, temp);
            position.bzjsq = NumConverter.multiply(position.dwbzjsq, String.valueOf(position.kysl), 2);
            position.legCount = 2;
        } else if ("PXSJC".equals(position.comboCode)) {
            if (position1 == null || position2 == null) return;
            if (!TextUtils.equals(position1.hyType, "P") || !TextUtils.equals(position2.hyType, "P")) return;
            if (position1.type == 1) {
                leg2 = position1;
            } else if (position2.type == 1) {
                leg2 = position2;
            } else {
                return;
            }
            if (Double.parseDouble(leg2.kysl) == 0 || Double.parseDouble(leg2.bzj) == 0) {
                position.dwbzjsq = leg2.dwbzj;
            } else {
                position.dwbzjsq = NumConverter.divide(leg2.bzj, leg2.kysl, 2);
            }
            position.bzjsq = NumConverter.multiply(String.valueOf(position.kysl), position.dwbzjsq, 2);
            position.legCount = 2;
        } else if ("KS".equals(position.comboCode)) {
            // Both legs must have type 1, with one "C" and one "P"; their margin figures are read
            // from position1 and position2 directly.
            if (position1 == null || position2 == null || position1.type != 1 || position2.type != 1) return;
            if (TextUtils.equals(position1.hyType, "C")) {
                leg1 = position1;
            } else if (TextUtils.equals(position1.hyType, "P")) {
                leg2 = position1;
            }
            if (TextUtils.equals(position2.hyType, "C")) {
                leg1 = position2;
            } else if (TextUtils.equals(position2.hyType, "P")) {
                leg2 = position2;
            }
            if (leg1 == null || leg2 == null) return;
            double bzj1 = Double.parseDouble(position1.bzj);
            double kysl1 = Double.parseDouble(position1.kysl);

            double qbzj1 = 0.00d;
            // Each leg's unit margin is bzj/kysl when both are positive, otherwise its dwbzj.
            if (kysl1 > 0 && bzj1 > 0) {
                qbzj1 = bzj1 / kysl1;
            } else {
                qbzj1 = Double.parseDouble(position1.dwbzj);
            }
            double bzj2 = Double.parseDouble(position2.bzj);
            double kysl2 = Double.parseDouble(position2.kysl);
            double qbzj2 = 0.00d;
            if (kysl2 > 0 && bzj2 > 0) {
                qbzj2 = bzj2 / kysl2;
            } else {
                qbzj2 = Double.parseDouble(position2.dwbzj);
            }
            double userUnit = 0.00d;
            // userUnit is the previous settlement price zrjsjPrice of the leg with the smaller
            // unit margin, or the larger of the two prices when the margins are equal.
            if (qbzj1 == qbzj2) {
                userUnit = Double.parseDouble(NumConverter.max(position1.zrjsjPrice, position2.zrjsjPrice));
            } else if (qbzj1 > qbzj2) {
                userUnit = Double.parseDouble(position2.zrjsjPrice);
            } else {
                userUnit = Double.parseDouble(position1.zrjsjPrice);
            }
            // This reduces to the smaller unit margin minus userUnit × position1.unit. For
            // example, 600 and 400 with price 0.02 and unit 10000 give 1000 − (600 + 200) = 200.
            money = (qbzj1 + qbzj2) - (Math.max(qbzj1, qbzj2) + userUnit * position1.unit);
            position.dwbzjsq = NumConverter.add(String.valueOf(money), "0", 2);
            position.bzjsq = NumConverter.multiply(position.dwbzjsq, String.valueOf(position.kysl), 2);
            position.legCount = 2;
        } else if ("KKS".equals(position.comboCode)) {
            if (position1 == null || position2 == null || position1.type != 1 || position2.type != 1) return;
            if (TextUtils.equals(position1.hyType, "C")) {
                leg1 = position1;
            } else if (TextUtils.equals(position1.hyType, "P")) {
                leg2 = position1;
            }
            if (TextUtils.equals(position2.hyType, "C")) {
                leg1 = position2;
            } else if (TextUtils.equals(position2.hyType, "P")) {
                leg2 = position2;
            }
            if (leg1 == null || leg2 == null) return;
            double bzj1 = Double.parseDouble(position1.bzj);
            double kysl1 = Double.parseDouble(position1.kysl);

            double qbzj1 = 0.00d;
            if (kysl1 > 0 && bzj1 > 0) {
                qbzj1 = bzj1 / kysl1;
            } else {
                qbzj1 = Double.valueOf(position1.dwbzj);
            }
            double bzj2 = Double.parseDouble(position2.bzj);
            double kysl2 = Double.parseDouble(position2.kysl);
            double qbzj2 = 0.00d;
            if (kysl2 > 0 && bzj2 > 0) {
                qbzj2 = bzj2 / kysl2;
            } else {
                qbzj2 = Double.valueOf(position2.dwbzj);
            }
            double userUnit = 0.00d;
            if (qbzj1 == qbzj2) {
                userUnit = Double.parseDouble(NumConverter.max(position1.zrjsjPrice, position2.zrjsjPrice));
            } else if (qbzj1 > qbzj2) {
                userUnit = Double.parseDouble(position2.zrjsjPrice);
            } else {
                userUnit = Double.parseDouble(position1.zrjsjPrice);
            }
            money = (qbzj1 + qbzj2) - (Math.max(qbzj1, qbzj2) + userUnit * position1.unit);
            position.dwbzjsq = NumConverter.add(String.valueOf(money), "0", 2);
            position.bzjsq = NumConverter.multiply(position.dwbzjsq, String.valueOf(position.kysl), 2);
            position.legCount = 2;
        } else if ("ZBD".equals(position.comboCode)) {
            if (position1 == null) return;
            if (position1.bdFlag != 0) return;
            if (position1.type != 1 || !TextUtils.equals(position1.hyType, "C")) return;
            if (Double.parseDouble(position1.kysl) == 0 || Double.parseDouble(position1.bzj) == 0) {
                position.dwbzjsq = position1.dwbzj;
            } else {
                position.dwbzjsq = NumConverter.divide(position1.bzj, position1.kysl, 2);
            }
            position.bzjsq = NumConverter.multiply(position.dwbzjsq, String.valueOf(position.kysl), 2);
            position.legCount = 1;
        } else if ("ZXJ".equals(position.comboCode)) {
            if (position1 == null) return;
            if (position1.bdFlag != 1) return;
            if (position1.type != 1 || !TextUtils.equals(position1.hyType, "C")) return;

            position.dwbzjsq = "0";
            position.bzjsq = "0";
            position.legCount = 1;
        }
        // Reached once a branch has filled the margin fields, or when comboCode matched no branch.
        showOrderDialog(position);
    }

}
