/*
 * Shows the user's option positions in a list and turns the selected row into a close or a reverse
 * order. PositionPresenter is created in initAdapter and drives the screen back through the
 * IPositionView callbacks: it supplies column indexes, titles and rows, and reports order results.
 * A row click stores the contract in selectedInfo, saves it as JSON in preferences, posts a
 * PositionEvent and updates the right menu's watchlist state. onEntrust records the order kind in
 * orderAction and opens the matching confirmation dialog. For a reverse, orderStep and
 * errorMessages collect the closing and opening results across two callbacks before showing them
 * together.
 */
package com.brisavex.common.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.brisavex.views.EntrustPoupWindow$OnEntrustListener;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.MenuRightFragment;
import com.sellalia.options.R$color;
import com.sellalia.options.R$drawable;
import com.sellalia.options.R$id;
import com.sellalia.options.R$layout;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.options.qqtrade.presenter.PositionPresenter;
import com.sellalia.options.qqtrade.view.IPositionView;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PositionFragment extends BaseFragment implements IPositionView{

    private static final String TAG = PositionFragment.class.getSimpleName();

    protected RelativeLayout bufferLayout;//缓冲界面
    /**
     * Header title views in column order; setTitles fills them by index.
     */
    private List<TextView> fieldViews = new ArrayList<>();
    /**
     * -1 means no row is selected; a click on the row already selected is ignored by comparing
     * against this.
     */
    private int selectedPosition = -1;
    /**
     * Maps each of the six row columns to an index in PositionInfo.reponseValues, so it needs at
     * least six entries before any row is bound.
     */
    protected List<Integer> fieldIndexes = new ArrayList<>();
    /**
     * Created in initAdapter2, so it stays null until initAdapter has run; setPositions needs it.
     */
    private QuickAdapter<PositionInfo> adapter = null;
    private ListView listView;
    /**
     * Read from the current skin in initViews and used for the text of unselected cells.
     */
    private int textMainColor;
    private PositionInfo selectedInfo = null;//选中合约信息
    private int orderAction = -1;//委托动作 0：平仓 1：反手
    /**
     * Counts results during a reverse: the first result moves it to 1 and sends the opening leg,
     * and the second moves it to 2, which resets it to 0.
     */
    private int orderStep = 0;//委托步骤 0：平仓 1:开仓
    private String entrustPrice; // 委托价格
    /**
     * Collects one line per result of a reverse order; they are shown in a single dialog after the
     * second result and then cleared.
     */
    private List<String> errorMessages = new ArrayList<>();

    /**
     * Created in initAdapter; the lifecycle and event methods below call it without a null check.
     */
    private PositionPresenter presenter = null;

    public PositionFragment() {
        // 委托方式选择监听，创建后未被保存
        new EntrustPoupWindow$OnEntrustListener() {
            @Override
            public void onEntrust(int action) {
                // Recording the action before opening a dialog lets onOrderSuccess and
                // onOrderError tell a single close (0) from a reverse (1).
                orderAction = action;
                if (action == 0) {
                    showCloseDialog();
                } else if (action == 1) {
                    initBase();
                }
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R$layout.ql_fragment_position;
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Only type-3 events carrying a String payload are handled; "DisconnectQQSucceed" triggers
        // a position re-query.
        if (event.getType() == 3 && event.getData() instanceof String) {
            String action = (String) event.getData();
            if (TextUtils.equals("DisconnectQQSucceed", action)) {
                if (app.isTradeLogin && !isHidden()) {
                    if (resumed) {
                        L.e(TAG, "--->持仓");
                    }
                }
                // The login and visibility checks above only decide whether to log; this query
                // runs for every matching event.
                presenter.queryPositions();
            }
        }
    }

    @Override
    public void initAdapter() {
        // The presenter must exist before initAdapter2 and before the lifecycle callbacks that
        // forward to it.
        presenter = new PositionPresenter(this);
        presenter.init();
        // initAdapter2 attaches the adapter to listView, which initViews assigns, so initViews
        // must have run first.
        initAdapter2();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refresh when the fragment becomes visible again while the trade session is logged in.
        if (app.isTradeLogin && !hidden) {
            presenter.queryPositions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        L.d(TAG, "是否隐藏:" + isHidden());
        // A fragment that resumes while hidden does not query now; onHiddenChanged refreshes it
        // once it is shown.
        if (app.isTradeLogin && !isHidden()) {
            presenter.queryPositions();
        }
    }

    @Override
    public void initViews() {
        textMainColor = SkinManager.getInstance().getColor(R$color.ql_text_main);
        fieldViews.add((TextView) rootView.findViewById(R$id.tv_filed1));
        fieldViews.add((TextView) rootView.findViewById(R$id.tv_filed2));
        fieldViews.add((TextView) rootView.findViewById(R$id.tv_filed3));
        fieldViews.add((TextView) rootView.findViewById(R$id.tv_filed4));
        listView = (ListView) rootView.findViewById(R$id.listview);
        bufferLayout = (RelativeLayout) rootView.findViewById(R$id.rl_buffer);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R$id.pb);
        TextView bfferTv = (TextView) rootView.findViewById(R$id.tv_result);
    }

    @Override
    public void setFieldIndexes(List<Integer> filedIndexes) {
        // The list is kept by reference, not copied; every row bind reads it through
        // fieldIndexes.get(0) to get(5).
        this.fieldIndexes = filedIndexes;
    }

    @Override
    public void reloadData() {
        // Only closes the progress dialog opened by showEntrustProgress.
        dismissProgress();
    }

    @Override
    public void setPositions(List<PositionInfo> infos) {
        adapter.replaceAll(infos);
    }


    @Override
    public void showBuffer() {
        // The buffer layout and the list are shown one at a time; hideBuffer reverses this.
        bufferLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void hideBuffer() {
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public PositionInfo getSelectedInfo() {
        // Null until a row has been clicked.
        return selectedInfo;
    }

    @Override
    public String getEntrustPrice() {
        // Null until one of the confirmation dialogs has been built; each dialog overwrites it.
        return entrustPrice;
    }


    /**
     * Builds the reverse confirmation, listing the closing leg and then the opening leg, separated
     * by a blank line; confirming calls reversePosition.
     */
    private void initBase() {
        if (selectedInfo == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        List<String> stringList = new ArrayList<>();
        // The bundle holds this same list object, so the lines added below become the dialog
        // content.
        bundle.putStringArrayList("order_content", (ArrayList<String>) stringList);
        stringList.add("合约名称:" + selectedInfo.hyName);
        stringList.add("合约代码:" + selectedInfo.hydm);
        // The price falls back in order: buyPrice for type 0, otherwise sellPrice, then nowPrice,
        // then zrjsjPrice; e.g. type 0 with an empty buyPrice and nowPrice "1.23" gives "1.23".
        entrustPrice = selectedInfo.type == 0 ? selectedInfo.buyPrice : selectedInfo.sellPrice;
        if (TextUtils.isEmpty(entrustPrice)) {
            entrustPrice = selectedInfo.nowPrice;
        }
        if (TextUtils.isEmpty(entrustPrice)) {
            entrustPrice = selectedInfo.zrjsjPrice;
        }
        stringList.add("委托价格:" + entrustPrice);
        stringList.add("委托数量:" + selectedInfo.kysl);
        stringList.add("交易类型:" + (selectedInfo.type == 0 ? "卖出平仓" : "买入平仓"));
        stringList.add(" ");
        stringList.add("合约名称:" + selectedInfo.hyName);
        stringList.add("合约代码:" + selectedInfo.hydm);
        entrustPrice = selectedInfo.type == 0 ? selectedInfo.buyPrice : selectedInfo.sellPrice;
        if (TextUtils.isEmpty(entrustPrice)) {
            entrustPrice = selectedInfo.nowPrice;
        }
        if (TextUtils.isEmpty(entrustPrice)) {
            entrustPrice = selectedInfo.zrjsjPrice;
        }
        stringList.add("委托价格:" + entrustPrice);
        stringList.add("委托数量:" + selectedInfo.kysl);
        // The opening leg keeps the same direction as the close: type 0 sells to open, any other
        // type buys to open.
        stringList.add("交易类型:" + (selectedInfo.type == 0 ? "卖出开仓" : "买入开仓"));
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setOrderConfirmListener(openPositionListener);
        orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Builds a single closing-leg confirmation with the same price fallback; confirming calls
     * closePosition.
     */
    private void showCloseDialog() {
        if (selectedInfo == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        List<String> stringList = new ArrayList<>();
        bundle.putStringArrayList("order_content", (ArrayList<String>) stringList);
        stringList.add("合约名称:" + selectedInfo.hyName);
        stringList.add("合约代码:" + selectedInfo.hydm);
        entrustPrice = selectedInfo.type == 0 ? selectedInfo.buyPrice : selectedInfo.sellPrice;
        if (TextUtils.isEmpty(entrustPrice)) {
            entrustPrice = selectedInfo.nowPrice;
        }
        if (TextUtils.isEmpty(entrustPrice)) {
            entrustPrice = selectedInfo.zrjsjPrice;
        }
        stringList.add("委托价格:" + entrustPrice);
        stringList.add("委托数量:" + selectedInfo.kysl);
        stringList.add("交易类型:" + (selectedInfo.type == 0 ? "卖出平仓" : "买入平仓"));
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setOrderConfirmListener(closePositionListener);
        orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * 平仓操作
     */
    private OrderConfirmDialog.OrderConfirmListerner closePositionListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            presenter.closePosition();
        }
    };

    /**
     * 反手操作
     */
    private OrderConfirmDialog.OrderConfirmListerner openPositionListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            // The first result that arrives while orderAction is 1 is labelled as the closing leg;
            // handleOrderStep then sends the opening leg.
            presenter.reversePosition();
        }
    };


    /**
     * Trace: the first result raises orderStep from 0 to 1 and calls openPosition; the second
     * raises it to 2, shows all collected lines, then resets orderStep, the messages and
     * orderAction.
     */
    private void handleOrderStep() {
        try {
            if (++orderStep == 2) {
                orderStep = 0;
                new DialogUtils(context, "提示", "", errorMessages, true).show();
                errorMessages.clear();
                orderAction = -1;
            } else if (orderStep == 1) {
                presenter.openPosition();
            }
        } catch (Exception e) {
            // On an exception the collected lines are dropped and the error is logged; orderStep
            // keeps its value.
            errorMessages.clear();
            L.e(TAG, e.toString());
        }
    }

    @Override
    public void onOrderSuccess(String number) {
        // A close shows its order number at once; a reverse appends a line and advances the
        // two-step sequence.
        if (orderAction == 0) {
            showMessageDialog("委托成功 委托编号:" + number);
            orderAction = -1;
        } else if (orderAction == 1) {
            // With orderStep still 0 on the first result, a type-0 contract produces "卖出平仓  委托编号:"
            // followed by the number.
            String closeOpenText = orderStep == 0 ? "平仓" : "开仓";
            // Depends on selectedInfo having been set by a row click.
            String buySellText = selectedInfo.type == 0 ? "卖出" : "买入";
            errorMessages.add(buySellText + closeOpenText + "  委托编号:" + number);
            handleOrderStep();
        }
    }

    @Override
    public void onOrderError(String result) {
        if (orderAction == 0) {
            showMessageDialog(result);
            orderAction = -1;
        } else if (orderAction == 1) {
            String closeOpenText = orderStep == 0 ? "平仓" : "开仓";
            String buySellText = selectedInfo.type == 0 ? "卖出" : "买入";
            errorMessages.add(buySellText + closeOpenText + "委托失败:" + result);
            handleOrderStep();
        }
    }

    @Override
    public void showEntrustProgress() {
        showProgress("委托中，请稍后...");
    }

    @Override
    public void setTitles(List<String> titles) {
        // Titles are placed by position, so at most four can be given; with fewer titles, the
        // remaining headers keep their text.
        int i = 0;
        for (String title : titles) {
            fieldViews.get(i).setText(title);
            i++;
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Each row shows a position-type badge and six value columns; a selected row is drawn in white
     * on red.
     */
    private void initAdapter2() {
        adapter = new QuickAdapter<PositionInfo>(context, R$layout.ql_item_listview_orderopen) {
            @Override
            protected void convert(BaseAdapterHelper helper, PositionInfo item) {
                TextView tv = (TextView) helper.getView(R$id.tv_ccfx);
                tv.setVisibility(View.VISIBLE);
                // The bdFlag of 1 takes precedence over type; otherwise type 0 shows 权利 and any
                // other type shows 义务.
                tv.setText(item.bdFlag == 1 ? "备兑" : item.type == 0 ? "权利" : "义务");
                tv.setTextColor(getResources().getColor(item.isSelected ? android.R.color.white
                        : item.bdFlag == 1 ? R$color.ql_yellow
                        : item.type == 0 ? R$color.ql_price_up
                        : R$color.ql_price_down));
                tv.setBackgroundResource(item.isSelected ? R$drawable.bg_rectangle_white
                        : item.bdFlag == 1 ? R$drawable.bg_rectangle_yellow
                        : item.type == 0 ? R$drawable.bg_rectangle_red
                        : R$drawable.bg_rectangle_green);
                List<TextView> tvList = new ArrayList<>();
                tvList.add((TextView) helper.getView(R$id.tv_filed1));
                tvList.add((TextView) helper.getView(R$id.tv_filed2));
                tvList.add((TextView) helper.getView(R$id.tv_filed3));
                tvList.add((TextView) helper.getView(R$id.tv_filed4));
                tvList.add((TextView) helper.getView(R$id.tv_filed5));
                tvList.add((TextView) helper.getView(R$id.tv_filed6));
                int count = 0;
                for (TextView textView : tvList) {
                    // Column count shows reponseValues[fieldIndexes[count]]; e.g. fieldIndexes
                    // starting [3, 0] puts value 3 in the first column and value 0 in the second.
                    String value = item.reponseValues.get(fieldIndexes.get(count));
                    textView.setText(TextUtils.isEmpty(value) ? "" : value);
                    // 第六列按正负着色
                    if (count == 5 && !TextUtils.isEmpty(value)) {
                        // Any value containing "-" takes the down color, e.g. "-0.5" is down and
                        // "0.5" is up; an empty value uses the main text color.
                        textView.setTextColor(item.isSelected ? Color.WHITE
                                : getResources().getColor(value.contains("-") ? R$color.ql_price_down : R$color.ql_price_up));
                    } else {
                        textView.setTextColor(item.isSelected ? Color.WHITE : textMainColor);
                    }
                    count++;
                }
                // A background color of 0 is fully transparent, which clears the highlight on
                // unselected rows.
                helper.getView(R$id.ll_group).setBackgroundColor(item.isSelected ? getActivity().getResources().getColor(R$color.bg_red) : 0);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    //选中某一行
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Re-clicking the selected row does nothing, so no duplicate event or preference write
            // happens.
            if (selectedPosition == position) return;
            PositionInfo item = (PositionInfo) adapter.getItem(position);
            EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.SELECTED, item));
            ZxStockInfo zxStockInfo2 = new ZxStockInfo();
            zxStockInfo2.name = item.hyName;
            // A tradeMarket of 1 or 18 maps to market 18; every other value maps to 19.
            zxStockInfo2.market = (byte) (item.tradeMarket == 1 || item.tradeMarket == 18 ? 18 : 19);
            zxStockInfo2.zqdm = item.hydm;
            zxStockInfo2.hytype = item.hyType;
            zxStockInfo2.bdFlag = item.bdFlag;
            zxStockInfo2.openType = item.type;

            SPUtils sp = SPUtils.getInstance(context);
            // Each click overwrites the single "hyinfo" preference with the clicked contract.
            String hyjson = new Gson().toJson(zxStockInfo2);
            sp.putString("hyinfo", hyjson);//这里就不判断了，只要点了，那么就将合约信息存好
            // 是否已在自选列表中
            boolean iszixuan = false;
            // The contract counts as watched when any watchlist entry has the same code; the first
            // match ends the search.
            for (ZxStockInfo zxStockInfo1 : app.mZxStockInfos) {
                if (TextUtils.equals(zxStockInfo1.zqdm, item.hydm)) {
                    iszixuan = true;
                    break;
                }
            }
            // The right menu is updated only when the host activity is a SubMainActivity.
            if (getActivity() instanceof SubMainActivity) {
                SubMainActivity mainFthe = (SubMainActivity) getActivity();
                if (mainFthe != null) {
                    MenuRightFragment menuRightFragment = mainFthe.menuRightFragment;
                    if (menuRightFragment != null) {
                        menuRightFragment.setZixuanState(iszixuan);
                    }
                }
            }
            item.isSelected = true;
            selectedInfo = item;
            // The bound check skips the old row if the list has shrunk since it was selected.
            if (selectedPosition != -1 && selectedPosition < adapter.getCount()) {
                PositionInfo positionInfo = (PositionInfo) adapter.getItem(selectedPosition);
                positionInfo.isSelected = false;
            }
            selectedPosition = position;
            // Redrawing re-binds both the newly selected row and the previously selected one.
            adapter.notifyDataSetChanged();
        }
    };


}
