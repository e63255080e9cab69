/*
 * Shows one order's name, price, quantity and fill-or-kill flag, and writes each edit straight
 * back into the bound CelueOrderList. The price and quantity plus/minus buttons and typing in the
 * quantity box change the text, copy it into the bean through updateOrder and then tell the
 * OnCalculateListener to recompute. Until setOrderBean supplies a bean, edits only change the
 * views; every write path returns early while orderBean is null.
 */
package com.brisavex.moni.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import com.brisavex.moni.bean.CelueOrderList;
import com.sellalia.options.R;
import com.sellalia.utils.L;

public class OptPriceAmountView extends LinearLayout implements View.OnClickListener {

    private final Context context;
    /**
     * Null until setOrderBean is called with a non-null bean; the checkbox handler and updateOrder
     * both return early while it is null.
     */
    private CelueOrderList orderBean;
    private TextView buyPriceView;
    private TextView sellPriceView;
    private TextView rengouNameView;
    private TextView priceView;
    private EditText quantityEdit;
    private CheckBox fokCheckBox;
    /**
     * Optional; notifyCalculate does nothing while it is null.
     */
    private OnCalculateListener calculateListener;

    public OptPriceAmountView(Context context) {
        this(context, null);
    }

    public OptPriceAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.ql_price_amount_view, this, true);
        rengouNameView = (TextView) findViewById(R.id._tv_rengou_name);
        buyPriceView = (TextView) findViewById(R.id.tv_renGouBuy);
        sellPriceView = (TextView) findViewById(R.id.tv_renGouSell);
        fokCheckBox = (CheckBox) findViewById(R.id.cb_renGouFok);
        priceView = (TextView) findViewById(R.id.tv_rengou_price);
        quantityEdit = (EditText) findViewById(R.id.et_rengou_quantity);
        LinearLayout priceDeductionButton = (LinearLayout) findViewById(R.id.ll_ren_gou_price_del);
        LinearLayout priceAddButton = (LinearLayout) findViewById(R.id.ll_rengou_price_add);
        LinearLayout quantityDeductionButton = (LinearLayout) findViewById(R.id.ll_rengou_quantity_del);
        LinearLayout quantityAddButton = (LinearLayout) findViewById(R.id.ll_rengou_add_quantity);
        priceDeductionButton.setOnClickListener(this);
        priceAddButton.setOnClickListener(this);
        quantityDeductionButton.setOnClickListener(this);
        quantityAddButton.setOnClickListener(this);
        // The bean stores the flag as an int: checked gives 1 and unchecked gives 0, matching the
        // getFok() == 1 test in setOrderBean.
        fokCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (orderBean == null) return;
                orderBean.setFok(isChecked ? 1 : 0);
            }
        });
        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs on every text change, including the setText calls made by setOrderBean
                // and by the quantity step buttons. A quantity step therefore reaches the bean and
                // the listener through this watcher as well as through onClick.
                updateOrder(1, editable.toString());
                notifyCalculate();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Price steps by 0.0001 and is shown with 4 decimals, while quantity steps by 1 and is
        // shown as a whole number (scale 1).
        int resId = v.getId();
        if (resId == R.id.ll_ren_gou_price_del) {
            decreaseValue(priceView, 0.0001f, 4);
            notifyCalculate();
        }else if (resId == R.id.ll_rengou_price_add) {
            increaseValue(priceView, 0.0001f, 4);
            notifyCalculate();
        }else if (resId == R.id.ll_rengou_quantity_del) {
            decreaseValue(quantityEdit, 1.0f, 1);
            notifyCalculate();
        }else if (resId == R.id.ll_rengou_add_quantity) {
            increaseValue(quantityEdit, 1.0f, 1);
            notifyCalculate();
        }
    }

    /**
     * 减少控件中的数值
     * @param view 要减少的view
     * @param step 递减的大小
     * @param scale 1 为数量(整数)，其他为价格(4位小数)
     */
    public void decreaseValue(TextView view, float step, final int scale) {
        String value;
        // Empty or unparsable text reads as 0, so the decrement is skipped for it. For example,
        // "3" becomes "2" and "1.2500" becomes "1.2499".
        float d = readFloat(view);
        if (d > 0) {
            d -= step;
            if (scale == 1) {
                value = String.format(Locale.US, "%.0f", d);
            } else {
                // Any scale other than 1 is formatted with exactly 4 decimals; the scale value
                // itself does not set the precision.
                value = String.format(Locale.US, "%." + 4 + "f", d);
            }
            view.setText(value);
            updateOrder(scale, view.getText().toString());
        }
    }

    /**
     * 增加控件中的数值
     * @param view 要增加的view
     * @param step 递增的大小
     * @param scale 1 为数量(整数)，其他为价格(4位小数)
     */
    public void increaseValue(TextView view, float step, final int scale) {
        String value;
        // There is no upper bound here. Empty text reads as 0, so a press on an empty price gives
        // "0.0001" and on an empty quantity gives "1".
        float d = readFloat(view);
        d = d + step;
        if (scale == 1) {
            value = String.format(Locale.US, "%.0f", d);
        } else {
            value = String.format(Locale.US, "%." + 4 + "f", d);
        }
        view.setText(value);
        updateOrder(scale, view.getText().toString());
    }

    /**
     * 读取控件中的数值
     * @param view 要读取的view
     */
    private float readFloat(TextView view) {
        // The value is trimmed before parsing; a NumberFormatException is only logged, and 0 is
        // returned in its place.
        String value = view.getText().toString().trim();
        TextUtils.isEmpty(value);
        float d = 0f;
        try {
            d = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            L.e(e.getMessage());
        }
        return d;
    }

    /**
     * 更新委托实体数据
     * @param modifyType 1 数量，其他 价格
     * @param value 新的值
     */
    private void updateOrder(int modifyType, String value) {
        // The bean receives the same string that the view shows, not a parsed number.
        if (orderBean == null) return;
        if (modifyType == 1) {
            orderBean.setQuantity(value);
        } else {
            orderBean.setPrice(value);
        }
    }
    private void notifyCalculate() {
        if (calculateListener != null) calculateListener.onCalculate();
    }

    /**
     * "买入" marks the buy price red and greys the sell price; any other value, including null,
     * greys the buy price and uses the put background for the sell price. The parameters have the
     * same names as the fields, so the views passed in are the ones that get coloured.
     */
    public void setPriceColors(String bs, TextView buyPriceView, TextView sellPriceView) {
        if ("买入".equals(bs)) {
            buyPriceView.setBackgroundColor(ContextCompat.getColor(context,R.color.ql_red_button));
            sellPriceView.setBackgroundColor(ContextCompat.getColor(context,R.color.gray_2));
        } else {
            buyPriceView.setBackgroundColor(ContextCompat.getColor(context,R.color.gray_2));
            sellPriceView.setBackgroundColor(ContextCompat.getColor(context,R.color.ql_txbj_put_bg));
        }
    }

    public interface OnCalculateListener {
        void onCalculate();
    }

    public void setListener(OnCalculateListener listener) {
        this.calculateListener = listener;
    }

    public void setOrderBean(CelueOrderList celueOrderBean) {
        // A null bean is ignored and the previously bound bean stays in place.
        if (celueOrderBean == null) return;
        // The bean is assigned before the views are filled, so the quantity watcher fired by
        // setText writes into this new bean and triggers a recalculation.
        this.orderBean = celueOrderBean;

        rengouNameView.setText(orderBean.getName());
        priceView.setText(orderBean.getPrice());
        quantityEdit.setText(orderBean.getQuantity());
        fokCheckBox.setChecked(orderBean.getFok() == 1);

        setPriceColors(orderBean.getBuySell(), buyPriceView, sellPriceView);
    }
}
