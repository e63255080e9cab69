/*
 * A dialog without a title that shows the given message in the ql_dialog_progress layout. A touch
 * outside it does not close it.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.sellalia.R;

/**
 * 进度对话框 with its message.
 */
public class ProgressDialogUtils extends Dialog {

    public ProgressDialogUtils(Context context, String message) {
        super(context);
        // This must run before setContentView, because Android throws if a window feature is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ql_dialog_progress);
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        setCanceledOnTouchOutside(false);
    }
}
