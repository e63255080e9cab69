/*
 * Shows the start-up risk warning and privacy agreement as a DialogUtils with agree and disagree
 * buttons. Agreeing dismisses the dialog, stores true under a preference key chosen by broker id,
 * and then passes the ok button's id to the listener's confirm. Disagreeing dismisses the dialog
 * and calls cancel, and stores nothing.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;

/**
 * 风险提示及隐私协议 dialog of the start. Agreeing stores yinSiXieYiAndMianZe (broker 61:
 * yinSiXieYiAndMianZe_CAIFU) before the listener hears of it.
 */
public class RiskWarningDialogUtils {
    private static final RiskWarningDialogUtils instance = new RiskWarningDialogUtils();

    public interface RiskOnclickLisenner {
        void confirm(int id);

        void cancel();
    }

    public static RiskWarningDialogUtils getInstance() {
        return instance;
    }

    public void showDialogRiskWarning(Activity activity, RiskOnclickLisenner lisenner) {
        QlMobileApp app = QlMobileApp.getInstance();
        // Broker 61 records its acceptance under its own key. For example, id 61 writes
        // yinSiXieYiAndMianZe_CAIFU, and any other id writes yinSiXieYiAndMianZe.
        String key = app.getQSIDFromMIniFile() == 61 ? "yinSiXieYiAndMianZe_CAIFU" : "yinSiXieYiAndMianZe";
        DialogUtils dialog = new DialogUtils(activity, activity.getString(R.string.ql_risk_warning_title),
                activity.getString(R.string.ql_risk_warning_content), null, false);
        // The back key cannot close the dialog, so the user has to press one of the two buttons to
        // leave it.
        dialog.setCancelable(false);
        dialog.setBtnYesTitle(activity.getString(R.string.ql_agree));
        ((TextView) dialog.findViewById(R.id.tv_cancel)).setText(R.string.ql_disagree);
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                dialog.dismiss();
                // The flag is written before confirm runs, so a listener that reads it already
                // sees true.
                app.spUtils.putBoolean(key, true);
                lisenner.confirm(R.id.tv_ok);
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
                lisenner.cancel();
            }
        });
        dialog.show();
    }
}
