package com.sellalia.common.view;

import android.app.Activity;
import android.text.TextUtils;

import com.sellalia.common.net.MDBF;
import com.sellalia.utils.DialogUtils;

/**
 * 风险控制提示: shows the risk-control text the trade server pushes (reply 243, field 24).
 */
public class RiskView {
    private static final RiskView instance = new RiskView();

    public static RiskView getInstance() {
        return instance;
    }

    public void show(Activity activity, MDBF packet) {
        show(activity, packet.getString(24));
    }

    /** Shows the text in a dialog with one button, unless there is none or the page is gone. */
    void show(Activity activity, String text) {
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(text)) {
            new DialogUtils(activity, "风险提示", text, null, true).show();
        }
    }
}
