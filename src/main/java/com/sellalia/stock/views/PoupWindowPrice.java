package com.sellalia.stock.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sellalia.hstrade.R;

/**
 * A full-width price panel that pops up at the bottom of the screen with six buttons. Buy mode
 * shows only btn_4 and btn_6, and sell mode shows btn_1 to btn_5. A click on a visible button
 * copies its label into selectedPrice and passes that text to the registered listener. The dismiss
 * icon, the back key and an outside tap close it, and toggleShow opens or closes it.
 */
public class PoupWindowPrice extends PopupWindow implements View.OnClickListener{


    private View contentView;

    private KbPriceClickListener clickListener;
    /**
     * Fixed at construction; it decides which buttons initButtons shows.
     */
    private boolean buyMode;

    public PoupWindowPrice(Context paramContext, boolean buyMode) {
        LayoutInflater inflater = (LayoutInflater) paramContext.getSystemService
                (paramContext.LAYOUT_INFLATER_SERVICE);

        this.buyMode = buyMode;

        // 获取自定义布局的视图
        contentView = inflater.inflate(R.layout.ql_keyboard_sub_price,
                null, false);
        // 设置弹出窗体的View
        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        // Together with the background set below, lets an outside tap or the back key close the
        // window.
        setOutsideTouchable(true);
        // 刷新状态
        update();

        // Colour 0 is fully transparent, so the drawable only enables dismissal without showing a
        // visible background.
        ColorDrawable dw = new ColorDrawable(0);
        // 点back键和其他地方使其消失
        setBackgroundDrawable(dw);
        // Uses the platform dialog animation for showing and hiding.
        setAnimationStyle(android.R.style.Animation_Dialog);

        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 隐藏窗口
                dismiss();
            }
        });

        initButtons();
    }

    private void initButtons() {
        Button btnRemoveLoss = (Button) contentView.findViewById(R.id.btn_1);
        Button btnAddLoss = (Button) contentView.findViewById(R.id.btn_2);
        btnRemoveLoss.setOnClickListener(this);
        btnAddLoss.setOnClickListener(this);

        Button btnRemoveStop = (Button) contentView.findViewById(R.id.btn_3);
        Button btnAddStop = (Button) contentView.findViewById(R.id.btn_4);
        btnRemoveStop.setOnClickListener(this);
        btnAddStop.setOnClickListener(this);

        Button btnRemoveProfit = (Button) contentView.findViewById(R.id.btn_5);
        Button btnAddProfit = (Button) contentView.findViewById(R.id.btn_6);
        btnRemoveProfit.setOnClickListener(this);
        btnAddProfit.setOnClickListener(this);

        // Buy mode: only btn_4 and btn_6 are visible. Sell mode: btn_1 to btn_5 are visible and
        // btn_6 is hidden.
        if (buyMode) {
            btnRemoveLoss.setVisibility(View.GONE);
            btnAddLoss.setVisibility(View.GONE);
            btnRemoveStop.setVisibility(View.GONE);
            btnAddStop.setVisibility(View.VISIBLE);
            btnRemoveProfit.setVisibility(View.GONE);
            btnAddProfit.setVisibility(View.VISIBLE);
        } else {
            btnRemoveLoss.setVisibility(View.VISIBLE);
            btnAddLoss.setVisibility(View.VISIBLE);
            btnRemoveStop.setVisibility(View.VISIBLE);
            btnAddStop.setVisibility(View.VISIBLE);
            btnRemoveProfit.setVisibility(View.VISIBLE);
            btnAddProfit.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the label of the last price button clicked.
     */
    private String selectedPrice;

    @Override
    public void onClick(View v) {

        // All six branches do the same thing; only these buttons use this listener, so
        // selectedPrice is always set before the listener is notified.
        int i = v.getId();
        if (i == R.id.btn_1) {
            selectedPrice = ((Button) v).getText().toString();

        } else if (i == R.id.btn_2) {
            selectedPrice = ((Button) v).getText().toString();

        } else if (i == R.id.btn_3) {
            selectedPrice = ((Button) v).getText().toString();

        } else if (i == R.id.btn_4) {
            selectedPrice = ((Button) v).getText().toString();

        } else if (i == R.id.btn_5) {
            selectedPrice = ((Button) v).getText().toString();

        } else if (i == R.id.btn_6) {
            selectedPrice = ((Button) v).getText().toString();
        }

        // The listener gets the button label as raw text; nothing here parses it or closes the
        // window.
        if (clickListener != null) {
            clickListener.onPriceClicked(selectedPrice);
        }
    }

    public void onPriceSelected(String price) {
    }

    public void toggleShow(View view) {
        if (!this.isShowing()) {
            // Anchors to the bottom of the window that holds the given view, with no offset.
            this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }


    public void setOnPriceClickListener(KbPriceClickListener l) {
        clickListener = l;
    }

    public interface KbPriceClickListener {
        void onPriceClicked(String price);
    }
}
