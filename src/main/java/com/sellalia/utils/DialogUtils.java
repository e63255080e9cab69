/*
 * Builds a message dialog from the common dialog layout and sends both button taps through one
 * click handler. The constructor fills the title, the message and any extra content lines.
 * setonClick installs the callback that decides what the buttons do. The other setters only
 * restyle views found in the constructor, so they work at any time after construction.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;

import java.util.List;

/**
 * 消息对话框: a title, optional content lines, a message, and the OK button; onlyOk hides the
 * cancel button. The buttons call the IClickCallBack, which closes the dialog itself; without
 * one they just close it.
 */
public class DialogUtils extends Dialog implements View.OnClickListener {
    private final TextView titleView;
    private final TextView okView;
    private IClickCallBack callBack;

    public DialogUtils(Context context, String title, String message, List<String> contents, boolean onlyOk) {
        super(context);
        // The title feature must be requested before setContentView; Android throws if it is
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ql_dialog_common);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        TextView messageView = findViewById(R.id.tv_message);
        messageView.setText(message);
        // TextUtils.isEmpty is true for null as well as "", so either hides the message row.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (contents != null) {
            LinearLayout contentLayout = findViewById(R.id.ll_content);
            for (String line : contents) {
                TextView lineView = new TextView(context);
                lineView.setText(line);
                // Each extra line copies the message's current text colour so the lines match it,
                // even while the message itself is hidden.
                lineView.setTextColor(messageView.getCurrentTextColor());
                contentLayout.addView(lineView);
            }
        }
        okView = findViewById(R.id.tv_ok);
        okView.setOnClickListener(this);
        View cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        cancelView.setVisibility(onlyOk ? View.GONE : View.VISIBLE);
    }

    public void setonClick(IClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void setBtnYesTitle(String text) {
        okView.setText(text);
    }

    public void setTitleIsBold(boolean bold) {
        titleView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public void onClick(View v) {
        if (callBack == null) {
            dismiss();
        } else if (v.getId() == R.id.tv_ok) {
            callBack.onClickOk();
        } else {
            // Every view id other than the OK button's, which here is the cancel button, lands in
            // this branch.
            callBack.onClickCancel();
        }
    }
}
