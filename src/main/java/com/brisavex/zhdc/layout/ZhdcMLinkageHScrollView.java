/*
 * Scrolls a single, lazily created LinearLayout horizontally and mirrors its scroll position onto
 * a partner HorizontalScrollView. The inner layout holds either a bar of field labels or a
 * vertical list of cell rows, depending on which method creates it first. Every column is a fifth
 * of the screen wide, so labels and cells line up. The two content methods reuse the row views
 * kept from their previous call, overwriting existing cells and appending missing ones, and each
 * keeps its own reuse list. After this view receives a touch, each scroll change is copied to the
 * partner and reported to the listener.
 */
package com.brisavex.zhdc.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.options.R;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.zhdc.ui.bean.ViewBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Title: 联动水平滚动组件
 * */
public class ZhdcMLinkageHScrollView extends HorizontalScrollView {


    private Context context;
    /**
     * The only child of this scroll view, created by ensureContentLayout; all labels and rows are
     * added to it.
     */
    private LinearLayout mContentLayout;
    /**
     * The partner that follows this view's scroll once this view has been touched.
     */
    private HorizontalScrollView scrollView;
    /**
     * Rows attached by setRenGurightContent, in data order, and reused on its next call.
     */
    private final ArrayList<View> contentRowViews = new ArrayList<>();
    /**
     * Serves the same role for setRenGourightContent, kept separate so each method reuses only its
     * own rows.
     */
    private final ArrayList<View> altContentRowViews = new ArrayList<>();
    private OnScrollViewListener onScrollViewListener;

    // ================= Common Constructor =============

    public ZhdcMLinkageHScrollView(Context context) {
        super(context);
        initScrollView(context);
    }

