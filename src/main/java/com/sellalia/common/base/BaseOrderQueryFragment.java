/*
 * Base for order-cancel query lists: checkType chooses between a plain layout and a checkbox
 * layout with two extra buttons, and a QuickAdapter over orderList binds the name, market icon,
 * click listeners, highlight state and checkbox or button visibility before handing the rest to
 * bindItemView. Horizontal scroll views registered through bindScrollView are kept at the same
 * offset. Item clicks pass through canClickItem, then toggle the selected row and the item's
 * isCheckBox and invalidate the adapter. setCheckType must be called before the view is created,
 * because getLayoutId, initViews and initAdapter all read checkType.
 */
package com.sellalia.common.base;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.RiskView;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description:撤单类的基类
 */

public abstract class BaseOrderQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener {
    protected ListView listView;
    protected QuickAdapter<OrderQueryInfo> adapter;
    protected LinearLayout groupLayout;
    protected TextView nameText;
    protected Button confirmButton;
    protected RelativeLayout layoutBuffer;
    protected ProgressBar progressBar;
    protected TextView resultText;
    /**
     * Resolved from the skin in initViews and used as the background of the name header and group
     * row.
     */
    private int whiteColor;
    protected LinkageHScrollView scrollView;
    protected List<Integer> positions = new ArrayList<>();
    protected List<OrderQueryInfo> orderList = new ArrayList<>();
    private final ArrayList<BaseAdapterHelper> helpers = new ArrayList<>();
    //记录被点击的item位置，刷新listview排除其他item状态影响！！！
    protected int selectedPosition = -1;
    /**
     * Holds every view passed to bindScrollView, starting with the header scroll view from
     * initViews.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
    /**
     * 一键撤单类型，不为-1时显示带勾选框的一键撤单列表
     */
    protected int checkType = -1;
    /**
     * Set as a side effect of getLayoutId, so it only matches checkType after view creation.
     */
    protected boolean hasCheckBox = false;

    /**
     * Changing this after the view exists does not swap the layout, item layout or buttons already
     * bound.
     */
    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    @Override
    public int getLayoutId() {
        // BaseFragment.onCreateView calls this before initViews, so hasCheckBox is set before any
        // subclass code reads it.
        if (checkType != -1) {
            hasCheckBox = true;
            return R.layout.ql_fragment_base_orderquery_all;
        } else {
            hasCheckBox = false;
            return R.layout.ql_fragment_base_orderquery;
        }
    }

