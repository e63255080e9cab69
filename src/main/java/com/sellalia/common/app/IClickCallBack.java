/*
 * BaseActivity.showTipDialog hands one to its dialog, which calls these on a button press.
 */
package com.sellalia.common.app;

/**
 * 对话框按钮回调
 */
public interface IClickCallBack {
    void onClickOk();

    void onClickCancel();
}
