package com.sellalia.common.view;

import android.app.Activity;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.MDBF;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

/**
 * 风险度提示: warns when the real-time risk degree of a fund reply (217) is over 100%. The field
 * is the key of the last entry of the trade config's [opt_实时风险度] ("name,?,key:name").
 */
public class FengXianView {
    private static final FengXianView instance = new FengXianView();

    public static FengXianView getInstance() {
        return instance;
    }

    public void show(Activity activity, MDBF packet) {
        MIniFile tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        int count = tradeCfg.ReadInt("opt_实时风险度", "cn", 0);
        if (count == 0) {
            return;
        }
        String entry = tradeCfg.ReadString("opt_实时风险度", "c" + count, "");
        String risk = packet.getString(STD.getValueInt(STD.getValue(entry, 3, ','), 1, ':')).replace("%", "");
        if (!TextUtils.isEmpty(risk) && Float.parseFloat(risk) > 100) {
            RiskView.getInstance().show(activity, "您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
        }
    }
}