    @Override
    public void initViews() {
        whiteColor = SkinManager.getInstance().getColor(R.color.ql_white);
        RadioGroup rg_main = (RadioGroup) rootView.findViewById(R.id.rg_main);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        nameText.setBackgroundColor(whiteColor);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        groupLayout.setBackgroundColor(whiteColor);
        scrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // Registering the header here puts it first in scrollViews, so row scroll views follow it.
        bindScrollView(scrollView);
        listView = (ListView) rootView.findViewById(R.id.lv_query);
        layoutBuffer = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        resultText = (TextView) rootView.findViewById(R.id.tv_result);
        // The two buttons exist only in the checkbox layout; otherwise confirmButton stays null.
        if (checkType != -1) {
            Button buttonall = (Button) rootView.findViewById(R.id.btn_all_chedan);
            confirmButton = (Button) rootView.findViewById(R.id.btn_confirm_chedan);
            buttonall.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);
        }
        TextSizeUtils.setTextSize(nameText, context, R.dimen.dimen_15);
        helpers.clear();
    }

    /**
     * The method reference dispatches to any subclass override of onClick, which receives clicks
     * from both buttons; the default does nothing.
     */
    private final View.OnClickListener clickListener = this::onClick;

    public void onClick(View v) {
    }

    @Override
    public void initAdapter() {
        int orderQueryRes;
        if (checkType != -1) {
            orderQueryRes = R.layout.ql_item_listview_base_orderquery_checkbox;
        } else {
            orderQueryRes = R.layout.ql_item_listview_base_orderquery;
        }
        adapter = new QuickAdapter<OrderQueryInfo>(getActivity(), orderQueryRes, orderList) {
            // Left empty; all binding is done in the position-aware overload below.
            @Override
            public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {

            }

            @Override
            protected void convert(final BaseAdapterHelper helper, final OrderQueryInfo item, final int position) {
                // Falls back to hydm when hyName is null or empty.
                helper.setText(R.id.tv_name, TextUtils.isEmpty(item.hyName) ? item.hydm : item.hyName);
                helper.setTextColor(R.id.tv_name, SkinManager.getInstance().getColor(R.color.ql_text_main));
                TextView bdCodeTextView = (TextView) helper.getView(R.id.tv_name);
                HqUtil.showBDMarketDrawableLeft(BaseOrderQueryFragment.this.context, bdCodeTextView, item.market);
                // A new listener is made on every bind, so a recycled row captures its current
                // item and position, not those of the row it showed before.
                helper.getView(R.id.llItemContent).setOnClickListener(new InnerItemClickListener(item, helper, position));
                helper.getView(R.id.ll_group).setOnClickListener(new InnerItemClickListener(item, helper, position));
                // Only the row matching selectedPosition is highlighted, and setSelection moves
                // the list to it.
                if (position == selectedPosition) {
                    listView.setSelection(position);
                    highlightSelectedItem(helper, position, item);
                } else {//复用viewList，缓存问题
                    resetItemStyle(helper, position);
                }
                // In checkbox mode the checkbox follows isShowBtn and isCheckBox; otherwise
                // rl_show follows isShowBtn.
                if (checkType != -1) {
                    CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
                    checkBox.setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(item.isCheckBox);
                } else {
                    helper.getView(R.id.rl_show).setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);
                }
                // Called last, so subclass binding can override any style set above.
                bindItemView(helper, item);
            }
        };
        listView.setAdapter(adapter);
    }

    protected void setLoadingState(boolean isLoading, boolean hasData) {
        // While loading, the buffer and spinner show without text; after loading with hasData
        // true, only the result text shows in the buffer; with hasData false the whole buffer is
        // hidden.
        if (isLoading) {
            layoutBuffer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
        } else {
            if (hasData) {
                layoutBuffer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
            } else {
                layoutBuffer.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.GONE);
            }
        }
    }

    public void bindScrollView(LinkageHScrollView view) {
        // Each call appends to scrollViews without checking for duplicates, and the view starts
        // scrolled to 0, 0.
        view.setOnScrollViewListener(this);
        scrollViews.add(view);
        view.scrollTo(0, 0);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView view, int x, int y, int oldX, int oldY) {
        // The source view is skipped so it is not asked to scroll to its own offset; dragging the
        // header to x 120 smooth-scrolls every other registered view to x 120.
        Iterator<LinkageHScrollView> iterator = scrollViews.iterator();
        while (iterator.hasNext()) {
            LinkageHScrollView scrollView1 = iterator.next();
            if (view != scrollView1) {
                scrollView1.smoothScrollTo(x, y);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only MDBF packets with arg1 243 open RiskView here; all other messages are ignored.
        if (msg.arg1 == 243) {//风险控制
            if (msg.obj instanceof MDBF) {
                MDBF riskPacket = (MDBF) msg.obj;
                RiskView.getInstance().show(getActivity(), riskPacket);
            }
        }
    }

    /**
     * Holds the item, helper and position captured when the row was bound.
     */
    private class InnerItemClickListener implements View.OnClickListener {
        private final OrderQueryInfo orderQueryInfo;
        BaseAdapterHelper helper;
        private final int position;

        public InnerItemClickListener(OrderQueryInfo orderQueryInfo, BaseAdapterHelper helper, int position) {
            this.orderQueryInfo = orderQueryInfo;
            this.helper = helper;
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            // Clicks that canClickItem rejects change neither the selection nor the checkbox
            // state.
            if (!canClickItem(v, orderQueryInfo)) {
                return;
            }
            View llOfCancelAndChange = helper.getView(R.id.llOfCancelAndChange);
            // Tapping a row whose action area is hidden selects it; tapping it again while that
            // area is shown resets the selection to -1. For example, two taps on row 3 set
            // selectedPosition to 3, then back to -1.
            if (llOfCancelAndChange.getVisibility() == View.GONE) {
                selectedPosition = position;
            } else {
                selectedPosition = -1;
            }
            // isCheckBox flips on every accepted click, and notifyDataSetInvalidated makes convert
            // rebind every row with the new state.
            orderQueryInfo.isCheckBox = !orderQueryInfo.isCheckBox;
            adapter.notifyDataSetInvalidated();
        }
    }

    private boolean canClickItem(View v, OrderQueryInfo orderQueryInfo) {
        // Since canOperate returns false unless overridden, clicks do nothing by default; both
        // config flags must also be true.
        return canOperate(v, orderQueryInfo) && app.mConfigInfo.isOrderCancelEnabled() && app.mConfigInfo.isOrderChangeEnabled();
    }

    protected boolean canOperate(View view, OrderQueryInfo orderQueryInfo) {
        return false;
    }

    private void resetItemStyle(BaseAdapterHelper helper, int position) {
        // Resets the background and hides the action area, because recycled rows may still carry
        // the selected style.
        View view = helper.getView(R.id.llItemContent);
        View llOfCancelAndChange = helper.getView(R.id.llOfCancelAndChange);
        view.setBackgroundColor(getResources().getColor(R.color.ql_page_bg));
        llOfCancelAndChange.setVisibility(View.GONE);
    }

    private void highlightSelectedItem(BaseAdapterHelper helper, int position, OrderQueryInfo item) {
        // The action area appears only when isShowBtn is false; when it is true the row is
        // highlighted but its action area stays hidden.
        View view = helper.getView(R.id.llItemContent);
        View llOfCancelAndChange = helper.getView(R.id.llOfCancelAndChange);
        view.setBackgroundColor(getResources().getColor(R.color.ql_positions_item_selected_color));
        if (item.isShowBtn) {
            llOfCancelAndChange.setVisibility(View.GONE);
        } else {
            llOfCancelAndChange.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called at the end of every convert to bind the remaining item fields.
     */
    public abstract void bindItemView(BaseAdapterHelper helper, OrderQueryInfo item);


}
