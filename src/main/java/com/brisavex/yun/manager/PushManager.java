/*
 * Singleton that gathers the data for a cloud-order push registration: initJpushId fetches the
 * push registration ID and remembers the context, and buildAccountBean later combines that ID with
 * the logged-in account from the app's ini file and account info. The two share state through the
 * jpushId and context fields, so initJpushId should run first, or the bean's push ID stays null
 * and the failure toast is shown.
 */
package com.brisavex.yun.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.yun.bean.YunAccountBean;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.router.IJpushService;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.ToastUtils;

public class PushManager {

    /**
     * Created lazily inside the synchronized getInstance, so every caller shares one instance and
     * its fields.
     */
    private static PushManager instance;

    /**
     * Null until buildAccountBean finds the feature enabled; each qualifying call replaces it with
     * a new bean.
     */
    public YunAccountBean accountBean;
    private Context context;
    /**
     * Stays null if the push service could not be found through ARouter.
     */
    private String jpushId;

    private PushManager() {
    }


    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * The context is kept for the toast in buildAccountBean.
     */
    public void initJpushId(Context context) {
        this.context = context;

        // ARouter returns null when no IJpushService implementation is registered, so the ID is
        // then left unchanged.
        IJpushService jpushService = ARouter.getInstance().navigation(IJpushService.class);
        if (null != jpushService) {
            jpushId = jpushService.getRegistrationId(this.context);
            Log.i("jpushId", "jpushId:" + jpushId);
        }

    }

    public void buildAccountBean() {
        MIniFile mIniFile = QlMobileApp.getInstance().getMIniFile();
        int intR = mIniFile.ReadInt("期权云单", "support", 0);
        String javaUrl = mIniFile.ReadString("期权云单", "javaUrl", "");

        // A bean is built only when support equals 1 and javaUrl is non-empty; otherwise
        // accountBean keeps its previous value.
        if (intR == 1 && !TextUtils.isEmpty(javaUrl)) {

            accountBean = new YunAccountBean();
            AccountInfo accountInfo = QlMobileApp.getInstance().qqAccountInfo;
            // The local shadows the field but refers to the same new bean.
            YunAccountBean accountBean = this.accountBean;
            AccountInfo.BasicInfo basicInfo = accountInfo.mBasicInfo;
            accountBean.accountId = accountInfo.mBasicInfo.ZJZH;
            accountBean.accountType = 2;
            accountBean.jiguangPushId = jpushId;
            accountBean.password = basicInfo.PassWord;

            // Each stock-holder entry is copied as one exchange and account pair, in list order.
            for (int i = 0; i < accountInfo.gdzhList.size(); i++) {
                AccountInfo.StockHolderInfo stockHolderInfo = accountInfo.gdzhList.get(i);
                YunAccountBean.StockAccountListBean stockAccountListBean = new YunAccountBean.StockAccountListBean();
                stockAccountListBean.exchange = stockHolderInfo.jysc;
                stockAccountListBean.stockAccount = stockHolderInfo.gdzh;
                this.accountBean.stockAccountList.add(stockAccountListBean);
            }

            // Reached when initJpushId was not called first or returned no ID.
            if (TextUtils.isEmpty(this.accountBean.jiguangPushId)) {
                ToastUtils.showToast(context,"极光注册失败");
            }

        }
    }


}
