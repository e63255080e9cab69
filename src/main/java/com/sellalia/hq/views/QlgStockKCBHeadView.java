/*
 * Shows a status line and board marks for one stock; setStockInfo runs the board-list query only
 * when the code changes, so repeated quotes of the same stock keep the text, including a status
 * set by setStatus. The view starts GONE and nothing here makes it visible.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbSqlManager;
import com.sellalia.utils.KcbCybUtil;

/**
 * The extra header line of a 科创板/创业板 stock: its trading status (setStatus) and its marks
 * from the cached board lists (尚未盈利, 表决权差异), looked up once per code.
 */
public class QlgStockKCBHeadView extends LinearLayout {
    private final TextView statusView;
    private final TextView markView;
    private String code;

    public QlgStockKCBHeadView(Context context) {
        super(context);
        setPadding(24, 0, 24, 8);
        statusView = new TextView(context);
        markView = new TextView(context);
        statusView.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
        markView.setTextColor(getResources().getColor(R.color.ql_text_main));
        markView.setPadding(24, 0, 0, 0);
        addView(statusView);
        addView(markView);
        setVisibility(GONE);
    }

    public void setStockInfo(StockInfo info) {
        // TextUtils.equals treats two nulls as equal, so the first call with a non-null code
        // always goes on.
        if (TextUtils.equals(code, info.zqdm)) {
            return;
        }
        code = info.zqdm;
        statusView.setText("");
        // The 科创板 list is queried when isKCB holds; every other stock is looked up in the 创业板
        // list.
        KcbCybItem item = KcbCybUtil.isKCB(info.market, info.zqlb) ? KcbSqlManager.getInstance().queryKcbItem(code)
                : CybSqlManager.getInstance().queryCybItem(code);
        String marks = "";
        // uwv "U" and "W" each add one mark; any other value leaves the marks empty.
        if ("U".equals(item.uwv)) {
            marks += "尚未盈利 ";
        }
        if ("W".equals(item.uwv)) {
            marks += "表决权差异 ";
        }
        markView.setText(marks.trim());
        // The status was cleared for the new code, so the board name fills it until setStatus
        // writes another.
        if (TextUtils.isEmpty(statusView.getText())) {
            statusView.setText(KcbCybUtil.isKCB(info.market, info.zqlb) ? "科创板" : "创业板");
        }
    }

    public void setStatus(String status) {
        statusView.setText(status);
    }
}
