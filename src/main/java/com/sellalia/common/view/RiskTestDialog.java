/*
 * onCreateDialog fills the common dialog layout with a fixed title and the "level" argument and
 * relabels its two buttons. Each button only calls the ButtonClickCallback; neither dismisses the
 * dialog itself.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sellalia.R;

/**
 * 风险测评结果: shows the risk level the answers gave. 重新测评 (onConfirm) lets the user answer
 * again, 确定 (onCancel) accepts the level; the callback closes the dialog.
 */
public class RiskTestDialog extends DialogFragment {
    private ButtonClickCallback callback;

    public static RiskTestDialog newInstance(String level) {
        RiskTestDialog dialog = new RiskTestDialog();
        Bundle args = new Bundle();
        args.putString("level", level);
        dialog.setArguments(args);
        return dialog;
    }

    public void setButtonClickCallback(ButtonClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title bar is turned off before setContentView; the title is shown in the layout's
        // tv_title view instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ql_dialog_common);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("风险测评结果");
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(getArguments().getString("level"));
        TextView retry = dialog.findViewById(R.id.tv_ok);
        retry.setText("重新测评");
        retry.setOnClickListener(v -> callback.onConfirm());
        TextView close = dialog.findViewById(R.id.tv_cancel);
        close.setText("确定");
        close.setOnClickListener(v -> callback.onCancel());
        // With the fragment not cancelable, back and outside taps do nothing, so the dialog closes
        // only through a button and the callback.
        setCancelable(false);
        return dialog;
    }

    public interface ButtonClickCallback {
        void onConfirm();

        void onCancel();
    }
}
