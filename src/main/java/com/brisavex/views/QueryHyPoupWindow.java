/*
 * Implements a query keypad popup that builds a text string from key presses and reports the whole
 * string after each change to an onSelectLabelListener. digitListener appends single digits or
 * fixed chunks such as "00" and "1000" with no length limit or leading-zero rule. editListener
 * removes the last character or clears all. setInput seeds the shared buffer without notifying,
 * and toggleAtBottom shows or hides the popup at the screen bottom.
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;

public class QueryHyPoupWindow extends PopupWindow {
    private Context context;
    private View contentView;

    /**
     * Null until setSelectListener is called; both handlers skip the callback while it is null.
     */
    private onSelectLabelListener selectListener = null;

    /**
     * Shared by both handlers and setInput; its full contents are what the listener receives.
     */
    private StringBuilder inputBuilder = new StringBuilder();

    /**
     * Unlike the price keypad, this popup is always focusable and closes on outside touches as
     * well as on iv_dismiss.
     */
    public QueryHyPoupWindow(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_keyboard_queryhy, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  //设置弹出窗体的宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); //设置弹出窗体的高
        setFocusable(true); //设置弹出窗体可获取焦点
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog); //设置动画
        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QueryHyPoupWindow.this.dismiss();
            }
        });
        // Runs after setContentView because every lookup goes through contentView, and the
        // listener fields are already assigned by field initializers.
        bindListeners();
    }

    /**
     * Binds all sixteen entry keys to digitListener and the two editing keys to editListener.
     */
    private void bindListeners() {
        contentView.findViewById(R.id.btn_del).setOnClickListener(editListener);
        contentView.findViewById(R.id.btn_clean).setOnClickListener(editListener);
        contentView.findViewById(R.id.btn_0).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_1).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_2).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_3).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_4).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_5).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_6).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_7).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_8).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_9).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_00).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_000).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_10).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_100).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_1000).setOnClickListener(digitListener);
        contentView.findViewById(R.id.btn_10000).setOnClickListener(digitListener);
    }

    /**
     * Each key maps to a fixed string that is appended as text, not added: buffer "5" plus btn_100
     * gives "5100".
     */
    private View.OnClickListener digitListener = new View.OnClickListener() {
        public void onClick(View v) {
            String inputStr = "";
            int id = v.getId();
            if (id == R.id.btn_0) {
                inputStr = "0";
            } else if (id == R.id.btn_1) {
                inputStr = "1";
            } else if (id == R.id.btn_2) {
                inputStr = "2";
            } else if (id == R.id.btn_3) {
                inputStr = "3";
            } else if (id == R.id.btn_4) {
                inputStr = "4";
            } else if (id == R.id.btn_5) {
                inputStr = "5";
            } else if (id == R.id.btn_6) {
                inputStr = "6";
            } else if (id == R.id.btn_7) {
                inputStr = "7";
            } else if (id == R.id.btn_8) {
                inputStr = "8";
            } else if (id == R.id.btn_9) {
                inputStr = "9";
            } else if (id == R.id.btn_10) {
                inputStr = "10";
            } else if (id == R.id.btn_100) {
                inputStr = "100";
            } else if (id == R.id.btn_1000) {
                inputStr = "1000";
            } else if (id == R.id.btn_10000) {
                inputStr = "10000";
            } else if (id == R.id.btn_00) {
                inputStr = "00";
            } else if (id == R.id.btn_000) {
                inputStr = "000";
            }
            // An id with no match appends the empty string, leaving the buffer unchanged but still
            // notifying the listener.
            inputBuilder.append(inputStr);
            if (selectListener != null) {
                selectListener.onLabelSelected(inputBuilder.toString());
            }
        }
    };

    private View.OnClickListener editListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_del) {
                // Delete on an empty buffer returns before the callback, so no empty report is
                // sent.
                if (inputBuilder.length() == 0) return;
                inputBuilder.deleteCharAt(inputBuilder.length() - 1);

            } else if (id == R.id.btn_clean) {
                // Clear always notifies, even when the buffer was already empty.
                inputBuilder.delete(0, inputBuilder.length());
            }
            if (selectListener != null) {
                selectListener.onLabelSelected(inputBuilder.toString());
            }
        }
    };

    /**
     * Replaces the buffer so the next key press continues from this text; the listener is not
     * called here.
     */
    public void setInput(String chars) {
        inputBuilder.delete(0, inputBuilder.length());
        inputBuilder.append(chars);
    }

    /**
     * Shows or hides the popup; on API level 21 exactly it is raised by the navigation bar height
     * from DensityUtils, otherwise placed flush at the bottom.
     */
    public void toggleAtBottom(View view) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                int navHeight = DensityUtils.getNavigationBarHeight(context);
                showAtLocation(view, Gravity.BOTTOM, 0, navHeight);
            } else {
                showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops callbacks.
     */
    public void setSelectListener(onSelectLabelListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Single callback carrying the full current input after every key, delete or clear that
     * changes or confirms it.
     */
    public interface onSelectLabelListener {
        /**
         * 查询合约按钮回调接口
         */
        void onLabelSelected(String inputStr);
    }

}
