/*
 * Draws a candlestick price chart with up to six moving-average lines and a lower pane of volume,
 * MACD, KDJ or RSI, with drag scrolling and a long-press crosshair. setData keeps two separately
 * parsed copies of the bars: an untouched raw list and a display list that applyRightsAdjust may
 * rights-adjust and that weekly, monthly or yearly grouping replaces. recomputeShowRange then
 * picks the visible window from moveNum and the grid width, sets the price range and labels, and
 * calls updateSelection, which calls loadTargets to fill the indicator arrays and legends that
 * onDraw paints. Lifting the finger calls requestData for older bars; the reply reaches
 * onHqMessage through the handler, mergeHistory merges it on a worker thread, and message 111
 * brings the recompute back through the handler.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.seldato.skin.manager.loader.SkinManager;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ScrollEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineMA;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.view.RiskView;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.AnalyFunc;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * K线图
 */
public final class KLineView extends KLineBgView {
    private static final String TAG = KLineView.class.getSimpleName();
    /**
     * Static, so one message dialog is shared by every instance; showDialog closes any showing one
     * before creating the next, and the button callbacks dismiss it through this field.
     */
    public static DialogUtils messageDialog;
    /**
     * Cancelled, dismissed and set to null by dismissProgress, which the handler calls on messages
     * 102 and -100.
     */
    public ProgressDialogUtils progressDialog;
    /**
     * Kept so the drawing code can check whether the host is a LandscapeActivity, which changes
     * the price-label and MA-legend layout.
     */
    public Context viewContext;
    /**
     * Five price-axis labels, top to bottom, rebuilt by recomputeShowRange; drawPriceLabels draws
     * nothing unless exactly five are present.
     */
    private final List<String> priceLabels = new ArrayList<>();
    /**
     * Cached Resources used for candle, MA and tag colours.
     */
    private Resources resources;
    // 是否横屏
    private boolean isLand;
    /**
     * Display bars, oldest first. After weekly, monthly or yearly grouping they no longer match
     * the raw list one to one, so startPos, endPos and selectPos index this list only.
     */
    private List<KLineInfo> totalKLines = new ArrayList<>();// 显示用K线数据
    /**
     * Raw bars as received, oldest first. Rights adjustment rebuilds each display bar from the
     * entry at the same index here, requestData dates the next request from its first entry, and
     * it is the list saved under "k_linedata".
     */
    private List<KLineInfo> totalKLinesOfBefore = new ArrayList<>(); // 原始K线数据
    /**
     * The entries of allQuanXi that hasAdjustment accepts for the stock's market; only these drive
     * price and volume adjustment.
     */
    private List<QuanXiInfo> validQuanXi = new ArrayList<>();
    /**
     * Every rights entry received with the current data; mergeHistory only adjusts merged bars
     * when this list is not empty.
     */
    private List<QuanXiInfo> allQuanXi = new ArrayList<>();
    // 当前屏显示的K线
    private List<KLineInfo> showKLines = new ArrayList<>();
    /**
     * Reused holder whose list toKLineJson swaps in before serialising; it is only used to give
     * the JSON its shape.
     */
    private KLineData tempKLineData = new KLineData();
    /**
     * Starts at 27, but recomputeShowRange overwrites it with the number of bars that fit across
     * gridWidth, capped at totalNum.
     */
    private int showKLineNum = 27;// 显示的K线数量
    /**
     * Highest high and lowest low of the visible window in integer price units; candles, MA lines
     * and price labels are all scaled between them.
     */
    private int maxHigh = 0;
    private int minLow = 0;
    /**
     * Track volume_s over the window in recomputeShowRange; the volume pane itself scales by
     * targetMax and targetMin instead.
     */
    private long maxVolume = 0;
    private long minVolume = 0;
    /**
     * Candle body width in pixels, read from a dimension resource in initView; rectW plus
     * rectSpacing is the pitch of one column.
     */
    public float rectW = 20;
    /**
     * Also read from a dimension resource in initView, replacing this default.
     */
    private float rectSpacing = 2; // 蜡烛间距
    /**
     * True while the crosshair is shown; the legends then read the selected bar instead of the
     * newest visible one.
     */
    public boolean showCross = false;
    /**
     * Set once a horizontal ScrollEvent has been posted, so each gesture posts at most one.
     */
    boolean scrollPosted = false;  // 手势标识
    /**
     * Counts bars hidden to the right of the window: 0 shows the newest bar, and moveBy keeps it
     * between 0 and totalKLines.size() - showKLineNum.
     */
    private int moveNum = 0; // 移动偏移量
    /**
     * The six MA series for the window, filled in order from the open item list; updateMaLists
     * clears all six before refilling.
     */
    private List<KLineMA> ma1 = new ArrayList<>(); // MA 1
    private List<KLineMA> ma2 = new ArrayList<>(); // MA 2
    private List<KLineMA> ma3 = new ArrayList<>(); // MA 3
    private List<KLineMA> ma4 = new ArrayList<>(); // MA 4
    private List<KLineMA> ma5 = new ArrayList<>(); // MA 5
    private List<KLineMA> ma6 = new ArrayList<>(); // MA 6
    /**
     * Passed as the first scale argument of Int2Decimal for the KDJ and RSI legend values.
     */
    public int targetTimes = 4;
    private MoveListener moveListener;
    public boolean isRequesting = false; // 是否正在请求历史数据
    /**
     * Decimal places of the integer prices; the rights adjusters raise 10 to this power and label
     * formatting passes it to NumConverter.
     */
    public int priceTimes;
    /**
     * Rights-type code handed as rightsNum to the four adjust methods: 1 and 2 share one formula,
     * 3 and 16 another, and any other value leaves the data unchanged.
     */
    public byte rightsType;
    /**
     * MACD arrays with one value per display bar, reallocated on every MACD pass of loadTargets.
     */
    private float[] macdDea;
    private float[] macdDiff;
    /**
     * KDJ arrays on an integer scale where a close at the 9-bar high gives an RSV of 1,000,000;
     * reallocated on every KDJ pass.
     */
    private long[] kdjRsv;
    private long[] kdjK;
    private long[] kdjD;
    private long[] kdjJ;
    /**
     * RSI values for periods 6, 12 and 24, one row per period, each as average rise over average
     * absolute change times 1,000,000.
     */
    private double[][] rsiValues;
    /**
     * Chooses the lower pane: 0 volume, 1 MACD, 2 KDJ, 3 RSI; any other value computes nothing new
     * in loadTargets and draws no pane.
     */
    public int targetType = 0; // 副图显示标识
    /**
     * Legend entries for the lower pane, rebuilt by loadTargets and drawn in list order by
     * drawLegend.
     */
    List<Mybeen> targetTitles = new ArrayList<>();
    /**
     * Vertical range of the RSI pane, used in place of targetMax and targetMin when targetType is
     * 3.
     */
    public double rsiMax = 0;
    public double rsiMin = 0;
    /**
     * Vertical range of the lower pane for volume, MACD and KDJ, set by loadTargets and read by
     * drawIndicatorChart.
     */
    public float targetMax = 0;
    public float targetMin = 0f;
    /**
     * Two lower-pane axis labels, the top one first and the next one row lower, drawn by
     * drawLowerTitles.
     */
    private final List<String> leftData = new ArrayList<>();
    /**
     * Index in totalKLines of the newest visible bar, clamped to totalNum - 1; without a crosshair
     * the legends read this bar.
     */
    private int endPos = 0; // 当前屏最后一根K线的位置
    /**
     * Index in totalKLines of the oldest visible bar, set to totalNum - showKLineNum - moveNum.
     */
    private int startPos;
    /**
     * Size of totalKLines as of the last recomputeShowRange; every indicator array is allocated
     * with this length.
     */
    public int totalNum = 0; // total kLine nums
    /**
     * One-based position in totalKLines of the selected bar; getCurrentKLine reads index selectPos
     * - 1 and raises values below 1 to 1.
     */
    private int selectPos = -1; // long press position
    /**
     * One-based column under the crosshair, clamped to 1..showKLineNum while it is shown and 0
     * otherwise; the crosshair x and the MA legend both use it.
     */
    private int selectIndex = 0; // 长按选中蜡烛图的位置
    /**
     * Touch x of the last ACTION_DOWN, moved along with the finger while the crosshair is shown;
     * updateSelection maps it to a column.
     */
    public float downX;
    public float downY;
    /**
     * Set by the long-click listener and cleared on ACTION_UP; while set, moves drag the crosshair
     * instead of scrolling the bars.
     */
    private boolean longPressed;
    private final QlMobileApp mobileApp = QlMobileApp.getInstance();
    /**
     * Chart settings parsed again from the "k_setingdata" preference by most methods that use
     * them, so a changed setting takes effect on the next call.
     */
    private KlineSetingInfor settingInfo;
    /**
     * Created on the first requestData and handed to the network layer, so replies come back
     * through its handleMessage.
     */
    private MainHandler hqHandler = null;

