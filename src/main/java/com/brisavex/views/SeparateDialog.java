/*
 * Shows a GroupPositionInfo's details in a confirmation dialog and, on OK, writes the typed
 * quantity into that same object's kysl before handing the object to the listener. newInstance
 * stores the info in a plain field, not in the arguments, so a dialog the fragment manager
 * recreates has null info; onCreate then dismisses it and onCreateView returns no view. The lines
 * are added through GroupDepositDialog.add into the shared ql_dialog_common layout.
 */
package com.brisavex.views;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.options.R;

/**
 * 组合拆分 confirmation: the combination, its legs, how many can be split and the margin before
 * and after; the quantity entered (the combination's available quantity at first) is written to
 * the group's kysl, which the listener sends.
 */
public class SeparateDialog extends DialogFragment {
    /**
     * Shared with the caller, not copied: the OK handler changes its kysl in place.
     */
    private GroupPositionInfo info;
    private OrderConfirmListerner listener;

    public interface OrderConfirmListerner {
        void onConfirm(GroupPositionInfo info);
    }

    public static SeparateDialog newInstance(GroupPositionInfo info) {
        SeparateDialog dialog = new SeparateDialog();
        dialog.info = info;
        return dialog;
    }

    public void setOrderConfirmListener(OrderConfirmListerner listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Covers the recreated case, in which newInstance never set the field.
        if (info == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Checked here as well, so that info is not read while it is missing.
        if (info == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.ql_dialog_common, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText("组合拆分");
        view.findViewById(R.id.tv_message).setVisibility(View.GONE);
        LinearLayout content = view.findViewById(R.id.ll_content);
        GroupDepositDialog.add(content, "组合策略：" + info.comboName + "(" + info.comboCode + ")");
        GroupDepositDialog.add(content, "组合编码：" + info.comboId);
        GroupDepositDialog.add(content, "第一腿：" + info.LegName1 + "(" + info.LegCode1 + ")");
        // The second leg shows only when LegCode2 is neither null nor empty.
        if (!TextUtils.isEmpty(info.LegCode2)) {
            GroupDepositDialog.add(content, "第二腿：" + info.LegName2 + "(" + info.LegCode2 + ")");
        }
        GroupDepositDialog.add(content, "可拆分数量：" + info.kbsl);
        // The margin before the split always shows; the one after it depends on isShowbzjsf.
        GroupDepositDialog.add(content, "拆分前单位保证金：" + info.dwbzjsq);
        if (info.isShowbzjsf) {
            GroupDepositDialog.add(content, "拆分后单位保证金：" + info.dwbzjsf);
        }
        EditText num = new EditText(getActivity());
        num.setId(R.id.et_num);
        num.setInputType(InputType.TYPE_CLASS_NUMBER);
        num.setHint("拆分数量");
        // Starts at kysl, so OK without editing splits the available amount.
        num.setText(info.kysl);
        content.addView(num);
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            dismiss();
            // kysl is overwritten even when the listener is null, so the caller's object holds the
            // typed value, which may be empty.
            info.kysl = num.getText().toString().trim();
            if (listener != null) {
                listener.onConfirm(info);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
