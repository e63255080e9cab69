/*
 * Builds a confirm dialog on top of DialogUtils. Builder collects the title, content lines, tip,
 * button labels and colours. show() then creates the dialog, applies these values to its title and
 * button views, and wires up the buttons. The setters return void, so calls cannot be chained.
 * Each setter must be called before show(), because later changes do not reach a dialog that is
 * already shown.
 */
package com.sellalia.widgetmodle.dialog;

import android.content.Context;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认对话框 built step by step: title, content lines, a tip, and left (close) and right
 * (confirm) buttons.
 */
public class QlDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static class Builder {
        private final Context context;
        private final String title;
        private final List<String> contents = new ArrayList<>();
        private String tip;
        /**
         * If this is left at 0, it is still applied in show(), and a colour of 0 is fully
         * transparent.
         */
        private int titleBgColor;
        private int leftText = R.string.ql_cancel;
        private int rightText = R.string.ql_ok;
        /**
         * A value of 0 means the layout's own colour is kept, because show() skips applying it.
         */
        private int leftTextColor;
        private int rightTextColor;
        private OnConfirmListener confirmListener;

        public Builder(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        public void setTitleBgColor(int color) {
            titleBgColor = color;
        }

        public void addContent(String line) {
            contents.add(line);
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public void setLeftText(int resId) {
            leftText = resId;
        }

        public void setLeftTextColor(int color) {
            leftTextColor = color;
        }

        public void setRightText(int resId) {
            rightText = resId;
        }

        public void setRightTextColor(int color) {
            rightTextColor = color;
        }

        public void setOnConfirmListener(OnConfirmListener listener) {
            confirmListener = listener;
        }

        public void show() {
            // The tip goes into DialogUtils' message argument and the collected lines into its
            // list argument.
            DialogUtils dialog = new DialogUtils(context, title, tip, contents, false);
            TextView titleView = dialog.findViewById(R.id.tv_title);
            TextView leftView = dialog.findViewById(R.id.tv_cancel);
            TextView rightView = dialog.findViewById(R.id.tv_ok);
            // This is applied unconditionally, unlike the two button text colours.
            titleView.setBackgroundColor(titleBgColor);
            leftView.setText(leftText);
            rightView.setText(rightText);
            if (leftTextColor != 0) {
                leftView.setTextColor(leftTextColor);
            }
            if (rightTextColor != 0) {
                rightView.setTextColor(rightTextColor);
            }
            // Both buttons dismiss the dialog. Only the right button reports back, and only when a
            // confirm listener has been set.
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
