package com.sellalia.widgetmodle.safekeyboard;

import android.app.Activity;
import android.app.Dialog;

/**
 * 安全键盘: a dialog with the keyboard of the type set, for password entry.
 */
public class KeyBoardDialogUtils extends Dialog {
    private KhKeyboardView.KeyboardType keyboardType;

    public KeyBoardDialogUtils(Activity activity) {
        super(activity);
    }

    public void setKeyboardType(KhKeyboardView.KeyboardType keyboardType) {
        this.keyboardType = keyboardType;
    }
}
