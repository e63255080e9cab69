package com.sellalia.common.basenew;

import android.os.Message;

/**
 * 界面: what a presenter hands back to its screen.
 */
public interface IView {
    void handlerMsg(Message msg);

    void showErrorMessage(String msg);
}