    /**
     * All three constructors end in initView, so sizes and the long-press listener are set however
     * the view is created.
     */
    public KLineView(Context context) {
        super(context);
        initView(context);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reads the candle width and gap from dimension resources, replacing the field defaults, and
     * installs the long-press listener.
     */
    private void initView(Context context) {
        this.viewContext = context;
        this.resources = context.getResources();
        this.rectW = context.getResources().getDimension(R.dimen.SPACE_10);
        this.rectSpacing = context.getResources().getDimension(R.dimen.SPACE_1);
        // 长按显示十字线
        this.setOnLongClickListener(view -> {
            // Only a press that began inside the main chart turns the crosshair on, and not while
            // the global move flag is set; updateSelection then places it from downX.
            if (this.mainRect.contains((int) downX, (int) downY) && !QlMobileApp.isMove) {
                longPressed = true;
                showCross = true;
                updateSelection();
            }
            // Returning false reports the long click as not consumed.
            return false;
        });
    }

    /**
     * Paints in layers: candles first, then the lower pane and its labels, then the MA lines over
     * the candles, and the crosshair last so nothing covers it. The MA lists are rebuilt on every
     * frame from the current startPos and settings before drawMaLine and drawMaLegend read them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCandles(canvas); // K线图
        updateMaLists();
        drawIndicatorChart(canvas); // 指标图
        drawPriceLabels(canvas); // label
        drawLowerTitles(canvas); // 副图左侧刻度
        drawLegend(canvas); // label
        drawMaLine(canvas, this.ma1, resources.getColor(R.color.ql_kline_1));
        drawMaLine(canvas, this.ma2, resources.getColor(R.color.ql_kline_2));
        drawMaLine(canvas, this.ma3, resources.getColor(R.color.ql_kline_3));
        drawMaLine(canvas, this.ma4, resources.getColor(R.color.ql_kline_4));
        drawMaLine(canvas, this.ma5, resources.getColor(R.color.ql_kline_5));
        drawMaLine(canvas, this.ma6, resources.getColor(R.color.ql_kline_6));
        drawMaLegend(canvas);
        if (showCross) {
            drawCrosshair(canvas);
        }
    }

    /**
     * Splits touches by area: inside the main chart a move drags the crosshair after a long press
     * or scrolls the bars otherwise; outside it a horizontal swipe is reported once as a
     * ScrollEvent.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            L.i(TAG, "ACTION_DOWN");
            // Kept for the long-press hit test and as the anchor for drag and swipe distances.
            downX = event.getX();
            downY = event.getY();
            scrollPosted = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            L.i(TAG, "ACTION_MOVE");
            if (mainRect.contains((int) event.getX(), (int) event.getY())) {
                float currentX = event.getX();
                float currentY = event.getY();
                if (longPressed) { //只有长按后才能移动十字线，否则执行移动K线
                    downX = currentX;
                    showCross = true;
                    updateSelection();
                    getParent().requestDisallowInterceptTouchEvent(true); // 拦截事件
                } else {
                    // downX isn't updated while scrolling, so once the finger is more than 20 px
                    // from where it went down, every further move event shifts the window one bar;
                    // a drag 50 px to the right steps one bar older per event.
                    if (Math.abs(currentX - downX) > 20) { // 移动的距离
                        float numDelta = currentX - downX;
                        moveBy(numDelta);
                    }
                }
                // Consumed here, so moves inside the main chart never post a ScrollEvent.
                return true;
            }

            // Outside the main chart, a drift of more than 30 px posts ScrollEvent 0 for
            // rightwards and 1 for leftwards, once per gesture.
            float k = event.getX();
            if (!scrollPosted) {
                if (k - downX > 30) {
                    scrollPosted = true;
                    EventBus.getDefault().post(new ScrollEvent(0));
                }
                if (k - downX < -30) {
                    scrollPosted = true;
                    EventBus.getDefault().post(new ScrollEvent(1));
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            L.i(TAG, "ACTION_UP");
            // Lifting ends crosshair mode; updateSelection then points the legends back at the
            // newest visible bar.
            longPressed = false;
            showCross = false; // 长按取消标志
            updateSelection();

            // Each lift asks for the next older page unless a request is still pending; see
            // requestData.
            if (!isRequesting)
                requestData();

            scrollPosted = false;
        }
        // Passing every event on lets View run the long-press detection that fires the listener
        // set in initView.
        return super.onTouchEvent(event);
    }

    /**
     * Merges runs of bars that fall in the same week into one bar and returns the list as K-line
     * JSON, which callers parse back into new objects. Input must be oldest first, because only
     * neighbouring bars are grouped. A group takes its first bar's open, its last bar's close,
     * time and jsj, the extremes of high and low, and the sums of volume, volume_s, ccl and
     * amount.
     */
    private String buildWeeklyJson(List<KLineInfo> raw) {
        List<List<KLineInfo>> weeks = new ArrayList<>();
        int size = raw.size();
        for (int i = 0; i < size; i++) {
            KLineInfo temp = raw.get(i);
            // 按周分组
            List<KLineInfo> week = new ArrayList<>();
            week.add(temp);
            // Each later bar is compared with the group's first bar, and the run ends at the first
            // bar outside that week.
            for (int j = i + 1; j < size; j++) {
                KLineInfo temp1 = raw.get(j);
                // 判断是否在同一周里
                if (DateUtils.isSameDateOfWeek(String.valueOf(temp.time), String.valueOf(temp1.time))) {
                    week.add(temp1);
                    // When the last input bar joins the group, setting i to it ends the outer loop
                    // after its increment.
                    if (j == size - 1) {
                        i = j;
                        break;
                    }
                } else {
                    // Setting i to j - 1 makes the outer loop's increment start the next group at
                    // bar j; with bars Monday, Tuesday and the next Monday, the first group ends
                    // with i = 1 and the second starts at index 2.
                    i = j - 1;
                    break;
                }
            }
            weeks.add(week);
        }

        L.d("周线数据", "周线数据：" + new Gson().toJson(weeks));
        List<KLineInfo> weekList = new ArrayList<>();
        for (int i = 0; i < weeks.size(); i++) {
            List<KLineInfo> temp = weeks.get(i);
            int open = temp.get(0).open;
            int close = temp.get(temp.size() - 1).close;
            // High and low start from the first bar, and the loop below takes the maximum and
            // minimum over the whole group.
            int high = temp.get(0).high;
            int low = temp.get(0).low;
            long value = 0;
            long debt = 0;
            long value_s = 0;
            // A group is dated by its last bar, so a week whose last bar is a Thursday carries
            // Thursday's time.
            int time = temp.get(temp.size() - 1).time;
            int yesterday = temp.get(temp.size() - 1).jsj;
            long amount = 0;
            for (KLineInfo value1 : temp) {
                high = Math.max(high, value1.high);
                low = Math.min(low, value1.low);
                value += value1.volume;
                value_s += value1.volume_s;
                debt += value1.ccl;
                amount += value1.amount;
            }
            KLineInfo week1 = new KLineInfo();
            week1.open = open;
            week1.close = close;
            week1.high = high;
            week1.low = low;
            week1.time = time;
            week1.volume = value;
            week1.volume_s = value_s;
            week1.ccl = debt;
            week1.jsj = yesterday;
            week1.amount = amount;
            weekList.add(week1);
        }

        // Each group's yesterday is the previous group's jsj, or the previous close when that jsj
        // is 0; the first group has no predecessor and uses its own close. A previous group with
        // jsj 0 and close 1050 gives yesterday 1050.
        for (int i = 0; i < weekList.size(); i++) {
            if (i >= 1) {
                weekList.get(i).yesterday = weekList.get(i - 1).jsj;
                if (weekList.get(i).yesterday == 0) {
                    weekList.get(i).yesterday = weekList.get(i - 1).close;
                }
            } else {
                weekList.get(i).yesterday = weekList.get(i).close;
            }
        }

        return toKLineJson(weekList);
    }


    /**
     * Same grouping and aggregation as buildWeeklyJson, but bars join while
     * DateUtils.isSameDateOfMonth holds against the group's first bar, giving one bar per run
     * within a month.
     */
    private String buildMonthlyJson(List<KLineInfo> raw) {
        List<List<KLineInfo>> months = new ArrayList<>();
        int size = raw.size();
        for (int i = 0; i < size; i++) {
            KLineInfo temp = raw.get(i);
            // 按月分组
            List<KLineInfo> month = new ArrayList<>();
            month.add(temp);
            for (int j = i + 1; j < size; j++) {
                KLineInfo temp1 = raw.get(j);
                // 判断是否在同一月里
                if (DateUtils.isSameDateOfMonth(String.valueOf(temp.time), String.valueOf(temp1.time))) {
                    month.add(temp1);
                    if (j == size - 1) {
                        i = j;
                        break;
                    }
                } else {
                    i = j - 1;
                    break;
                }
            }
            months.add(month);
        }

        L.d("月线数据", "月线数据：" + new Gson().toJson(months));
        List<KLineInfo> monthList = new ArrayList<>();
        for (int i = 0; i < months.size(); i++) {
            List<KLineInfo> temp = months.get(i);
            int open = temp.get(0).open;
            int close = temp.get(temp.size() - 1).close;
            int high = temp.get(0).high;
            int low = temp.get(0).low;
            long value = 0;
            long debt = 0;
            long value_s = 0;
            int time = temp.get(temp.size() - 1).time;
            int yesterday = temp.get(temp.size() - 1).jsj;
            long amount = 0;
            for (KLineInfo value1 : temp) {
                high = Math.max(high, value1.high);
                low = Math.min(low, value1.low);
                value += value1.volume;
                value_s += value1.volume_s;
                debt += value1.ccl;
                amount += value1.amount;
            }
            KLineInfo month1 = new KLineInfo();
            month1.open = open;
            month1.close = close;
            month1.high = high;
            month1.low = low;
            month1.time = time;
            month1.volume = value;
            month1.volume_s = value_s;
            month1.ccl = debt;
            month1.jsj = yesterday;
            month1.amount = amount;
            monthList.add(month1);
        }

        // Links each month to the one before it exactly as the weekly version links weeks.
        for (int i = 0; i < monthList.size(); i++) {
            if (i >= 1) {
                monthList.get(i).yesterday = monthList.get(i - 1).jsj;
                if (monthList.get(i).yesterday == 0) {
                    monthList.get(i).yesterday = monthList.get(i - 1).close;
                }
            } else {
                monthList.get(i).yesterday = monthList.get(i).close;
            }
        }
        return toKLineJson(monthList);
    }

    /**
     * Same grouping and aggregation as buildWeeklyJson with DateUtils.isSameDateOfYear as the
     * test, giving one bar per run within a year; unlike the other two it logs nothing.
     */
    private String buildYearlyJson(List<KLineInfo> raw) {
        List<List<KLineInfo>> year = new ArrayList<>();
        int size = raw.size();
        for (int i = 0; i < size; i++) {
            KLineInfo temp = raw.get(i);
            // 按年分组
            List<KLineInfo> month = new ArrayList<>();
            month.add(temp);
            for (int j = i + 1; j < size; j++) {
                KLineInfo temp1 = raw.get(j);
                // 判断是否在一年里
                if (DateUtils.isSameDateOfYear(String.valueOf(temp.time), String.valueOf(temp1.time))) {
                    month.add(temp1);
                    if (j == size - 1) {
                        i = j;
                        break;
                    }
                } else {
                    i = j - 1;
                    break;
                }
            }
            year.add(month);
        }

        List<KLineInfo> yearList = new ArrayList<>();
        for (int i = 0; i < year.size(); i++) {
            List<KLineInfo> temp = year.get(i);
            int open = temp.get(0).open;
            int close = temp.get(temp.size() - 1).close;
            int high = temp.get(0).high;
            int low = temp.get(0).low;
            long value = 0;
            long debt = 0;
            long value_s = 0;
            int time = temp.get(temp.size() - 1).time;
            int yesterday = temp.get(temp.size() - 1).jsj;
            long amount = 0;
            for (KLineInfo value1 : temp) {
                high = Math.max(high, value1.high);
                low = Math.min(low, value1.low);
                value += value1.volume;
                value_s += value1.volume_s;
                debt += value1.ccl;
                amount += value1.amount;
            }
            KLineInfo year1 = new KLineInfo();
            year1.open = open;
            year1.close = close;
            year1.high = high;
            year1.low = low;
            year1.time = time;
            year1.volume = value;
            year1.volume_s = value_s;
            year1.ccl = debt;
            year1.jsj = yesterday;
            year1.amount = amount;
            yearList.add(year1);
        }

        // Previous year's jsj, else its close, else the first year's own close, as in the weekly
        // version.
        for (int i = 0; i < yearList.size(); i++) {
            if (i >= 1) {
                yearList.get(i).yesterday = yearList.get(i - 1).jsj;
                if (yearList.get(i).yesterday == 0) {
                    yearList.get(i).yesterday = yearList.get(i - 1).close;
                }
            } else {
                yearList.get(i).yesterday = yearList.get(i).close;
            }
        }

        return toKLineJson(yearList);
    }

    /**
     * Fills the lower pane for the current window: the indicator series over all totalNum bars,
     * its vertical range over the visible bars, the legend entries and the two axis labels. Legend
     * values come from endPos without a crosshair and from selectPos - 1 with one. Any exception
     * is logged and leaves the fields as far as they got.
     */
    @SuppressLint("DefaultLocale")
    private void loadTargets() {
        try {
            if (targetType == 0) {
                showKLines.clear();
                // Rebuilds the window with the same bounds recomputeShowRange uses, so the volume
                // bars line up with the candles.
                for (int i = startPos; i < startPos + showKLineNum && i <= totalNum - 1; i++) {
                    showKLines.add(totalKLines.get(i));
                }

                // The floor stays 0 unless a volume is negative, so volume bars rise from the
                // bottom of the pane.
                targetMin = 0f;
                targetMax = showKLines.get(0).volume_s;
                for (KLineInfo value : showKLines) {
                    targetMax = Math.max(targetMax, value.volume_s);
                    targetMin = Math.min(targetMin, value.volume_s);
                }

                targetTitles.clear();
                int color1 = SkinManager.getInstance().getColor(R.color.ql_text_main);
                Mybeen a = new Mybeen(color1, "成交量", CommonUtils.limitStringWidth(totalKLines.get(!showCross ? endPos : selectPos - 1).volume_s, 1));
                targetTitles.add(a);
                leftData.clear();
                L.e(TAG, "loadTarget VOLUME max:" + targetMax);
                // The top label is the window's largest volume and the second half of it; a
                // maximum of 120000 gives labels for 120000 and 60000, shortened by
                // limitStringWidth.
                String big = CommonUtils.limitStringWidth((long) targetMax, 1);
                String mid = CommonUtils.limitStringWidth((long) (targetMax / 2.0f), 1);
                leftData.add(big);
                leftData.add(mid);
            } else if (targetType == 1) {
                // Evaluates to 26, the longer of the two EMA periods.
                int calRange = Math.max(12, 26);

                float[] ema12 = new float[totalNum];
                float[] ema26 = new float[totalNum];

                macdDea = new float[totalNum];
                macdDiff = new float[totalNum];// dif
                // Both EMA arrays start as copies of every close, and AnalyFunc.EMA then smooths
                // them in place.
                for (int i = 0; i < totalNum; i++) {
                    ema12[i] = totalKLines.get(i).close;
                    ema26[i] = totalKLines.get(i).close;
                }
                // DIFF is EMA(12) minus EMA(26) of the close, in yuan (EMA divides by 10^priceTimes).
                AnalyFunc.EMA(ema12, totalNum, 12, priceTimes);
                AnalyFunc.EMA(ema26, totalNum, 26, priceTimes);
                for (int i = 0; i < totalNum; i++) {
                    macdDiff[i] = ema12[i] - ema26[i];
                }
                // DEA starts as a copy of DIFF and AnalyFunc.MACD smooths that copy in place with
                // period 9, so DIFF keeps its own values.
                System.arraycopy(macdDiff, 0, macdDea, 0, totalNum);
                AnalyFunc.MACD(macdDea, totalNum, 9);

                int diffPosStart = Math.max(calRange - startPos, 0);
                targetMax = 0;
                targetMin = 0f;
                // targetMax and targetMin start at 0, so the range always contains the zero line
                // the MACD bars grow from.
                for (int i = 0; i < showKLineNum; i++) {
                    float curMacdDiff = macdDiff[startPos + i];
                    targetMax = Math.max(targetMax, curMacdDiff);
                    targetMin = Math.min(targetMin, curMacdDiff);
                }

                int deaPosStart = Math.max(calRange + 9 - startPos, 0);
                // The range also covers DEA and the bar value 2 * (DIFF - DEA); DIFF 0.3 and DEA
                // 0.1 give a bar of 0.4, which becomes targetMax if nothing else is higher.
                for (int i = 0; i < showKLineNum; i++) {
                    float curMacdDea = macdDea[startPos + i];
                    targetMax = Math.max(targetMax, curMacdDea);
                    targetMin = Math.min(targetMin, curMacdDea);
                    float curMacdBar = (macdDiff[startPos + i] - macdDea[startPos + i]) * 2;
                    targetMax = Math.max(targetMax, curMacdBar);
                    targetMin = Math.min(targetMin, curMacdBar);
                }

                // A flat window would leave a zero range for the divisions in drawIndicatorChart,
                // so the range is widened by 100.
                if (targetMax <= targetMin)
                    targetMax = targetMin + 100;

                targetTitles.clear();

                int color = SkinManager.getInstance().getColor(R.color.ql_macd_black);
                // DIFF, DEA and the bar are all read at the same legend index and formatted with
                // priceTimes.
                Mybeen a = new Mybeen(color, "(12,26,9)" + "  " + "DIFF", NumConverter.Int2Decimal2(macdDiff[!showCross ? endPos : selectPos - 1], priceTimes, priceTimes));
                int color_dea = SkinManager.getInstance().getColor(R.color.ql_macd_dea);
                Mybeen b = new Mybeen(color_dea, "DEA", NumConverter.Int2Decimal2(macdDea[!showCross ? endPos : selectPos - 1], priceTimes, priceTimes));

                String bar = NumConverter.Int2Decimal2((macdDiff[!showCross ? endPos : selectPos - 1] - macdDea[!showCross ? endPos : selectPos - 1]) * 2, priceTimes, priceTimes);

                // The MACD legend colour follows the sign of the formatted bar value: the down
                // colour below zero, the up colour otherwise.
                int color_bar = Double.parseDouble(bar) < 0.0 ? SkinManager.getInstance().getColor(R.color.ql_macd_down) : SkinManager.getInstance().getColor(R.color.ql_macd_up);
                Mybeen c = new Mybeen(color_bar, "MACD", bar);

                targetTitles.add(a);
                targetTitles.add(b);
                targetTitles.add(c);

                leftData.clear();
                L.e(TAG, "loadTarget MACD max:" + targetMax);
                // Labels are rounded to two decimals; the second one is the sum targetMax +
                // targetMin.
                String top = String.valueOf(CommonUtils.format2Double(targetMax, 2));
                String bottom = String.valueOf(CommonUtils.format2Double(targetMax + targetMin, 2));
                leftData.add(top);
                leftData.add(bottom);
            } else if (targetType == 2) {
                // KDJ on integers: each RSV compares the close with the high and low of up to the
                // last 9 bars, fewer at the start of the list.
                kdjRsv = new long[totalNum];
                kdjK = new long[totalNum];
                kdjD = new long[totalNum];
                kdjJ = new long[totalNum];

                for (int i = 0; i < totalNum; i++) {
                    int highest = totalKLines.get(i).high;
                    int lowest = totalKLines.get(i).low;

                    // 最近9根K线的最高价和最低价
                    int tempVal = Math.min(i, 8);
                    // tempVal is min(i, 8), so bar 0 uses only itself and bars from index 8 on use
                    // 9 bars.
                    for (int j = 0; j < tempVal; j++) {
                        highest = Math.max(highest, totalKLines.get(i - j - 1).high);
                        lowest = Math.min(lowest, totalKLines.get(i - j - 1).low);
                    }

                    int div = highest - lowest;
                    if (div > 0) {
                        // Low 100, high 110 and close 105 give (5 * 1,000,000) / 10 = 500000.
                        kdjRsv[i] = (totalKLines.get(i).close - lowest) * 100L * 10000L / div;
                    } else {
                        // A window with no range, high equal to low, counts as a close at the top,
                        // 1,000,000.
                        kdjRsv[i] = 100L * 10000L;
                    }
                }

                // K is a one-third-weight moving average of RSV seeded with the first RSV; the +1
                // rounds the integer division. Previous K 500000 and RSV 800000 give (1,000,000 +
                // 800,000 + 1) / 3 = 600000.
                kdjK[0] = kdjRsv[0];
                for (int i = 1; i < totalNum; i++)
                    kdjK[i] = (kdjK[i - 1] * 2 + kdjRsv[i] + 1) / 3;

                // D smooths K the same way, seeded with the first K.
                kdjD[0] = kdjK[0];
                for (int i = 1; i < totalNum; i++)
                    kdjD[i] = (kdjD[i - 1] * 2 + kdjK[i] + 1) / 3;

                for (int i = 0; i < totalNum; i++) {
                    kdjJ[i] = 3 * kdjK[i] - 2 * kdjD[i]; // j的公式为3k-2d
                }

                // targetMax never falls below 0, while targetMin starts at the first visible K;
                // both are then widened by every visible K, D and J.
                targetMax = 0;
                L.d("KLineView", "startPos = " + startPos + ", K.length = " + kdjK.length);
                targetMin = kdjK[startPos];
                for (int i = 0; i < showKLineNum; i++) {
                    targetMax = Math.max(targetMax, kdjK[startPos + i]);
                    targetMax = Math.max(targetMax, kdjD[startPos + i]);
                    targetMax = Math.max(targetMax, kdjJ[startPos + i]);

                    targetMin = Math.min(targetMin, kdjK[startPos + i]);
                    targetMin = Math.min(targetMin, kdjD[startPos + i]);
                    targetMin = Math.min(targetMin, kdjJ[startPos + i]);
                }
                targetTitles.clear();

                int black = Color.BLACK;
                // The long KDJ values are cast to int for Int2Decimal with targetTimes and
                // priceTimes.
                Mybeen a = new Mybeen(black, "(9,3,3)" + "  " + "K", NumConverter.Int2Decimal((int) kdjK[!showCross ? endPos : selectPos - 1], targetTimes, priceTimes));
                int color_dea = SkinManager.getInstance().getColor(R.color.ql_kline_new_2);
                Mybeen b = new Mybeen(color_dea, "D", NumConverter.Int2Decimal((int) kdjD[!showCross ? endPos : selectPos - 1], targetTimes, priceTimes));
                int violet = Color.MAGENTA;
                Mybeen c = new Mybeen(violet, "J", NumConverter.Int2Decimal((int) kdjJ[!showCross ? endPos : selectPos - 1], targetTimes, priceTimes));

                targetTitles.add(a);
                targetTitles.add(b);
                targetTitles.add(c);

                leftData.clear();
                L.e(TAG, "loadTarget KDJ max:" + targetMax);
                String big = CommonUtils.limitStringWidth((long) targetMax, 1);
                String mid = CommonUtils.limitStringWidth((long) (targetMax / 2.0f), 1);
                leftData.add(big);
                leftData.add(mid);
            } else if (targetType == 3) {
                // Periods of the three RSI rows, used both for the smoothing and in the legend
                // text.
                int[] idx = {6, 12, 24};
                rsiValues = new double[3][totalNum];

                long[] tmpValue1 = new long[totalNum];
                long[] tmpValue2 = new long[totalNum];
                long[] tmpValue3 = new long[totalNum];
                long[][] data = new long[3][totalNum];

                // 相邻收盘价的涨跌值
                int last = totalKLines.get(0).close, cur;
                // last starts at the first close, so the first change is 0; each change is scaled
                // by 10000 before smoothing.
                for (int i = 0; i < totalNum; i++) {

                    cur = totalKLines.get(i).close;
                    long chg = (cur - last) * 10000L;

                    // tmpValue1 keeps only rises; tmpValue2 and tmpValue3 hold absolute changes.
                    // Closes 100, 103, 101 give rises 0, 30000, 0 and absolute changes 0, 30000,
                    // 20000.
                    tmpValue1[i] = Math.max(chg, 0);
                    tmpValue2[i] = chg >= 0 ? chg : -chg;
                    tmpValue3[i] = chg >= 0 ? chg : -chg;

                    last = cur;
                }

                // For each period, fresh copies are smoothed in place by AnalyFunc.SMA with weight
                // 1, so one period's result never feeds the next.
                for (int i = 0; i < idx.length; i++) {
                    System.arraycopy(tmpValue1, 0, data[0], 0, totalNum);
                    System.arraycopy(tmpValue2, 0, data[1], 0, totalNum);
                    System.arraycopy(tmpValue3, 0, data[2], 0, totalNum);

                    AnalyFunc.SMA(data[0], totalNum, idx[i], 1);
                    AnalyFunc.SMA(data[1], totalNum, idx[i], 1);
                    AnalyFunc.SMA(data[2], totalNum, idx[i], 1);

                    rsiValues[i][0] = 0;
                    for (int n = 1; n < totalNum; n++) {
                        // With no movement in the average the previous RSI is kept; index 0 of
                        // each row is fixed at 0.
                        if (data[1][n] <= 0) {
                            rsiValues[i][n] = rsiValues[i][n - 1];
                        } else {
                            // Average rise over average absolute change on a 1,000,000 scale,
                            // rounded by adding half the divisor; 3000 over 6000 gives
                            // (3,000,000,000 + 3000) / 6000 = 500000.
                            rsiValues[i][n] = (int) ((data[0][n] * 1000000L + data[1][n] / 2.0) / data[1][n]);
                        }
                    }
                }

                // The scale is seeded from the bar after startPos, and the loop below also starts
                // at k = 1, so the first visible bar is left out of the range.
                try {
                    rsiMax = rsiValues[0][startPos + 1];
                    rsiMin = rsiValues[0][startPos + 1];
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                for (int i = 0; i < idx.length; i++) {
                    for (int k = 1; k < showKLineNum; k++) {
                        rsiMax = Math.max(rsiMax, rsiValues[i][startPos + k]);
                        rsiMin = Math.min(rsiMin, rsiValues[i][startPos + k]);
                    }
                }
                // A flat range is widened by 10000; the two checks below then stretch the scale to
                // cover at least 200000 to 800000, that is 0.2 to 0.8 of full scale. Values
                // between 400000 and 600000 are drawn on 200000..800000.
                if (rsiMax <= rsiMin) {
                    rsiMax = rsiMin + 10000;
                }
                if (rsiMax < 800000) {
                    rsiMax = 800000;
                }
                if (rsiMin > 200000) {
                    rsiMin = 200000;
                }

                targetTitles.clear();
                int color = SkinManager.getInstance().getColor(R.color.ql_macd_black);

                Mybeen a = new Mybeen(color, "(" + idx[0] + "," + idx[1] + "," + idx[2] + ")" + "  " + "RSI6", NumConverter.Int2Decimal((int) rsiValues[0][!showCross ? endPos : selectPos - 1], targetTimes, priceTimes));
                int color_dea = SkinManager.getInstance().getColor(R.color.ql_kline_new_2);
                Mybeen b = new Mybeen(color_dea, "RSI12", NumConverter.Int2Decimal((int) rsiValues[1][!showCross ? endPos : selectPos - 1], targetTimes, priceTimes));
                int color_bar = SkinManager.getInstance().getColor(R.color.ql_kline_new_3);
                Mybeen c = new Mybeen(color_bar, "RSI24", NumConverter.Int2Decimal((int) rsiValues[2][!showCross ? endPos : selectPos - 1], targetTimes, priceTimes));

                targetTitles.add(a);
                targetTitles.add(b);
                targetTitles.add(c);

                leftData.clear();
                L.e(TAG, "loadTarget RSI max:" + rsiMax);
                // RSI axis labels are rsiMax and half of it, as for volume.
                String big = CommonUtils.limitStringWidth((long) rsiMax, 1);
                String mid = CommonUtils.limitStringWidth((long) (rsiMax / 2.0), 1);
                leftData.add(big);
                leftData.add(mid);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    /**
     * Draws one candle per visible bar. Prices map linearly so maxHigh sits at mainTop and minLow
     * at mainTop + mainHeight: y = mainTop + mainHeight * (maxHigh - price) / (maxHigh - minLow).
     * With maxHigh 1100, minLow 1000 and mainHeight 400, a price of 1050 lands at mainTop + 200.
     */
    private void drawCandles(Canvas canvas) {
        if (showKLines.size() == 0) // 数据还未加载
            return;

        Paint mPaintCandle = new Paint();
        mPaintCandle.setAntiAlias(true);
        mPaintCandle.setStrokeWidth(2f);
        mPaintCandle.setStyle(Paint.Style.FILL);

        int total = maxHigh - minLow;

        // Indices of the window's highest high and lowest low; on ties the later bar wins because
        // the loop keeps overwriting.
        int bHighIdx = 0;
        int sLowIdx = 0;
        for (int i = 0; i < showKLines.size(); i++) {
            if (maxHigh == showKLines.get(i).high) {
                bHighIdx = i;
            }
            if (minLow == showKLines.get(i).low) {
                sLowIdx = i;
            }
        }

        // The settings are parsed on every draw, so a change to the high/low marker switch shows
        // on the next frame.
        String kLineSetSetting = SPUtils.getInstance(getContext()).getString("k_setingdata");
        settingInfo = new Gson().fromJson(kLineSetSetting, KlineSetingInfor.class);
        int count = 0;
        for (KLineInfo value : showKLines) {
            float yb, yc, xb, xc;

            if (value.open <= value.close) { // 阳线
                mPaintCandle.setColor(resources.getColor(R.color.ql_price_up_column));
                // For a rising bar the body top is the close and the bottom the open; the falling
                // branch swaps them.
                yb = this.mainTop + (KLineBgView.mainHeight / (float) total * (maxHigh - value.close));
                yc = this.mainTop + (KLineBgView.mainHeight / (float) total * (maxHigh - value.open));
            } else {
                mPaintCandle.setColor(resources.getColor(R.color.ql_price_down_column));
                yb = this.mainTop + (KLineBgView.mainHeight / (float) total * (maxHigh - value.open));
                yc = this.mainTop + (KLineBgView.mainHeight / (float) total * (maxHigh - value.close));
            }

            // Column count spans xb to xc, each column preceded by a gap of rectSpacing; gridLeft
            // 0, rectW 10, rectSpacing 1 and count 2 give xb 23 and xc 33.
            xb = count * rectW + this.gridLeft + rectSpacing * (count + 1);
            xc = this.gridLeft + rectW * (count + 1) + rectSpacing * (count + 1);

            // 画蜡烛实体，实体过扁时画成横线
            if (value.open != value.close && total / (value.open - value.close) <= 100) {
                // A body is a rectangle unless open equals close or the integer quotient of the
                // window range by open - close exceeds 100. For a rising bar open - close is
                // negative, so the quotient is negative and a rectangle is drawn; a falling bar
                // with range 1000 and body 5 gives 200 and is drawn as a line.
                canvas.drawRect(xb, yb, xc, yc, mPaintCandle);
            } else {
                // Such bodies become one horizontal line at the body top.
                canvas.drawLine(xb, yb, xc, yb, mPaintCandle); // 画线
            }

            // The wick runs through the middle of the body, from the high down to the low.
            float xLine = xc - rectW / 2f;
            float yHigh = this.mainTop + (KLineBgView.mainHeight / (float) total * (maxHigh - value.high));
            float yLow = this.mainTop + (KLineBgView.mainHeight / (float) total * (maxHigh - value.low));
            // 上下影线
            canvas.drawLine(xLine, yHigh, xLine, yLow, mPaintCandle);

            if ("1".equals(settingInfo.isSetingPoint)) {
                // 标出最高最低点
                if (bHighIdx == count) {
                    // In windows of at least 10 bars, markers in the right half point left,
                    // directions 2 and 4, so the text stays inside the chart; other markers point
                    // right, directions 1 and 3.
                    if (count >= showKLines.size() / 2 && showKLines.size() >= 10) {
                        drawTagLine(canvas, xLine, yHigh, xLine - 40, yHigh + 10, NumConverter.Int2Decimal((float) showKLines.get(bHighIdx).high, priceTimes, priceTimes), 2);
                    } else {
                        drawTagLine(canvas, xLine, yHigh, xLine + 40, yHigh + 10, NumConverter.Int2Decimal((float) showKLines.get(bHighIdx).high, priceTimes, priceTimes), 1);
                    }
                }
                // The low marker's end sits 10 px above the low and the high marker's 10 px below
                // the high, so each label stays beside its extreme.
                if (sLowIdx == count) {
                    if (count >= showKLines.size() / 2 && showKLines.size() >= 10) {
                        drawTagLine(canvas, xLine, yLow, xLine - 40, yLow - 10, NumConverter.Int2Decimal((float) showKLines.get(sLowIdx).low, priceTimes, priceTimes), 4);
                    } else {
                        drawTagLine(canvas, xLine, yLow, xLine + 40, yLow - 10, NumConverter.Int2Decimal((float) showKLines.get(sLowIdx).low, priceTimes, priceTimes), 3);
                    }
                }

            }
            count++;
        }
    }

    /**
     * Draws a leader line from the price point to (dstX, dstY) and writes the text at its end.
     * Directions 1 and 3 start the text at dstX, 2 and 4 end it there; 1 and 2 put the text below
     * dstY, 3 and 4 put its baseline on dstY. Any other value draws only the line.
     */
    private void drawTagLine(Canvas canvas, float srcX, float srcY, float dstX, float dstY, String text, int direction) {
        Paint mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true); // 抗锯齿
        mPaintLine.setStrokeWidth(2f);
        mPaintLine.setStyle(Paint.Style.FILL);
        mPaintLine.setColor(resources.getColor(R.color.notice_black));
        canvas.drawLine(srcX, srcY, dstX, dstY, mPaintLine);
        // Text size is a fixed 30 px rather than a dimension resource.
        mPaintLine.setTextSize(30);
        Rect rect = new Rect();
        char[] strReadText = text.toCharArray();
        mPaintLine.getTextBounds("" + text, 0, strReadText.length, rect);
        float fontTotalWidth = rect.width(); // 字符串总宽度
        float fontTotalHeight = rect.height();
        if (direction == 1) {
            canvas.drawText(text, dstX, dstY + fontTotalHeight, mPaintLine);
        }
        if (direction == 2) {
            canvas.drawText(text, dstX - fontTotalWidth, dstY + fontTotalHeight, mPaintLine);
        }
        if (direction == 3) {
            canvas.drawText(text, dstX, dstY, mPaintLine);
        }
        if (direction == 4) {
            canvas.drawText(text, dstX - fontTotalWidth, dstY, mPaintLine);
        }
    }

    /**
     * Draws a dashed vertical line through the selected column and a date box at dateTop. xEnd is
     * the centre of one-based column selectIndex: with selectIndex 3, rectW 10, rectSpacing 1 and
     * gridLeft 0 it is 3 * 11 - 5 = 28, the middle of the candle spanning 23..33.
     */
    private void drawCrosshair(Canvas canvas) {
        Paint mPaintLine = new Paint();
        mPaintLine.setColor(Color.GRAY);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setPathEffect(KLineBgView.dashPathEffect);

        float xEnd = (selectIndex * (rectSpacing + rectW)) - rectW / 2 + gridLeft;

        // 画竖线
        Path path = new Path();
        path.moveTo(xEnd, mainTop);
        path.lineTo(xEnd, KLineBgView.dateTop);
        canvas.drawPath(path, mPaintLine);

        // 底部横坐标显示
        KLineInfo kLineInfo = getCurrentKLine();
        // The date shown is that of the bar getCurrentKLine returns; with no bars it formats time
        // 0.
        String timeNodeStr;
        if (kLineInfo != null) {
            timeNodeStr = DateUtils.convert2KLineTime1(kLineInfo.time);
        } else {
            timeNodeStr = DateUtils.convert2KLineTime1(0);
        }

        mPaintLine.setStyle(Paint.Style.FILL);
        mPaintLine.setColor(getResources().getColor(R.color.sub_text_orange));
        mPaintLine.setAntiAlias(true); // 抗锯齿
        mPaintLine.setTextSize(getResources().getDimension(R.dimen.text_coordinate));

        float margin = mPaintLine.measureText(timeNodeStr);
        float r = KLineBgView.dateTop;

        // From the middle of the window on, once selectIndex is at least 10, the box is drawn to
        // the left of the line so it stays on screen.
        if (selectIndex >= showKLines.size() / 2 && selectIndex >= 10) {
            canvas.drawRoundRect(new RectF(xEnd - margin - 10, r, xEnd, getFontHeight(mPaintLine) + r + 10), 10, 10, mPaintLine);

            mPaintLine.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(timeNodeStr, xEnd - margin - 5, r + getFontHeight(mPaintLine), mPaintLine);
        } else {
            canvas.drawRoundRect(new RectF(xEnd, r, margin + xEnd + 10, getFontHeight(mPaintLine) + r + 10), 10, 10, mPaintLine);

            mPaintLine.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(timeNodeStr, xEnd + 5, r + getFontHeight(mPaintLine), mPaintLine);
        }
    }

    /**
     * Only the sign of xNum counts: a non-negative value moves the window one bar older, up to
     * totalKLines.size() - showKLineNum, and a negative one moves it one bar newer, stopping at 0.
     */
    private void moveBy(float xNum) {
        if (xNum >= 0) {
            L.i("moveNum:" + moveNum + " total len:" + totalKLines.size() + " show len:" + showKLineNum);
            if (moveNum < totalKLines.size() - showKLineNum) {
                moveNum++;
            }
        } else {
            if (moveNum <= 0) {
                return;
            } else {
                moveNum--;
            }
        }

        // moveNum can't be negative here, so whenever moveBy gets past the early return the window
        // is recomputed.
        if (moveNum >= 0) {
            recomputeShowRange(); // 重新计算
        }
    }

    /**
     * Draws the lower pane for targetType from the arrays loadTargets filled. Values map to y =
     * subBottom - (value - targetMin) * subHeight / range, rounded to whole pixels; with range
     * 0..1000 and subHeight 100, a value of 250 sits 25 px above subBottom. Line points start at
     * gridLeft + rectW / 2 and step one rectW + rectSpacing per bar. Exceptions are logged and
     * leave the pane partly drawn.
     */
    private void drawIndicatorChart(Canvas canvas) {
        try {
            if (showKLines.size() == 0) { // 数据还未加载
                return;
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true); // 抗锯齿

            Path path;
            float xStart;
            float yStart;
            Path path2;
            final float range = targetMax - targetMin;
            float sx = KLineBgView.subHeight / range;
            if (targetType == 0) {
                int count_1 = 0;
                paint.setStrokeWidth(2f);
                paint.setStyle(Paint.Style.FILL);
                for (KLineInfo value : showKLines) {
                    if (value.open <= value.close) {
                        paint.setColor(resources.getColor(R.color.ql_price_up_column));
                    } else {
                        paint.setColor(resources.getColor(R.color.ql_price_down_column));
                    }

                    // Volume bars grow from subBottom up to the value; targetMax 1000, targetMin
                    // 0, subHeight 100 and volume 250 put the top at subTop + 75.
                    yStart = (targetMax - value.volume_s) * sx + KLineBgView.subTop;
                    // Same horizontal span as the candle body of the same column.
                    canvas.drawRect(rectSpacing * (count_1 + 1) + (gridLeft + rectW * count_1), yStart, gridLeft + rectW * (count_1 + 1) + rectSpacing * (count_1 + 1), KLineBgView.subBottom, paint);
                    count_1++;
                }
            } else if (targetType == 1) {
                int startIndex_1 = startPos + 0;
                int j = 0;
                xStart = gridLeft + (rectW + rectSpacing) * j + (rectW / 2f);
                // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
                float yFirstDiff = KLineBgView.subBottom - (int) ((macdDiff[startIndex_1] - targetMin) * KLineBgView.subHeight / range + 0.5);
                // 零轴位置
                float yZeroMacd = KLineBgView.subBottom - (int) ((0f - targetMin) * KLineBgView.subHeight / range + 0.5);

                Path zeroPath = new Path();
                // The dashed zero line is drawn only when zero lies strictly inside the pane.
                if (yZeroMacd > KLineBgView.subTop && yZeroMacd < KLineBgView.subBottom) {
                    paint.setAntiAlias(false);
                    paint.setColor(Color.GRAY);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setPathEffect(new DashPathEffect(new float[]{4f, 4f, 4f, 4f}, 0f));
                    zeroPath.moveTo(gridLeft, yZeroMacd);
                    zeroPath.lineTo(gridLeft + gridWidth, yZeroMacd);
                    canvas.drawPath(zeroPath, paint);
                }

                //绘制DIFF线
                path = new Path();
                paint.setAntiAlias(true);
                path.moveTo(xStart, yFirstDiff);
                float yHead;
                // DIFF is one path through every visible bar; the CornerPathEffect set below
                // rounds its joins.
                for (int i = 1; i < showKLineNum - 0; i++) {
                    xStart += rectW + rectSpacing;
                    yHead = KLineBgView.subBottom - (int) ((macdDiff[startIndex_1 + i] - targetMin) * KLineBgView.subHeight / range + 0.5);
                    path.lineTo(xStart, yHead);
                }
                int color_macd = SkinManager.getInstance().getColor(R.color.ql_macd_black);
                paint.setColor(color_macd);
                paint.setPathEffect(new CornerPathEffect(3));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2f); // 这里2像素
                canvas.drawPath(path, paint);

                // 绘制DEA线
                startIndex_1 = 0 + startPos;
                // The DEA path restarts at the first visible bar and uses the same x steps as
                // DIFF.
                xStart = gridLeft + (rectW + rectSpacing) * j + (rectW / 2f);

                path2 = new Path();
                path2.moveTo(xStart, KLineBgView.subBottom - (int) ((macdDea[startIndex_1] - targetMin) * KLineBgView.subHeight / range + 0.5));
                for (int i = 1; i < showKLineNum - 0; i++) {
                    xStart += rectW + rectSpacing;
                    yHead = KLineBgView.subBottom - (int) ((macdDea[startIndex_1 + i] - targetMin) * KLineBgView.subHeight / range + 0.5);
                    path2.lineTo(xStart, yHead);
                }
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_dea));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2f); // 这里2像素
                canvas.drawPath(path2, paint);

                paint.setAntiAlias(false);

                // 画MACD柱
                xStart = gridLeft + j * (rectW + rectSpacing) + (rectW / 2f);
                for (int i = 0; i < showKLineNum - 0; i++) {
                    // Each bar runs from the zero line to 2 * (DIFF - DEA), in the up colour when
                    // positive and the down colour otherwise.
                    float value = (macdDiff[startIndex_1 + i] - macdDea[startIndex_1 + i]) * 2;
                    yHead = KLineBgView.subBottom - (int) ((value - targetMin) * KLineBgView.subHeight / range + 0.5);

                    if (value > 0)
                        paint.setColor(resources.getColor(R.color.ql_price_up_column));
                    else
                        paint.setColor(resources.getColor(R.color.ql_price_down_column));

                    paint.setStrokeWidth(2f); // 这里2像素

                    canvas.drawLine(xStart, yZeroMacd, xStart, yHead, paint);
                    xStart += rectW + rectSpacing;
                }
            } else if (targetType == 2) {
                // 画K线
                xStart = gridLeft + (rectW / 2f);
                path = new Path();

                // K, D and J use sx, which equals subHeight / range, the same mapping as the MACD
                // lines.
                path.moveTo(xStart, KLineBgView.subBottom - (int) ((kdjK[startPos] - targetMin) * sx + 0.5));
                for (int i = 1; i < showKLineNum; i++) {
                    xStart += rectW + rectSpacing;
                    float yHead = KLineBgView.subBottom - (int) ((kdjK[startPos + i] - targetMin) * sx + 0.5);
                    path.lineTo(xStart, yHead);
                }

                paint.setAntiAlias(true); // 抗锯齿
                paint.setStrokeWidth(2f); // 这里2像素
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_black));
                paint.setPathEffect(new CornerPathEffect(3));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);