    public ZhdcMLinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollView(context);
    }


    public ZhdcMLinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollView(context);
    }


    /**
     * @description 处理队列
     */
    private class MyHandler extends Handler {

        /**
         * Binds or removes one row from a Message whose obj is a ViewBean: what 1 fills and
         * attaches the row, and what 2 detaches it.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            ViewBean viewBean = (ViewBean)msg.obj;
            int posintion = viewBean.position;
            int curDatasSize = viewBean.dataSize;
            int tempViewCount = viewBean.cachedViewCount;
            List<Integer> fieldIds = viewBean.fieldIds;
            List<StockInfo> codeList = viewBean.stockInfos;
            View view = viewBean.view;
            View.OnClickListener onClickListener = viewBean.clickListener;
            SparseArray<StockItemData> datas = viewBean.cells;
            List<View> contentRowViews = viewBean.rowViews;
            switch (what) {
                // When the row already has cells, each one is overwritten by index, so the row
                // needs at least as many children as fieldIds. An empty row instead gets new
                // cells, each a fifth of the screen wide.
                case 1: {
                    int columnWidth;
                    LinearLayout lltAddVIew = (LinearLayout)view.findViewById(R.id.llyt_add_view);
                    lltAddVIew.setTag(codeList.get(posintion));
                    lltAddVIew.setOnClickListener(onClickListener);
                    int childCount = lltAddVIew.getChildCount();
                    int idx = 0;
                    for (Integer fieldId : fieldIds) {
                        StockItemData cell = datas.get(fieldId);
                        if(childCount > 0) {
                            fillCell(cell, (TextView) lltAddVIew.getChildAt(idx));
                        } else {
                            int screenWidth = ScreenUtils.getScreenWidth(context);
                            columnWidth = screenWidth / 5;
                            addCell(cell, lltAddVIew, columnWidth);
                        }
                        idx++;
                    }
                    // Uses the same attach rule as the content methods: attach every row when
                    // nothing was cached, otherwise only rows beyond the cached count.
                    if (tempViewCount == 0) {
                        ZhdcMLinkageHScrollView.this.mContentLayout.addView(view);
                    } else if (tempViewCount < curDatasSize) {
                        if (posintion >= tempViewCount) {
                            ZhdcMLinkageHScrollView.this.mContentLayout.addView(view);
                        }
                    }
                    // Appends to the list carried in the ViewBean; the local name hides this
                    // class's field.
                    contentRowViews.add(view);
                    break;
                }
                case 2: {
                    ZhdcMLinkageHScrollView.this.mContentLayout.removeView(view);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Binds rows in reverse field order, matching the labels of setRenGourightLabelBar, and reuses
     * altContentRowViews. codeList needs an entry for every row of curDatas.
     */
    public void setRenGourightContent(CopyOnWriteArrayList<SparseArray<StockItemData>> curDatas, List<Integer> filedId, List<StockInfo> codeList, View.OnClickListener onClickListener) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int columnWidth = screenWidth / 5;
        // Requests a vertical layout, which takes effect only if the content layout does not exist
        // yet.
        ensureContentLayout(context, 1);
        ArrayList<View> tempViews = new ArrayList();
        tempViews.addAll(altContentRowViews);
        altContentRowViews.clear();
        int posintion = 0;

        for (SparseArray<StockItemData> value : curDatas) {
            View view = null;
            // 重用
            if (tempViews.size() == curDatas.size()) {
                view = tempViews.get(posintion);
            } else if (tempViews.size() < curDatas.size()) {
                if (tempViews.size() > posintion) {
                    // 复用
                    view = tempViews.get(posintion);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.trade_zhdc_trade_content_item, null, false);
                }
            } else if (tempViews.size() > posintion) {
                // 复用
                view = tempViews.get(posintion);
                if (tempViews.size() - curDatas.size() > posintion) {
                    mContentLayout.removeView(tempViews.get(tempViews.size() - 1 - posintion));
                }
            }
            // 填充数据
            View viewChild = view;
            if (viewChild != null) {
                LinearLayout lltAddVIew = (LinearLayout)viewChild.findViewById(R.id.llyt_add_view);
                lltAddVIew.setTag(codeList.get(posintion));
                lltAddVIew.setOnClickListener(onClickListener);
                int childCount = lltAddVIew.getChildCount();
                int idx = 0;
                // idx counts children from the left while i walks fieldIds backward. With ids [a,
                // b, c], child 0 gets c, child 1 gets b and child 2 gets a. Children beyond the
                // field count keep their old text.
                for (int i = filedId.size() - 1; i >= 0; i--) {
                    Integer fieldId = filedId.get(i);
                    StockItemData cell = value.get(fieldId);
                    // Existing cells are overwritten rather than rebuilt, and cells for added
                    // field ids are appended.
                    if(idx < childCount) {
                        fillCell(cell, (TextView) lltAddVIew.getChildAt(idx));
                    } else {
                        addCell(cell, lltAddVIew, columnWidth);
                    }
                    idx++;
                }
                // Reused rows are already attached. Only rows past the old count, or all rows on
                // the first call, are added.
                if (tempViews.size() == 0) {
                    mContentLayout.addView(viewChild);
                } else if (tempViews.size() < curDatas.size()) {
                    if (posintion >= tempViews.size()) {
                        mContentLayout.addView(viewChild);
                    }
                }
                altContentRowViews.add(viewChild);
            }
            posintion++;
        }
        // Detaches cached rows beyond the new row count; the loop above may already have removed
        // some of them.
        for (int i = curDatas.size(); i < tempViews.size(); i++) {
            mContentLayout.removeView(tempViews.get(i));
        }
    }

    /**
     * Notified from onScrollChanged only while mirroring to the partner, with this view and its
     * new offsets.
     */
    public interface OnScrollViewListener {
        /**
         * 手动拖动或惯性滚动的时候，自动滚动均会调用
         *
         * @param horseScrollView 发生滚动的scrollview
         * @param x               scrollview的当前x坐标
         * @param y               scrollview的当前y坐标
         */
        void onScrolled(HorizontalScrollView horseScrollView, int x, int y);
    }

    /**
     * Set to this view on its first touch and never cleared, so mirroring starts only after the
     * user has touched it.
     */
    private ZhdcMLinkageHScrollView activeScrollView;

    /**
     * Once this view has been touched, every scroll change is copied to the partner and reported,
     * and super.onScrollChanged is skipped. scrollView is used without a null check, so the
     * partner must be set by then. If the partner is this view itself, the normal path runs
     * instead.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (activeScrollView != null) {
            if (this != scrollView) {
                scrollView.scrollTo(l, t);
                if (onScrollViewListener != null) {
                    onScrollViewListener.onScrolled(ZhdcMLinkageHScrollView.this, l, t);
                }
                return;
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }


    /**
     * Records that the user is driving this view, then lets the scroll view handle the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        activeScrollView = this;
        return super.onTouchEvent(ev);
    }


    // ==================== public architecture ================

    @SuppressLint("ClickableViewAccessibility")
    public void setRenGurightLabelBar(List<Integer> fieldIds) {
        // Appends one label per field id, in list order, to whatever the layout already holds.
        // Orientation 0 makes a newly created layout horizontal.
        int screenWidth = ScreenUtils.getScreenWidth(context);
        ensureContentLayout(context, 0);
        mContentLayout.setOnTouchListener((v, event) -> {
            // 已经处理了touch事件，禁止子控件得到事件
            return true;
        });

        for (Integer fieldId : fieldIds) {
            addLabel(screenWidth, fieldId);
        }
    }


    /**
     * Works like setRenGurightLabelBar but adds labels from the last field id to the first,
     * matching the cell order of setRenGourightContent.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setRenGourightLabelBar(List<Integer> fieldIds) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        ensureContentLayout(context, 0);
        mContentLayout.setOnTouchListener((v, event) -> {
            // 已经处理了touch事件，禁止子控件得到事件
            return true;
        });

        for (int i = fieldIds.size() - 1; i >= 0; i--) {
            Integer fieldId = fieldIds.get(i);
            addLabel(screenWidth, fieldId);
        }
    }

    /**
     * Uses the same reuse and attach steps as setRenGourightContent, but places cells in fieldIds
     * order and uses the contentRowViews pool, matching the labels from setRenGurightLabelBar.
     */
    public void setRenGurightContent(CopyOnWriteArrayList<SparseArray<StockItemData>> curDatas, List<Integer> filedId,
                                     List<StockInfo> codeList, View.OnClickListener onClickListener) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int columnWidth = screenWidth / 5;
        ensureContentLayout(context, 1);
        ArrayList<View> tempViews = new ArrayList();
        tempViews.addAll(contentRowViews);
        contentRowViews.clear();
        int posintion = 0;
        for (SparseArray<StockItemData> value : curDatas) {
            View view = null;
            // 重用
            if (tempViews.size() == curDatas.size()) {
                view = tempViews.get(posintion);
            } else if (tempViews.size() < curDatas.size()) {
                if (tempViews.size() > posintion) {
                    // 复用
                    view = tempViews.get(posintion);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.trade_zhdc_trade_content_item, null, false);
                }
            } else if (tempViews.size() > posintion) {
                // 复用
                view = tempViews.get(posintion);
                if (tempViews.size() - curDatas.size() > posintion) {
                    mContentLayout.removeView(tempViews.get(tempViews.size() - 1 - posintion));
                }
            }
            // 填充数据
            View viewChild = view;
            if (viewChild != null) {
                LinearLayout lltAddVIew = (LinearLayout)viewChild.findViewById(R.id.llyt_add_view);
                lltAddVIew.setTag(codeList.get(posintion));
                lltAddVIew.setOnClickListener(onClickListener);
                int childCount = lltAddVIew.getChildCount();
                int idx = 0;
                for (Integer fieldId : filedId) {
                    StockItemData cell = value.get(fieldId);
                    if(idx < childCount) {
                        fillCell(cell, (TextView) lltAddVIew.getChildAt(idx));
                    } else {
                        addCell(cell, lltAddVIew, columnWidth);
                    }
                    idx++;
                }
                if (tempViews.size() == 0) {
                    mContentLayout.addView(viewChild);
                } else if (tempViews.size() < curDatas.size()) {
                    if (posintion >= tempViews.size()) {
                        mContentLayout.addView(viewChild);
                    }
                }
                contentRowViews.add(viewChild);
            }
            posintion++;
        }
        for (int i = curDatas.size(); i < tempViews.size(); i++) {
            mContentLayout.removeView(tempViews.get(i));
        }
    }

    // ================= private architecture ===============

    private void initScrollView(Context context) {
        this.context = context;
        new MyHandler();
        Executors.newSingleThreadExecutor();
    }

    /**
     * Creates the inner layout only once, so the orientation from the first call sticks. If a
     * label call (0, horizontal) comes first, later content rows are also laid out side by side.
     */
    private void ensureContentLayout(Context context, int orientation) {
        if (mContentLayout == null) {
            mContentLayout = new LinearLayout(context);
            mContentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            mContentLayout.setOrientation(orientation);
            addView(mContentLayout);
        }
    }

    /**
     * Creates a new fixed-width, centered cell. A null cell throws on dereference, and the catch
     * shows ---- in the default color.
     */
    private void addCell(StockItemData cell, LinearLayout linearLayout, int cellWidth) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        try {
            textView.setText(cell.stockItem);
            textView.setTextColor(cell.colorId);
        } catch (Exception e) {
            textView.setText("----");
        }
        //根据像素密度调整字体尺寸
        TextSizeUtils.setTextSize(textView, context, com.sellalia.R.dimen.page_center_list_control_size);
        linearLayout.addView(textView);
    }

    /**
     * Overwrites an existing cell in place. On a null cell the exception is thrown before
     * setTextColor runs, so ---- appears in the color left from the previous binding.
     */
    private void fillCell(StockItemData cell, TextView textView) {
        try {
            textView.setText(cell.stockItem);
            textView.setTextColor(cell.colorId);
        } catch (Exception e) {
            textView.setText("----");
        }
        //根据像素密度调整字体尺寸
        TextSizeUtils.setTextSize(textView,getContext(), R.dimen.page_center_list_control_size);
    }


    /**
     * Each label is the same fifth of the screen as a cell, which keeps labels above their
     * columns; the text comes from the field id.
     */
    private void addLabel(int screenWidth, Integer fieldId) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setText(FiledToName.byFiledIdGetName(fieldId));
        //根据像素密度调整字体尺寸
        TextSizeUtils.setTextSize(textView, getContext(), R.dimen.page_center_list_control_size);
        textView.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
        textView.setBackgroundColor(getResources().getColor(R.color.ql_txbj_put_filed_bg));
        mContentLayout.addView(textView);
    }

    /** 设置联动滚动的横向滚动视图*/
    public void setHorizontalScrollView(HorizontalScrollView horizontalScrollView) {
        this.scrollView = horizontalScrollView;
    }

    /** 设置滚动回调逻辑*/
    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener){
        this.onScrollViewListener = onScrollViewListener;
    }

}
