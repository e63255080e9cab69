package com.sellalia.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Listeners shared by input screens.
 */
public class ListenerUtil {

    /**
     * For input fields of a screen that starts with the keyboard hidden: a tap on the field focuses
     * it and brings up the keyboard for it. The touch is not consumed, so the field still places
     * its cursor.
     */
    public static View.OnTouchListener onTouchListener(Context context) {
        return (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
            return false;
        };
    }
}