                // 画D线
                xStart = gridLeft + (rectW / 2f);

                Path path_d = new Path();

                path_d.moveTo(xStart, KLineBgView.subBottom - (int) ((kdjD[startPos] - targetMin) * sx + 0.5));
                for (int i = 1; i < showKLineNum; i++) {
                    xStart += rectW + rectSpacing;
                    // After its first point the D line is measured from subBottom - 1, one pixel
                    // above the K and J mapping.
                    float yHead = (KLineBgView.subBottom - 1) - (int) ((kdjD[startPos + i] - targetMin) * sx + 0.5);
                    path_d.lineTo(xStart, yHead);
                }
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_dea));
                paint.setStrokeWidth(2f); // 这里2像素
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path_d, paint);

                // 画J线
                xStart = gridLeft + (rectW / 2f);

                Path path_J = new Path();

                path_J.moveTo(xStart, KLineBgView.subBottom - (int) ((kdjJ[startPos] - targetMin) * sx + 0.5));

                for (int i = 1; i < showKLineNum; i++) {
                    xStart += (rectW + rectSpacing);
                    float yHead = KLineBgView.subBottom - (int) ((kdjJ[startPos + i] - targetMin) * sx + 0.5);
                    path_J.lineTo(xStart, yHead);
                }
                paint.setColor(Color.MAGENTA);
                paint.setStrokeWidth(2f); // 这里2像素
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path_J, paint);
            } else if (targetType == 3) {
                // The three RSI rows take these colours in order: RSI6, RSI12, RSI24.
                int[] colors = {SkinManager.getInstance().getColor(R.color.ql_macd_black),
                        SkinManager.getInstance().getColor(R.color.ql_macd_dea),
                        SkinManager.getInstance().getColor(R.color.ql_kline_new_3)};
                for (int k = 0; k < 3; k++) {
                    xStart = gridLeft + (rectW / 2f);
                    path = new Path();

                    boolean start = true;
                    for (int i = 0; i < showKLineNum; i++) {
                        // RSI maps by rsiMin..rsiMax instead of targetMin..targetMax.
                        float posY = KLineBgView.subBottom - (int) ((rsiValues[k][startPos + i] - rsiMin) * KLineBgView.subHeight
                                / (rsiMax - rsiMin) + 0.5);
                        // Points outside the pane are skipped; the path starts at the first point
                        // inside and joins each later point inside to the one before.
                        if (posY >= KLineBgView.subTop && posY <= KLineBgView.subBottom) {
                            if (start) {
                                path.moveTo(xStart, posY);
                                start = false;
                            } else
                                path.lineTo(xStart, posY);

                        } // 过滤超出的部分
                        xStart += rectW + rectSpacing;
                    }

                    paint.setAntiAlias(true); // 抗锯齿
                    paint.setColor(colors[k]);
                    paint.setPathEffect(new CornerPathEffect(3));
                    paint.setStrokeWidth(2f); // 这里2像素
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Writes the dates of the first and last visible bars under the chart, left- and
     * right-aligned, then the lower-pane legend entries as name:value in their own colours.
     * Nothing is drawn until loadTargets has produced titles.
     */
    private void drawLegend(Canvas canvas) {
        if (targetTitles != null && targetTitles.size() != 0) {
            // 画副图时间及指标标题
            Paint paint = new Paint();
            paint.setTextSize(this.textSize);
            paint.setAntiAlias(true); // 抗锯齿
            paint.setColor(Color.GRAY);
            float xStartTime = gridLeft;
            float xEndTime = viewWidth - rightPadding;

            float yPos = KLineBgView.dateTop + getFontHeight(paint) + 2;
            canvas.drawText(DateUtils.convert2KLineTime1(showKLines.get(0).time), xStartTime, yPos, paint);

            String text = DateUtils.convert2KLineTime1(showKLines.get(showKLines.size() - 1).time);
            float fontTotalWidth = paint.measureText(text);
            xEndTime -= fontTotalWidth;
            canvas.drawText(text.trim(), xEndTime, yPos, paint);

            // Legends start legendOffset px right of the grid; entry j is placed 10 * j px after
            // the end of the one before, so the gaps grow 0, 10, 20.
            xStartTime = gridLeft + 1 + legendOffset;
            for (int j = 0; j < targetTitles.size(); j++) {
                paint.setColor(targetTitles.get(j).color);
                fontTotalWidth = xStartTime + 10 * j;
                // Centred vertically in the date band using one and a half font heights.
                double y = KLineBgView.dateTop + (dateBandHeight + 1.5 * getFontHeight(paint)) / 2;
                canvas.drawText(targetTitles.get(j).name + ":" + targetTitles.get(j).value, fontTotalWidth, (float) y + 2, paint);
                xStartTime = fontTotalWidth + getTextWidth(paint, targetTitles.get(j).name + ":" + targetTitles.get(j).value);
            }
        }
    }

    /**
     * Draws the five price labels at the left of the main chart, one every rowHeight from mainTop;
     * the first is pushed down by two thirds of a font height so it sits inside the top edge.
     */
    private void drawPriceLabels(Canvas canvas) {
        if (priceLabels == null || priceLabels.size() != 5)
            return;
        Paint mPaintLeftArea = new Paint();
        mPaintLeftArea.setTextSize(textSize);
        mPaintLeftArea.setAntiAlias(true); // 抗锯齿

        float x, y;
        for (int i = 0; i < 5; i++) {
            x = this.gridLeft;
            y = rowHeight * i + mainTop - 3;

            if (i == 0)
                y = mainTop + rowHeight * i + getFontHeight(mPaintLeftArea) / 1.5f + 3;

            mPaintLeftArea.setColor(Color.GRAY);

            // In a LandscapeActivity only labels 0, 2 and 4, the top, middle and bottom, are
            // drawn.
            if (viewContext instanceof LandscapeActivity) {
                if (i != 0 && i != 4 && i != 2)
                    continue;
            }
            canvas.drawText(priceLabels.get(i), x, y, mPaintLeftArea);
        }
    }

    /**
     * Parses the "k_setingdata" preference on every call; Gson returns null for a null or empty
     * string, so callers depend on the setting having been stored.
     */
    private KlineSetingInfor getKlineSetingInfor() {
        String klineSetingInfo = SPUtils.getInstance(getContext()).getString("k_setingdata");
        return new Gson().fromJson(klineSetingInfo, KlineSetingInfor.class);
    }

    /**
     * Returns the open item list for the current period, each item an MA period as text; a period
     * code outside the switch yields an empty list, while a matched list may be null.
     */
    private List<String> getOpenItemList() {
        settingInfo = getKlineSetingInfor();
        List<String> mOpenItemList = new ArrayList<>();
        switch (settingInfo.period) {
            case 7: // 30m
                mOpenItemList = settingInfo.openItemList30Minute;
                break;
            case 6: // 15m
                mOpenItemList = settingInfo.openItemList15Minute;
                break;
            case 5: // 60minute
                mOpenItemList = settingInfo.openItemList60Minute;
                break;
            case 4: // 5minute
                mOpenItemList = settingInfo.openItemList5Minute;
                break;
            case 3: // MONTH
                mOpenItemList = settingInfo.openItemListMonth;
                break;
            case 12: // YEAR
                mOpenItemList = settingInfo.openItemListYear;
                break;
            case 1: // DAY
                mOpenItemList = settingInfo.openItemListDay;
                break;
            case 2: // WEEK
                mOpenItemList = settingInfo.openItemListWeek;
                break;
        }
        return mOpenItemList;

    }

    /**
     * Rebuilds the six MA series for the current window: the n-th open item, parsed as an integer
     * period, feeds series n + 1 through AnalyFunc.MA_DAY with startPos and showKLineNum. Items
     * past the sixth are ignored, and with no items all six stay empty.
     */
    private void updateMaLists() {
        ma1.clear();
        ma2.clear();
        ma3.clear();
        ma4.clear();
        ma5.clear();
        ma6.clear();
        List<String> strings = getOpenItemList();
        if (strings == null || strings.size() <= 0) {
            return;
        }
        for (int i = 0; i < strings.size(); i++) {
            switch (i) {
                case 0:
                    ma1 = AnalyFunc.MA_DAY(totalKLines, Integer.parseInt(strings.get(i)), startPos, showKLineNum);
                    break;
                case 1:
                    ma2 = AnalyFunc.MA_DAY(totalKLines, Integer.parseInt(strings.get(i)), startPos, showKLineNum);
                    break;
                case 2:
                    ma3 = AnalyFunc.MA_DAY(totalKLines, Integer.parseInt(strings.get(i)), startPos, showKLineNum);
                    break;
                case 3:
                    ma4 = AnalyFunc.MA_DAY(totalKLines, Integer.parseInt(strings.get(i)), startPos, showKLineNum);
                    break;
                case 4:
                    ma5 = AnalyFunc.MA_DAY(totalKLines, Integer.parseInt(strings.get(i)), startPos, showKLineNum);
                    break;
                case 5:
                    ma6 = AnalyFunc.MA_DAY(totalKLines, Integer.parseInt(strings.get(i)), startPos, showKLineNum);
                    break;
            }
        }
    }

    /**
     * Sets the price scale and rights type; they must be set before setData, which adjusts the
     * bars with them.
     */
    public void setPriceTimes(int times, byte rightsNum) {
        this.priceTimes = times;
        this.rightsType = rightsNum;
    }

    // 权息日之前的价格调整
    public double adjustPriceForward(double price, int times, byte rightsNum, QuanXiInfo quanXiInfo) {
        // Adjusts a price from before an event. For types 1 and 2: (price * 100000 + pgNume *
        // pgPrice * 10^times / 10000 - bonus * 10^times) / (100000 + sgNume + zzNume + pgNume).
        // With times 2, price 1000, sgNume 10000 and the rest 0 this is 100000000 / 110000, about
        // 909.09. Types 3 and 16 use the same formula and then the split factor; other types
        // return the price unchanged.
        double ret;
        int k = 10;
        double multi = Math.pow(k, times);
        if (rightsNum == 1 || rightsNum == 2) {
            double dtmp2 = 100000 + quanXiInfo.sgNume + quanXiInfo.zzNume + quanXiInfo.pgNume;
            // 10 * price * 10000 is the price scaled by 100000, the same base as dtmp2.
            ret = 10.f * price * 10000;
            ret = (ret + quanXiInfo.pgNume * (multi * quanXiInfo.pgPrice / 10000) - quanXiInfo.bonus * multi) / dtmp2;
        } else if (rightsNum == 3 || rightsNum == 16) {
            double dtmp2 = 100000 + quanXiInfo.sgNume + quanXiInfo.zzNume + quanXiInfo.pgNume;
            ret = 10.f * price * 10000;
            ret = (ret + quanXiInfo.pgNume * (multi * quanXiInfo.pgPrice / 10000) - quanXiInfo.bonus * multi) / dtmp2;
            // A positive SplitConsolidation divides the price, a negative one multiplies it by its
            // absolute value, and 0 leaves it.
            if (quanXiInfo.SplitConsolidation > 0) {
                ret = ret / quanXiInfo.SplitConsolidation;
            } else if (quanXiInfo.SplitConsolidation < 0) {
                ret = ret * (-quanXiInfo.SplitConsolidation);
            }
        } else {
            ret = price;
        }

        return ret;
    }

    // 权息日之前的量调整
    public double adjustVolumeForward(double volume, QuanXiInfo quanXiInfo, byte rightsNum) {
        // Scales a volume from before an event by rate / 10, where rate is 10 plus the three
        // counts divided by 10000 for types 1 and 2 or by 1000 for types 3 and 16. Type 1 with
        // sgNume 10000 gives rate 11, so 1000 becomes 1100; other types return the volume
        // unchanged.
        double ret;
        if (rightsNum == 1 || rightsNum == 2) {
            double divRate = quanXiInfo.sgNume / 10000 + 10 + quanXiInfo.zzNume / 10000 + quanXiInfo.pgNume / 10000;
            ret = divRate / 10 * volume;
        } else if (rightsNum == 3 || rightsNum == 16) {
            double divRate = quanXiInfo.sgNume / 1000 + 10 + quanXiInfo.zzNume / 1000 + quanXiInfo.pgNume / 1000;
            ret = volume * divRate / 10;

        } else { // 不处理 为原始数据
            ret = volume;
        }

        return ret;
    }


    // 权息日之后的价格调整
    public double adjustPriceBackward(double price, int times, byte rightsNum, QuanXiInfo quanXiInfo) {
        // Adjusts a price from on or after an event, the inverse of the forward formula: (price *
        // dtmp2 + bonus * 10^times - pgPrice * pgNume * 10^times / 10000) / 100000. Price 909.09
        // with sgNume 10000 gives 909.09 * 110000 / 100000, about 1000. Types 3 and 16 use the
        // same terms regrouped and then the split factor, dividing when it is positive.
        double ret;
        int k = 10;
        double multi = Math.pow(k, times);
        if (rightsNum == 1 || rightsNum == 2) {
            double dtmp2 = 100000 + quanXiInfo.sgNume + quanXiInfo.pgNume + quanXiInfo.zzNume;
            double pgValue = quanXiInfo.pgPrice * quanXiInfo.pgNume;
            ret = (price * dtmp2 + (quanXiInfo.bonus * multi - pgValue * multi / 10000)) / 100000;

        } else if (rightsNum == 3 || rightsNum == 16) {
            double dtmp2 = 100000 + quanXiInfo.sgNume + quanXiInfo.pgNume + quanXiInfo.zzNume;
            ret = (price * dtmp2 - (quanXiInfo.pgNume * (quanXiInfo.pgPrice * multi / 10000) - quanXiInfo.bonus * multi)) / 100000;

            if (quanXiInfo.SplitConsolidation > 0) {
                ret = ret / quanXiInfo.SplitConsolidation;
            } else if (quanXiInfo.SplitConsolidation < 0) {
                ret = ret * (-quanXiInfo.SplitConsolidation);
            }
        } else {
            ret = price;
        }

        return ret;
    }

    // 权息日之后的量调整
    public double adjustVolumeBackward(double volume, QuanXiInfo quanXiInfo, byte rightsNum) {
        // Divides by the same rate / 10 the forward version multiplies by; rate 11 turns 1100 back
        // into 1000.
        double ret;
        if (rightsNum == 1 || rightsNum == 2) {
            double divRate = quanXiInfo.sgNume / 10000 + 10 + quanXiInfo.zzNume / 10000 + quanXiInfo.pgNume / 10000;
            ret = volume / (divRate / 10);
        } else if (rightsNum == 3 || rightsNum == 16) {
            double divRate = quanXiInfo.sgNume / 1000 + 10 + quanXiInfo.zzNume / 1000 + quanXiInfo.pgNume / 1000;
            ret = volume * 10 / divRate;
        } else { // 不处理 为原始数据
            ret = volume;
        }

        return ret;
    }

    /**
     * Tells whether a rights entry changes anything for a type: a positive sgNume, zzNume or
     * bonus, or a positive pgNume with a positive pgPrice; types 3 and 16 also count a non-zero
     * capitalStock. Any other type returns false, so setData keeps no entries for it.
     */
    public boolean hasAdjustment(QuanXiInfo quanXiInfo, byte rightsNum) {
        if (rightsNum == 1) {
            return quanXiInfo.sgNume > 0 || (quanXiInfo.pgNume > 0 && quanXiInfo.pgPrice > 0)
                    || quanXiInfo.bonus > 0 || quanXiInfo.zzNume > 0;
        } else if (rightsNum == 2) {
            return quanXiInfo.sgNume > 0 || (quanXiInfo.pgNume > 0 && quanXiInfo.pgPrice > 0)
                    || quanXiInfo.bonus > 0 || quanXiInfo.zzNume > 0;

        } else if (rightsNum == 3) {
            return quanXiInfo.sgNume > 0 || (quanXiInfo.pgNume > 0 && quanXiInfo.pgPrice > 0)
                    || quanXiInfo.bonus > 0 || quanXiInfo.zzNume > 0 || quanXiInfo.capitalStock != 0;

        } else if (rightsNum == 16) {
            return quanXiInfo.sgNume > 0 || (quanXiInfo.pgNume > 0 && quanXiInfo.pgPrice > 0)
                    || quanXiInfo.bonus > 0 || quanXiInfo.zzNume > 0 || quanXiInfo.capitalStock != 0;
        }

        return false;
    }

    /**
     * Rebuilds every displayed bar from the raw bar at the same index, so totalKLines and
     * totalKLinesOfBefore must have the same length and order. That holds only before weekly,
     * monthly or yearly grouping, which is why grouping runs after the adjustment. Each bar is
     * adjusted by every valid entry dated after it, in list order; amount is copied unadjusted.
     * Prices are adjusted forward when powerType is "0" and backward when it is "1", while
     * grouping and recomputeShowRange run in every case.
     */
    public void applyRightsAdjust() {
        QlMobileApp app = QlMobileApp.getInstance();
        settingInfo = getKlineSetingInfor();
        if ("0".equals(settingInfo.powerType)) {
            // Each bar is rebuilt from its raw copy, so the walking direction doesn't change the
            // result.
            for (int i = totalKLines.size() - 1; i >= 0; i--) {
                KLineInfo src = totalKLinesOfBefore.get(i);

                double out_open, out_close, out_high, out_low, out_volume,
                        out_ccl, out_jsj, out_vol_s;
                long out_amount;
                out_open = src.open;
                out_close = src.close;
                out_high = src.high;
                out_low = src.low;
                out_volume = src.volume;
                out_amount = src.amount;
                out_ccl = src.ccl;
                out_jsj = src.jsj;
                out_vol_s = src.volume_s;
                totalKLines.get(i).volume_s = src.volume_s;

                // Entries are applied one after another to the running values, so a bar older than
                // two events is adjusted by both, in list order.
                for (int j = 0; j < validQuanXi.size(); j++) {
                    QuanXiInfo qxKLine = validQuanXi.get(j);
                    // Forward adjustment touches only bars strictly before the entry's date; a bar
                    // on that date keeps its values.
                    if (src.time < qxKLine.data) {
                        // 权息处理
                        out_open = adjustPriceForward(out_open, priceTimes, rightsType, qxKLine);
                        out_close = adjustPriceForward(out_close, priceTimes, rightsType, qxKLine);
                        out_high = adjustPriceForward(out_high, priceTimes, rightsType, qxKLine);
                        out_low = adjustPriceForward(out_low, priceTimes, rightsType, qxKLine);
                        out_jsj = adjustPriceForward(out_jsj, priceTimes, rightsType, qxKLine);
                        out_vol_s = adjustVolumeForward(out_vol_s, qxKLine, rightsType);
                        out_volume = adjustVolumeForward(out_volume, qxKLine, rightsType);
                        out_ccl = adjustVolumeForward(out_ccl, qxKLine, rightsType);
                    }
                }

                // Rounded half up to whole price units; 909.09 becomes 909.
                totalKLines.get(i).open = (int) (out_open + 0.5);
                totalKLines.get(i).close = (int) (out_close + 0.5);
                totalKLines.get(i).high = (int) (out_high + 0.5);
                totalKLines.get(i).low = (int) (out_low + 0.5);
                totalKLines.get(i).volume = (long) (out_volume + 0.5);
                totalKLines.get(i).amount = out_amount;
                totalKLines.get(i).ccl = (long) (out_ccl + 0.5);
                totalKLines.get(i).jsj = (int) (out_jsj + 0.5);
                totalKLines.get(i).volume_s = (long) (out_vol_s + 0.5);
            }
        } else if ("1".equals(settingInfo.powerType)) {
            for (int i = 0; i < totalKLines.size(); i++) {
                KLineInfo src = totalKLinesOfBefore.get(i);

                double out_open, out_close, out_high, out_low, out_volume,
                        out_ccl, out_jsj, out_vol_s;
                long out_amount;
                out_open = src.open;
                out_close = src.close;
                out_high = src.high;
                out_low = src.low;
                out_volume = src.volume;
                out_amount = src.amount;
                out_ccl = src.ccl;
                out_jsj = src.jsj;
                out_vol_s = src.volume_s;

                // Backward adjustment walks the entries from last to first and applies those dated
                // on or before the bar.
                for (int j = validQuanXi.size() - 1; j >= 0; j--) {
                    QuanXiInfo qxKLine = validQuanXi.get(j);
                    if (src.time >= qxKLine.data) {
                        // 权息处理
                        out_open = adjustPriceBackward(out_open, priceTimes, rightsType, qxKLine);
                        out_close = adjustPriceBackward(out_close, priceTimes, rightsType, qxKLine);
                        out_high = adjustPriceBackward(out_high, priceTimes, rightsType, qxKLine);
                        out_low = adjustPriceBackward(out_low, priceTimes, rightsType, qxKLine);
                        out_jsj = adjustPriceBackward(out_jsj, priceTimes, rightsType, qxKLine);
                        out_vol_s = adjustVolumeBackward(out_vol_s, qxKLine, rightsType);
                        out_volume = adjustVolumeBackward(out_volume, qxKLine, rightsType);
                        out_ccl = adjustVolumeBackward(out_ccl, qxKLine, rightsType);
                    }
                }

                totalKLines.get(i).open = (int) (out_open + 0.5);
                totalKLines.get(i).close = (int) (out_close + 0.5);
                totalKLines.get(i).high = (int) (out_high + 0.5);
                totalKLines.get(i).low = (int) (out_low + 0.5);
                totalKLines.get(i).volume = (long) (out_volume + 0.5);
                totalKLines.get(i).amount = out_amount;
                totalKLines.get(i).ccl = (long) (out_ccl + 0.5);
                totalKLines.get(i).jsj = (int) (out_jsj + 0.5);
                totalKLines.get(i).volume_s = (long) (out_vol_s + 0.5);
            }
        }

        int pos = settingInfo.periodPositon;
        if (pos == 5) {// 周线
            totalKLines = parseKLineData(buildWeeklyJson(totalKLines)).mKLineInfos;
        } else if (pos == 6) {// 月线
            totalKLines = parseKLineData(buildMonthlyJson(totalKLines)).mKLineInfos;
        } else if (pos == 7) {// 年线
            totalKLines = parseKLineData(buildYearlyJson(totalKLines)).mKLineInfos;
        }

        recomputeShowRange();
    }

    public ZxStockInfo getCurStockInfo() {
        // Parses the stored "hyinfo" stock and returns null when nothing is stored, which
        // requestData treats as nothing to request.
        String str = mobileApp.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            return new Gson().fromJson(str, ZxStockInfo.class);
        }
    }

    public KLineInfo getCurrentKLine() {
        if (totalKLines.size() < 1)
            return null;

        // Raises selectPos to at least 1 as a side effect; there is no upper clamp here,
        // updateSelection keeps it at most totalNum.
        if (selectPos < 1) {
            selectPos = 1;
        }

        return totalKLines.get(selectPos - 1);
    }

    public int getShowKlineNum() {
        float width;

        // Before layout gridWidth is 0, so the screen size stands in: its height in landscape, its
        // width otherwise. A width of 1080 px with rectW 10 and rectSpacing 1 gives 98 bars.
        if (gridWidth == 0) {
            if (isLand)
                width = ScreenUtils.getScreenHeight(viewContext);
            else
                width = ScreenUtils.getScreenWidth(viewContext);
        } else
            width = gridWidth;

        return (int) (width / (rectW + rectSpacing));
    }

    /**
     * Only changes which screen dimension getShowKlineNum falls back to.
     */
    public void setLand(boolean land) {
        this.isLand = land;
    }

    /**
     * Must be set before the first selection, since updateSelection calls the listener without a
     * null check.
     */
    public void setOnMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    /**
     * The time argument is not used; postInvalidate schedules a redraw and may be called from any
     * thread.
     */
    public void onDataChanged(long time) {
        this.postInvalidate();
    }

    /**
     * Serialises through the shared holder; parsing the result back with parseKLineData gives new
     * KLineInfo objects, which is how callers copy lists before changing them.
     */
    public String toKLineJson(List<KLineInfo> mKLineInfos) {
        tempKLineData.mKLineInfos = mKLineInfos;
        return new Gson().toJson(tempKLineData);
    }

    /**
     * Draws leftData in the lower pane, one label per rowHeight from subTop, at twice gridLeft
     * from the left edge.
     */
    private void drawLowerTitles(Canvas canvas) {
        if (leftData.size() == 0)
            return;

        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_black));
        textPaint.setAntiAlias(true); // 抗锯齿

        String text = "";
        float startY = 0;
        float xStart;

        L.e(TAG, "drawLowerTitles leftData: " + GsonUtils.toJson(leftData));
        for (int i = 0; i < leftData.size(); i++) {
            xStart = gridLeft * 2.0f;
            text = leftData.get(i);
            startY = KLineBgView.subTop + rowHeight * i + getFontHeight(textPaint) / 2 + 12;
            canvas.drawText(text, xStart, startY, textPaint);
        }
    }

    /**
     * Writes "MA<period>: value" for each open MA line in its line colour. Without a crosshair
     * each value is the series' last entry; with one it is entry selectIndex - 1, the selected
     * column; entries whose isShow is false show "--". Landscape puts all six on one row; portrait
     * puts up to three on one row, or three per row on two rows when there are four or more items.
     * Each entry starts 10 px after the end of the one before, and drawing stops at the first
     * missing series.
     */
    private void drawMaLegend(Canvas canvas) {
        if (ma1 == null || ma1.size() == 0 || getOpenItemList().size() == 0) return;
        Paint paint = new Paint();
        paint.setColor(resources.getColor(R.color.ql_kline_1));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true); // 抗锯齿
        float yPos;
        float xPos;
        List<String> openItemList = getOpenItemList();

        String ma1ValueText = "--";
        String ma2ValueText = "--";
        String ma3ValueText = "--";
        String ma4ValueText = "--";
        String ma5ValueText = "--";
        String ma6ValueText = "--";

        if (viewContext instanceof LandscapeActivity) {
            xPos = this.gridLeft;
            yPos = (mainTop - getFontHeight(paint)) / 2 + textSize;
            ma1ValueText = "MA" + getOpenItemList().get(0) + ": " + (ma1.get((!showCross ? ma1.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma1.get((!showCross ? ma1.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
            float ma1XStart = this.gridLeft + 1 + getTextWidth(paint, ma1ValueText) + 10;
            canvas.drawText(ma1ValueText, xPos, yPos, paint);
            if (ma2 == null || ma2.size() == 0 || getOpenItemList().size() < 2) return;
            paint.setColor(resources.getColor(R.color.ql_kline_2));
            ma2ValueText = "MA" + getOpenItemList().get(1) + ": " + (ma2.get((!showCross ? ma2.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma2.get((!showCross ? ma2.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
            float ma2XStart = ma1XStart + getTextWidth(paint, ma2ValueText) + 10;
            canvas.drawText(ma2ValueText, ma1XStart, yPos, paint);

            if (ma3 == null || ma3.size() == 0 || getOpenItemList().size() < 3) return;
            paint.setColor(resources.getColor(R.color.ql_kline_3));
            ma3ValueText = "MA" + getOpenItemList().get(2) + ": " + (ma3.get((!showCross ? ma3.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma3.get((!showCross ? ma3.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
            float ma3XStart = ma2XStart + getTextWidth(paint, ma3ValueText) + 10;
            canvas.drawText(ma3ValueText, ma2XStart, yPos, paint);

            if (ma4 == null || ma4.size() == 0 || getOpenItemList().size() < 4) return;
            paint.setColor(resources.getColor(R.color.ql_kline_4));
            ma4ValueText = "MA" + getOpenItemList().get(3) + ": " + (ma4.get((!showCross ? ma4.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma4.get((!showCross ? ma4.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
            float ma4XStart = ma3XStart + getTextWidth(paint, ma4ValueText) + 10;
            canvas.drawText(ma4ValueText, ma3XStart, yPos, paint);

            if (ma5 == null || ma5.size() == 0 || getOpenItemList().size() < 5) return;
            paint.setColor(resources.getColor(R.color.ql_kline_5));
            ma5ValueText = "MA" + getOpenItemList().get(4) + ": " + (ma5.get((!showCross ? ma5.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma5.get((!showCross ? ma5.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
            float ma5XStart = ma4XStart + getTextWidth(paint, ma5ValueText) + 10;
            canvas.drawText(ma5ValueText, ma4XStart, yPos, paint);

            if (ma6 == null || ma6.size() == 0 || getOpenItemList().size() < 6) return;
            paint.setColor(resources.getColor(R.color.ql_kline_6));
            ma6ValueText = "MA" + getOpenItemList().get(5) + ": " + (ma6.get((!showCross ? ma6.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma6.get((!showCross ? ma6.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
            canvas.drawText(ma6ValueText, ma5XStart, yPos, paint);
        } else {
            if (openItemList.size() < 4) {//一排显示  竖屏
                xPos = this.gridLeft;
                yPos = (mainTop - getFontHeight(paint)) / 2 + textSize;

                ma1ValueText = "MA" + getOpenItemList().get(0) + ": " + (ma1.get((!showCross ? ma1.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma1.get((!showCross ? ma1.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
                float ma1XStart = this.gridLeft + 1 + getTextWidth(paint, ma1ValueText) + 10;
                canvas.drawText(ma1ValueText, xPos, yPos, paint);
                if (ma2 == null || ma2.size() == 0 || getOpenItemList().size() < 2) return;
                paint.setColor(resources.getColor(R.color.ql_kline_2));
                ma2ValueText = "MA" + getOpenItemList().get(1) + ": " + (ma2.get((!showCross ? ma2.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma2.get((!showCross ? ma2.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
                float ma2XStart = ma1XStart + getTextWidth(paint, ma2ValueText) + 10;
                canvas.drawText(ma2ValueText, ma1XStart, yPos, paint);

                if (ma3 == null || ma3.size() == 0 || getOpenItemList().size() < 3) return;
                paint.setColor(resources.getColor(R.color.ql_kline_3));
                ma3ValueText = "MA" + getOpenItemList().get(2) + ": " + (ma3.get((!showCross ? ma3.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma3.get((!showCross ? ma3.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
                canvas.drawText(ma3ValueText, ma2XStart, yPos, paint);
            } else {// 大于四条指标线时，两排显示  竖屏
                xPos = this.gridLeft;
                yPos = (mainTop - getFontHeight(paint)) / 2 + 5;
                ma1ValueText = "MA" + getOpenItemList().get(0) + ": " + (ma1.get((!showCross ? ma1.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma1.get((!showCross ? ma1.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
                float ma1XStart = this.gridLeft + 1 + getTextWidth(paint, ma1ValueText) + 10;
                canvas.drawText(ma1ValueText, xPos, yPos, paint);
                if (ma2 == null || ma2.size() == 0 || getOpenItemList().size() < 2) return;
                paint.setColor(resources.getColor(R.color.ql_kline_2));
                ma2ValueText = "MA" + getOpenItemList().get(1) + ": " + (ma2.get((!showCross ? ma2.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma2.get((!showCross ? ma2.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
                float ma2XStart = ma1XStart + getTextWidth(paint, ma2ValueText) + 10;
                canvas.drawText(ma2ValueText, ma1XStart, yPos, paint);

                if (ma3 == null || ma3.size() == 0 || getOpenItemList().size() < 3) return;
                paint.setColor(resources.getColor(R.color.ql_kline_3));
                ma3ValueText = "MA" + getOpenItemList().get(2) + ": " + (ma3.get((!showCross ? ma3.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma3.get((!showCross ? ma3.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
                canvas.drawText(ma3ValueText, ma2XStart, yPos, paint);
                // The second row starts one font height lower and again at gridLeft.
                yPos = (mainTop - getFontHeight(paint)) / 2 + getFontHeight(paint) + 5;//第二行
                if (ma4 == null || ma4.size() == 0 || getOpenItemList().size() < 4) return;
                paint.setColor(resources.getColor(R.color.ql_kline_4));
                xPos = this.gridLeft;
                ma4ValueText = "MA" + getOpenItemList().get(3) + ": " + (ma4.get((!showCross ? ma4.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma4.get((!showCross ? ma4.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
                float ma4XStart = this.gridLeft + 1 + getTextWidth(paint, ma4ValueText) + 10;
                canvas.drawText(ma4ValueText, xPos, yPos, paint);
                if (ma5 == null || ma5.size() == 0 || getOpenItemList().size() < 5) return;
                paint.setColor(resources.getColor(R.color.ql_kline_5));
                ma5ValueText = "MA" + getOpenItemList().get(4) + ": " + (ma5.get((!showCross ? ma5.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma5.get((!showCross ? ma5.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");
                float ma5XStart = ma4XStart + getTextWidth(paint, ma5ValueText) + 10;
                canvas.drawText(ma5ValueText, ma4XStart, yPos, paint);
                if (ma6 == null || ma6.size() == 0 || getOpenItemList().size() < 6) return;
                paint.setColor(resources.getColor(R.color.ql_kline_6));
                ma6ValueText = "MA" + getOpenItemList().get(5) + ": " + (ma6.get((!showCross ? ma6.size() : selectIndex) - 1).isShow ? NumConverter.Int2Decimal(ma6.get((!showCross ? ma6.size() : selectIndex) - 1).MA, priceTimes, priceTimes) : "--");

                canvas.drawText(ma6ValueText, ma5XStart, yPos, paint);
            }
        }

    }

    /**
     * Derives the visible window and price scale from gridWidth, moveNum and the display list.
     * gridWidth 990 with rectW 10 and rectSpacing 1 fits 90 bars; with 300 bars and moveNum 20,
     * startPos is 190 and endPos 279. It ends with updateSelection, so indicators and legends
     * follow the new window.
     */
    public void recomputeShowRange() {
        if (totalKLines.size() == 0)
            return;

        showKLineNum = (int) (gridWidth / (rectW + rectSpacing));// 重新计算显示K线根数
        totalNum = totalKLines.size();

        // With fewer bars than fit, all of them are shown and scrolling is reset.
        if (showKLineNum > totalNum) {
            moveNum = 0;
            showKLineNum = totalNum;
        }
        L.i("mshowKLineNum:totalNum:" + totalNum);
        L.i("mshowKLineNum:" + showKLineNum + ",GRID_W:" + gridWidth + ",rectW:" + rectW + ",rectSpacing:" + rectSpacing);
        // onDraw calls updateMaLists again after startPos is set below, so the lines drawn follow
        // the new window.
        updateMaLists();
        startPos = totalNum - showKLineNum - moveNum;
        // A moveNum left over from a longer list would push startPos below 0, so it is reset and
        // the window shows the newest bars.
        if (startPos < 0) {
            moveNum = 0;
            startPos = totalNum - showKLineNum - moveNum;
        }

        endPos = startPos + showKLineNum - 1;
        if (endPos >= totalNum - 1) {
            endPos = totalNum - 1;
        }

        L.i(TAG, "mTotalKLines.size():" + totalNum + ",startPos:" + startPos + " mshowKLineNum:" + showKLineNum + " moveNum:" + moveNum);
        List<KLineInfo> data = new ArrayList<>();
        for (int i = startPos; i < startPos + showKLineNum && i <= totalNum - 1; i++) {
            data.add(totalKLines.get(i));
        }
        L.i(TAG, "一屏展示的K线数：" + showKLineNum);
        // No bars in range leaves the previous scale, labels and window in place.
        if (data.size() == 0) {
            return;
        }

        maxHigh = data.get(0).high;
        minLow = data.get(0).low;
        maxVolume = data.get(0).volume_s;
        for (KLineInfo value : data) {
            maxHigh = Math.max(maxHigh, value.high);
            minLow = Math.min(minLow, value.low);
            maxVolume = Math.max(maxVolume, value.volume_s);
            minVolume = Math.min(minVolume, value.volume_s);
        }

        showKLines = data;

        // Price labels are maxHigh, then three steps of a quarter of the range, then minLow; 1100
        // and 1000 give a slice of 25 and labels 1100, 1075, 1050, 1025 and 1000 before
        // formatting.
        int slice = NumConverter.divide(maxHigh - minLow, 4);
        priceLabels.clear();
        for (int i = 0; i <= 3; i++) {
            priceLabels.add(NumConverter.Int2Decimal((float) (maxHigh - slice * i), priceTimes, priceTimes));
        }
        priceLabels.add(NumConverter.Int2Decimal((float) minLow, priceTimes, priceTimes));
        updateSelection();
    }

    /**
     * Draws one MA series over the candles with the candles' price-to-y mapping; entry k, counting
     * from 1, is placed at the centre of column k. Points whose isShow is false or that fall
     * outside minLow..maxHigh are skipped, and the path joins the remaining points.
     */
    private void drawMaLine(Canvas canvas, List<KLineMA> data, int color) {
        if (data == null || data.size() == 0)
            return;
        Paint drawPaint = new Paint();
        drawPaint.setPathEffect(new CornerPathEffect(2f));
        drawPaint.setAntiAlias(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeWidth(2f);
        drawPaint.setColor(color);

        Path path = new Path();
        int total = maxHigh - minLow;
        int count = 0;
        boolean first = true;
        for (KLineMA ma : data) {
            count++;
            // For count 3, rectW 10, rectSpacing 1 and gridLeft 0 this is 28, the middle of the
            // third candle.
            float xPos = gridLeft + rectW * count + rectSpacing * count - rectW / 2f;
            float yPos = this.mainTop + KLineBgView.mainHeight / total * (maxHigh - ma.MA);
            // 只画在价格区间内的点
            if (ma.isShow && ma.MA >= minLow && ma.MA <= maxHigh) {
                if (first) {
                    path.moveTo(xPos, yPos);
                    first = false;
                    continue;
                }
                path.lineTo(xPos, yPos);
            }
        }
        canvas.drawPath(path, drawPaint);
    }

    /**
     * Told of every selection change: showCross, the bar, the crosshair x (0 without a crosshair)
     * and the floating area's top and bottom.
     */
    public interface MoveListener {
        void onMove(boolean showCross, KLineInfo info, float x, float top, float bottom);
    }

    /**
     * One lower-pane legend entry: text colour, name and formatted value.
     */
    static class Mybeen {
        public int color;
        public String name;
        public String value;

        public Mybeen(int color, String name, String value) {
            this.color = color;
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Cancels and dismisses the progress dialog and drops the reference; errors from a window that
     * is already gone are logged.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Empty messages are ignored; others open a dialog with an OK button and an empty title.
     */
    public void showMessage(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        showDialog(msg, "", true);
    }

    /**
     * Closes any dialog still showing, then opens a new one whose buttons both just dismiss it.
     * Any failure, such as a context that can't show dialogs, is only logged.
     */
    public void showDialog(String msg, String title, boolean isShowOk) {
        try {
            try {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.cancel();
                    messageDialog.dismiss();
                    messageDialog = null;
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            messageDialog = new DialogUtils(this.getContext(), msg, title, null, isShowOk);
            messageDialog.show();
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    KLineView.messageDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    KLineView.messageDialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e(TAG, "DialogShow--->" + e.getMessage());
        }
    }

    /**
     * Places the selection and refreshes everything that depends on it. With the crosshair, downX
     * maps to a one-based column from the whole pitches past gridLeft plus the remainder rule
     * below. downX 57, gridLeft 0, rectW 10 and rectSpacing 1 give 5 pitches and a remainder of 2,
     * so column 6; with startPos 190, selectPos is 196 and the bar is index 195. Without the
     * crosshair the newest visible bar is selected.
     */
    public void updateSelection() {
        if (totalKLines.size() == 0)
            return;

        if (showCross) {
            // 根据按下位置计算选中的蜡烛
            selectIndex = (int) ((downX - gridLeft) / (rectSpacing + rectW));
            float remainder = downX - (selectIndex * (rectSpacing + rectW) + gridLeft);
            if (selectIndex < 0) {
                selectIndex = 0;
            }
            // Half a gap decides the round-up, so a touch in a candle's body or the back half of
            // its leading gap selects that candle.
            if (remainder >= rectSpacing / 2f) {
                selectIndex++;
            }
            selectPos = startPos + selectIndex;
            // Clamped so getCurrentKLine never reads past the last bar, and selectIndex to the
            // window width.
            if (selectPos >= totalNum) {
                selectPos = totalNum;
            }
            if (selectIndex >= showKLineNum) {
                selectIndex = showKLineNum;
            }
            // Both end up at least 1, so a touch left of the grid selects the first column.
            if (selectPos < 1) {
                selectPos = 1;
            }
            if (selectIndex <= 1) {
                selectIndex = 1;
            }
            float xPos = selectIndex * (rectSpacing + rectW) - rectW / 2f + this.gridLeft;
            KLineInfo currentKLine = getCurrentKLine();
            if (currentKLine != null) {
                // Flags the bar when it is the oldest in the list.
                if (selectPos <= 1) {
                    currentKLine.isFirstKLine = true;
                }
                moveListener.onMove(showCross, currentKLine, xPos, floatTop, KLineBgView.floatBottom);
                L.i(TAG, "显示悬浮框mdownX=" + xPos);
            }
        } else {
            selectIndex = 0;
            // endPos + 1 makes getCurrentKLine return the newest visible bar.
            selectPos = endPos + 1;
            if (getCurrentKLine() != null) {
                moveListener.onMove(showCross, getCurrentKLine(), 0f, floatTop, KLineBgView.floatBottom);
            }
        }
        // loadTargets runs after selectPos is set because its legends read it; postInvalidate then
        // schedules the redraw.
        loadTargets();
        postInvalidate();
    }

    /**
     * Creates the handler once; it requires the context to be a BaseActivity. Message 102
     * dismisses progress and shows the error text unless arg1 is 232 or 26 or the text contains
     * one of the filtered phrases, and -100 dismisses and shows the text.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        if (hqHandler == null) {
            hqHandler = new MainHandler((BaseActivity) getContext()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Messages arriving after the view lost its context are ignored.
                    if (KLineView.this.getContext() == null)
                        return;
                    switch (msg.what) {
                        case 106:
                            ((String) msg.obj).contains("接收委托服务器应答数据超时");
                            break;
                        case 102:
                            KLineView.this.dismissProgress(); // 停止动画
                            if (msg.arg1 != 232 && msg.arg1 != 26) {
                                // Returning here means onHqMessage and the risk check below never
                                // see this message.
                                if (msg.arg1 == 4) {
                                    return;
                                }
                                if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj) && !((String) msg.obj).contains("结果集没有记录") && !((String) msg.obj).contains("接收委托服务器应答数据超时")) {
                                    KLineView.this.showMessage((String) msg.obj);
                                }
                            }
                            break;
                        case -100:
                            KLineView.this.dismissProgress();
                            KLineView.this.showMessage((String) msg.obj);
                            break;
                        case 107:
                            ((String) msg.obj).contains("接收委托服务器应答数据超时");
                            break;
                    }
                    // Every message that isn't returned early also goes to onHqMessage, which
                    // handles history pages and request ends.
                    KLineView.this.onHqMessage(msg);

                    // arg1 243 with an MDBF payload opens the risk view on the host activity.
                    if (msg.arg1 == 243) {
                        if (msg.obj != null && msg.obj instanceof MDBF) {
                            RiskView.getInstance().show((Activity) KLineView.this.getContext(), (MDBF) msg.obj);
                        }
                    }
                }
            };
        }
    }

    /**
     * Loads a new bar list. The JSON is parsed separately for the emptiness check, the raw list
     * and the display list, so changing displayed bars never touches raw ones. With rights data,
     * valid entries are picked for the stock's market and applyRightsAdjust does the adjustment,
     * grouping and window; without it the list is grouped here and recomputeShowRange runs.
     */
    public void setData(final String JsonData, QuanXiList qxList) {
        KLineData parsed = new Gson().fromJson(JsonData, KLineData.class);
        // An empty reply leaves the previous chart in place.
        if (parsed == null || parsed.mKLineInfos.size() == 0)  // 为空
            return;
        totalKLinesOfBefore = new Gson().fromJson(JsonData, KLineData.class).mKLineInfos;
        KLineData kLineData = new KLineData();
        kLineData.mKLineInfos = totalKLinesOfBefore;
        // The raw list is saved under "k_linedata" before any adjustment.
        SPUtils.getInstance(getContext()).putString("k_linedata", new Gson().toJson(kLineData));  // 保存本地

        totalKLines = new Gson().fromJson(JsonData, KLineData.class).mKLineInfos;
        // Provisional; recomputeShowRange sets the real value.
        endPos = totalKLines.size() - 1;
        settingInfo = getKlineSetingInfor();

        // A stock without rights data keeps none of the previous stock's.
        allQuanXi.clear();
        validQuanXi.clear();
        if (qxList != null && qxList.qxDetails != null && qxList.qxDetails.size() != 0) { // K线权息处理

            allQuanXi.addAll(qxList.qxDetails);

            QlMobileApp instance = QlMobileApp.getInstance();
            // The market of the stored stock decides which entries hasAdjustment keeps, so the
            // stock info must be stored before data with rights entries arrives.
            String data = instance.spUtils.getString("hyinfo");  //  先获取股票信息 判断市场类型
            ZxStockInfo info = new Gson().fromJson(data, ZxStockInfo.class);
            for (int i = 0; i < allQuanXi.size(); i++) {
                if (!hasAdjustment(allQuanXi.get(i), info.market)) {
                    continue;
                }
                validQuanXi.add(allQuanXi.get(i));
            }

            applyRightsAdjust();
            // applyRightsAdjust has already grouped and recomputed, so the code below is skipped.
            return;
        }

        int pos = settingInfo.periodPositon;
        if (pos == 5) {// 周线
            totalKLines = parseKLineData(buildWeeklyJson(totalKLines)).mKLineInfos;
        } else if (pos == 6) {// 月线
            totalKLines = parseKLineData(buildMonthlyJson(totalKLines)).mKLineInfos;
        } else if (pos == 7) {// 年线
            totalKLines = parseKLineData(buildYearlyJson(totalKLines)).mKLineInfos;
        }
        recomputeShowRange();
    }

    /**
     * Empty input yields a new KLineData instead of Gson's null.
     */
    public KLineData parseKLineData(String JsonData) {
        if (JsonData == null || JsonData.isEmpty())
            return new KLineData();
        return new Gson().fromJson(JsonData, KLineData.class);
    }

    /**
     * A history page (what 100, arg1 32, pagerId 99) is dropped when it is empty or when any of
     * its bars has the time of a bar already held. In both cases isRequesting is cleared so the
     * next lift can ask again, as it is when the server refuses the request (what 102). Otherwise
     * merging runs on a new thread and ends with message 111, which recomputes the window and
     * clears isRequesting.
     */
    public void onHqMessage(Message message) {
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        switch (message.what) {
            case 100:
                // Only K-line replies for the history page id are taken; other replies fall
                // through untouched.
                if (message.arg1 == HqFields.KLINE) {
                    if (message.obj instanceof KLineData) {
                        KLineData kLineData = (KLineData) message.obj;
                        if (kLineData != null && kLineData.pagerId == HqNetProcess.KLINE_PAGE) {
                            List<KLineInfo> infoList = kLineData.mKLineInfos;
                            if (infoList == null || infoList.size() == 0) {
                                isRequesting = false;
                                return;
                            }
                            // Serialised here so the worker thread parses its own copy of the
                            // page.
                            String strKline = new Gson().toJson(kLineData);
                            // 已有的数据不再合并
                            for (int i = 0; i < totalKLinesOfBefore.size(); i++) {
                                // Every new bar is compared with every raw bar by time, so a page
                                // overlapping the held data in even one bar is dropped whole.
                                for (int j = 0; j < kLineData.mKLineInfos.size(); j++) {
                                    if (kLineData.mKLineInfos.get(j) != null) {
                                        KLineInfo kLineInfo = kLineData.mKLineInfos.get(j);

                                        if (kLineInfo.time == totalKLinesOfBefore.get(i).time) {
                                            isRequesting = false;
                                            return;
                                        }
                                    }
                                }
                            }
                            // Merging rebuilds the lists off the calling thread; message 111
                            // brings the result back.
                            new Thread() {
                                @Override
                                public void run() {
                                    KLineView.this.mergeHistory(strKline);
                                }
                            }.start();
                        }
                    }
                }
                break;
            case 102:
                // A refused K-line request ends the request too, so the next lift can ask again.
                if (message.arg1 == HqFields.KLINE) {
                    isRequesting = false;
                }
                break;
            // The recompute runs only after mergeHistory has replaced the lists, and clearing the
            // flag lets the next lift request again.
            case 111:
                recomputeShowRange();
                isRequesting = false;
                break;
        }
    }

    /**
     * Adds an older page in front of the held bars. For weekly, monthly and yearly periods the
     * page holds daily bars, so the raw dailies up to the one dated like the first displayed group
     * are appended to it and that group is rebuilt from them. The merged bars are forward adjusted
     * when rights data exist and powerType is "0", then prepended or regrouped; the raw list gains
     * the page at its front and is saved, and message 111 asks the handler to recompute.
     */
    public void mergeHistory(String strKline) {
        // The oldest displayed bar; for grouped views its time is that of the last day in its
        // group.
        KLineInfo firstKLine = totalKLines.get(0);
        List<KLineInfo> infoList = new ArrayList<>();
        infoList.addAll(new Gson().fromJson(strKline, KLineData.class).mKLineInfos);

        settingInfo = getKlineSetingInfor();

        int period = settingInfo.period;
        // If no raw bar matches, maxm stays 0 and only the first raw bar is appended.
        if (period == 2 || period == 3 || period == 12) { // 周线、月线、年线
            int maxm = 0;
            for (int i = 0; i < totalKLinesOfBefore.size(); i++) {
                KLineInfo olderBar = totalKLinesOfBefore.get(i);
                if (firstKLine.time == olderBar.time) {
                    maxm = i;
                    break;
                }
            }
            for (int i = 0; i <= maxm; i++) {
                L.d("数据mTotalKLinesOfBefore", "数据mTotalKLinesOfBefore:" + new Gson().toJson(totalKLinesOfBefore));
                infoList.add(totalKLinesOfBefore.get(i)); // 合并Kline数据
            }
        }
        // A JSON round trip copies the list, so adjusting it leaves the raw bars untouched.
        List<KLineInfo> mergedList = parseKLineData(toKLineJson(infoList)).mKLineInfos;
        if (allQuanXi != null && allQuanXi.size() > 0 && "0".equals(settingInfo.powerType)) { // K线权息处理
            for (int i = mergedList.size() - 1; i >= 0; i--) {
                KLineInfo src = mergedList.get(i);

                double out_open, out_close, out_high, out_low, out_volume,
                        out_ccl, out_jsj, out_vol_s;
                long out_amount;
                out_open = src.open;
                out_close = src.close;
                out_high = src.high;
                out_low = src.low;
                out_volume = src.volume;
                out_amount = src.amount;
                out_ccl = src.ccl;
                out_jsj = src.jsj;
                out_vol_s = src.volume_s;

                for (int j = 0; j < validQuanXi.size(); j++) {
                    QuanXiInfo qxKLine = validQuanXi.get(j);
                    // Same forward rule as applyRightsAdjust: each valid entry dated after the bar
                    // is applied in list order.
                    if (src.time < qxKLine.data) {
                        // 权息处理
                        out_open = adjustPriceForward(out_open, priceTimes, rightsType, qxKLine);
                        out_close = adjustPriceForward(out_close, priceTimes, rightsType, qxKLine);
                        out_high = adjustPriceForward(out_high, priceTimes, rightsType, qxKLine);
                        out_low = adjustPriceForward(out_low, priceTimes, rightsType, qxKLine);
                        out_jsj = adjustPriceForward(out_jsj, priceTimes, rightsType, qxKLine);
                        out_vol_s = adjustVolumeForward(out_vol_s, qxKLine, rightsType);
                        out_volume = adjustVolumeForward(out_volume, qxKLine, rightsType);
                        out_ccl = adjustVolumeForward(out_ccl, qxKLine, rightsType);
                    }
                }

                mergedList.get(i).open = (int) (out_open + 0.5);
                mergedList.get(i).close = (int) (out_close + 0.5);
                mergedList.get(i).high = (int) (out_high + 0.5);
                mergedList.get(i).low = (int) (out_low + 0.5);
                mergedList.get(i).volume = (long) (out_volume + 0.5);
                mergedList.get(i).amount = out_amount;
                mergedList.get(i).ccl = (long) (out_ccl + 0.5);
                mergedList.get(i).jsj = (int) (out_jsj + 0.5);
                mergedList.get(i).volume_s = (long) (out_vol_s + 0.5);
            }
        }

        int pos = settingInfo.periodPositon;
        // 周月年数据处理
        if (pos != 5 && pos != 6 && pos != 7) {
            // Daily and intraday views: the older bars come first, so the list stays oldest first.
            mergedList.addAll(totalKLines);  // 合并后的Kline数据
            totalKLines = parseKLineData(toKLineJson(mergedList)).mKLineInfos;
        } else {
            List<KLineInfo> kLineList2 = parseKLineData(toKLineJson(totalKLines)).mKLineInfos;
            // The oldest displayed group is dropped because its days were rebuilt from the merged
            // dailies.
            kLineList2.remove(0);

            if (pos == 5) {// 周线
                List<KLineInfo> list1 = parseKLineData(buildWeeklyJson(mergedList)).mKLineInfos;
                list1.addAll(kLineList2);
                // A second grouping pass over the joined list merges any neighbouring bars that
                // share a week.
                totalKLines = parseKLineData(buildWeeklyJson(list1)).mKLineInfos;
            } else if (pos == 6) {// 月线
                List<KLineInfo> list1 = parseKLineData(buildMonthlyJson(mergedList)).mKLineInfos;
                list1.addAll(kLineList2);
                totalKLines = parseKLineData(buildMonthlyJson(list1)).mKLineInfos;
            } else if (pos == 7) {// 年线
                List<KLineInfo> list1 = parseKLineData(buildYearlyJson(mergedList)).mKLineInfos;
                list1.addAll(kLineList2);
                totalKLines = parseKLineData(buildYearlyJson(list1)).mKLineInfos;
            }
        }

        KLineData kLineData = new Gson().fromJson(strKline, KLineData.class);
        // The raw list becomes the new page followed by the old raw bars, keeping it oldest first
        // for the next requestData.
        kLineData.mKLineInfos.addAll(totalKLinesOfBefore);

        totalKLinesOfBefore = parseKLineData(new Gson().toJson(kLineData)).mKLineInfos;
        KLineData saved = new KLineData();
        saved.mKLineInfos = totalKLinesOfBefore;
        SPUtils.getInstance(getContext()).putString("k_linedata", new Gson().toJson(saved));  // 保存本地
        // hqHandler exists because requestData created it before asking; the 111 reply runs
        // recomputeShowRange through the handler.
        hqHandler.sendEmptyMessage(111);
    }

    /**
     * isRequesting is set first so that lifts during a request don't send another one, and cleared
     * again when no request goes out. For weekly, monthly and yearly views with supportQfq, daily
     * bars (period 1) are requested for local grouping: 600 for weekly and 900 otherwise. Other
     * views request 240 bars of their own period. lastdate is the day before the oldest raw bar.
     */
    private void requestData() {
        isRequesting = true; // 拉取数据的标志
        ZxStockInfo curStock = getCurStockInfo();
        if (curStock == null) {
            isRequesting = false;
            return;
        }
        String gid = curStock.zqdm;
        KLineBean info = new KLineBean();

        info.code = gid;
        info.market = curStock.market;

        settingInfo = getKlineSetingInfor();
        boolean kindQfq = false;

        // Codes 2, 3 and 12 are the weekly, monthly and yearly views, as in getOpenItemList.
        int pos = settingInfo.period;  // 周期
        if (pos == 2 || pos == 3 || pos == 12) {
            kindQfq = true;
        }

        if (kindQfq != true || !(settingInfo.supportQfq)) {
            info.period = (byte) (settingInfo.period);
            info.num = 240;
        } else {
            if (pos == 2) { // 周k
                info.num = 600;
            } else if (pos == 3 || pos == 12) { // 月K 年K
                info.num = 900;
            }

            info.period = 1;
        }

        try {
            // The oldest raw bar's date minus one day, from DateUtils, parsed as an integer; an
            // empty raw list throws here and the catch clears the flag.
            String firstDay = DateUtils.convert2DataYMD(totalKLinesOfBefore.get(0).time);
            L.d("时间1", "时间1:" + firstDay);
            String dayBefore = DateUtils.getDataOfBefore(1, firstDay);
            L.d("时间2", "时间2:" + dayBefore);
            info.lastdate = Integer.parseInt(dayBefore);

            if (hqHandler == null)
                initHandler();

            // Replies go to hqHandler; a negative result from requestKLine means nothing was sent,
            // so the flag is cleared at once.
            if (mobileApp != null && mobileApp.mHqNet1 != null) {
                mobileApp.mHqNet1.setHandler(hqHandler);
                if (HqNetProcess.requestKLine(NettyManager.getInstance().getHqNet1(), info) < 0) {
                    isRequesting = false;
                }
            } else {
                isRequesting = false;
            }
        } catch (Exception ex) {
            L.e(ex.getMessage());
            // A failure anywhere in building or sending the request leaves no request pending.
            isRequesting = false;
        }
    }

}
