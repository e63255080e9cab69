package com.sellalia.common.basenew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.MIniFile;

/**
 * activity基类(新): onCreate sets the content view of getLayoutId, then calls initSettingData.
 */
public abstract class BaseActivityNew extends SkinBaseFragmentActivity {
    protected QlMobileApp app;
    protected Context context;
    protected Activity activity;
    // 主配置
    protected MIniFile miniFile;
    // 券商代码 ([login] qsdm)
    protected int qsid;

    public abstract int getLayoutId();

    public abstract void initSettingData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = QlMobileApp.getInstance();
        context = this;
        miniFile = app.getMIniFile();
        qsid = app.getQSIDFromMIniFile();
        setContentView(getLayoutId());
        initSettingData(savedInstanceState);
    }

    /**
     * Receives the app's MultiEvents once the subclass registers with EventBus.
     */
    public void onEvent(MultiEvent event) {
    }

    /**
     * Dialog whose buttons close it before the callback runs; onlyOk hides the cancel button.
     */
    public void showConfirmDialog(String title, String msg, boolean onlyOk, IClickCallBack callBack) {
        DialogUtils dialog = new DialogUtils(context, title, msg, null, onlyOk);
        dialog.setCancelable(false);
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                dialog.dismiss();
                callBack.onClickOk();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
                callBack.onClickCancel();
            }
        });
        dialog.show();
    }
}
