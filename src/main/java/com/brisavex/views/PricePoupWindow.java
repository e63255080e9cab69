/*
 * Implements a bottom or anchored price keypad popup that either builds a typed price or selects
 * one of twelve named price labels, reporting each change to a KbPriceClickListener. Digit and
 * point keys go through digitListener, delete and plus/minus go through actionListener, and label
 * buttons go through this class's own onClick. All three handlers share inputBuilder, priceType
 * and edited: edited true means the buffer holds a typed number, false means a label is chosen.
 * setState can re-seed that shared state and re-highlight the matching label button at any time
 * after construction.
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;

public class PricePoupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;

    LinearLayout shLayout;
    LinearLayout szLayout;
    private Button dsjButton;
    private Button gdjButton;
    private Button ztjButton;
    private Button dtjButton;
    private Button sjzxButton;
    private Button sjfokButton;
    private Button sjiocButton;
    private Button sz1Button;
    private Button sz2Button;
    private Button sz3Button;
    private Button sz4Button;
    private Button sz5Button;

    /**
     * Receives every change; each handler checks it for null, so the popup works without one and
     * callbacks are simply skipped.
     */
    private KbPriceClickListener priceClickListener;

    /**
     * Typed price text, capped at 7 characters by the digit and step handlers.
     */
    private StringBuilder inputBuilder = new StringBuilder();
    /**
     * Holds either a label string set by a label button or, when edited is true on entry, the
     * numeric text that seeds inputBuilder.
     */
    private String priceType = "";
    /**
     * Chooses how plus/minus behave: true steps the typed number, false asks the listener to step
     * the selected label.
     */
    private boolean edited = false;
    /**
     * Decimal places used when stepping; the plus/minus result is rounded HALF_UP to this many
     * places.
     */
    private int scale = 1;
    /**
     * updateVisibility shows shLayout for 1 or 18 and szLayout for 2 or 19; any other value hides
     * both.
     */
    private int marketType; // 市场类型

    /**
     * isSetTouchable only controls focusability; outside touches never dismiss, so iv_dismiss or a
     * toggle call is the way to close it.
     */
    public PricePoupWindow(Context context, String priceType, boolean edited, int scale,int marketType, boolean isSetTouchable) {
        this.context = context;
        this.edited = edited;
        this.priceType = priceType;
        this.scale = scale;
        this.marketType = marketType;
        // Seeds the buffer with the incoming text; setState later uses replace rather than append,
        // so this text is not doubled.
        if (this.edited) {
            inputBuilder.append(priceType);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_keyboard_price_new, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 设置弹出窗体的宽
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置弹出窗体的高
        setFocusable(isSetTouchable); // 设置弹出窗体可获取焦点
        setOutsideTouchable(false);
        // A non-null background is set together with the popup options above.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        update();
        setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
        contentView.findViewById(R.id.iv_dismiss).setOnClickListener((v) -> PricePoupWindow.this.dismiss());
        // Must run last: it looks up views in contentView, and the listener fields it binds are
        // already set because field initializers run before the constructor body.
        initViews();
    }

    /**
     * Appends one digit or the point, then reports the whole buffer, so the listener always sees
     * the full text, not the key.
     */
    private View.OnClickListener digitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hard cap of 7 characters including the point, e.g. "123.456" accepts no further
            // keys.
            if (inputBuilder.length() >= 7) {
                return;
            }
            int id = v.getId();

            if (id == R.id.btn_0) {
                // A buffer of exactly "0" refuses another digit, so "05" or "00" can't form; only
                // the point may follow, giving "0.".
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("0");
            } else if (id == R.id.btn_1) {
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("1");
            } else if (id == R.id.btn_2) {
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("2");
            } else if (id == R.id.btn_3) {
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("3");
            } else if (id == R.id.btn_4) {
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("4");
            } else if (id == R.id.btn_5) {
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("5");
            } else if (id == R.id.btn_6) {
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("6");
            } else if (id == R.id.btn_7) {
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("7");
            } else if (id == R.id.btn_8) {
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("8");
            } else if (id == R.id.btn_9) {
                if (inputBuilder.length() == 1) {
                    String text = inputBuilder.toString();
                    if (TextUtils.equals("0", text)) {
                        return;
                    }
                }
                inputBuilder.append("9");
            } else if (id == R.id.iv_point) {
                // The point is refused on an empty buffer and when one is already present, so at
                // most one point exists and never as the first character.
                if (inputBuilder.length() == 0) {
                    return;
                }
                if (inputBuilder.toString().contains(".")) {
                    return;
                }
                inputBuilder.append(".");
            }
            // Any accepted key makes the input a typed price and clears every label highlight, so
            // a label and a typed number are never shown as chosen together.
            edited = true;
            setButtonsSelected(false, false, false, false, false, false, false, false, false, false, false, false);
            if (priceClickListener != null) {
                priceClickListener.onPriceChanged(inputBuilder.toString());
            }
        }
    };
    /**
     * Handles delete and the plus/minus step keys; delete and numeric steps fall through to report
     * the new buffer, label steps return early.
     */
    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_del) {
                if (inputBuilder.length() > 0) {
                    inputBuilder.deleteCharAt(inputBuilder.length() - 1);
                }
                // Emptying the buffer returns to label mode, so a later plus/minus calls
                // onPriceStep instead of parsing an empty string.
                if (inputBuilder.length() == 0) {
                    edited = false;
                }
            } else if (id == R.id.iv_plus) {
                if (edited) {
                    // Adds one step from NumConverter.Int2Decimal and rounds to scale places; with
                    // scale 2, a sum of 12.5 becomes "12.50".
                    String s = new BigDecimal(inputBuilder.toString()).add(new BigDecimal(NumConverter.Int2Decimal(1.0F, scale, scale))).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
                    // Results of 7 or more characters are dropped and the buffer stays unchanged,
                    // e.g. "1234.50" (7 chars) is rejected, and nothing is reported.
                    if (s.length() >= 7) return;
                    inputBuilder.replace(0, inputBuilder.length(), s);
                } else {
                    // Only the four labels matched here get a step request; any other label, or an
                    // empty one, makes plus do nothing.
                    if (!StringUtils.isEmpty(priceType) && (StringUtils.isEqual(priceType.trim(), "对手价") || StringUtils.isEqual(priceType.trim(), "挂单价") || StringUtils.isEqual(priceType.trim(), "涨停价") || StringUtils.isEqual(priceType.trim(), "跌停价"))) {
                        if (priceClickListener != null)
                            priceClickListener.onPriceStep(true);
                    }
                    // Returns so onPriceChanged is not fired; the listener handles the step itself
                    // through onPriceStep.
                    return;
                }
            } else if (id == R.id.iv_minus) {
                if (edited) {
                    String s = new BigDecimal(inputBuilder.toString()).subtract(new BigDecimal(NumConverter.Int2Decimal(1.0F, scale, scale))).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
                    // Same 7-character cap as plus; a negative result such as "-0.10" is allowed
                    // if it fits.
                    if (s.length() >= 7) return;
                    inputBuilder.replace(0, inputBuilder.length(), s);
                } else {
                    if (!StringUtils.isEmpty(priceType) && (StringUtils.isEqual(priceType.trim(), "对手价") || StringUtils.isEqual(priceType.trim(), "挂单价") || StringUtils.isEqual(priceType.trim(), "涨停价") || StringUtils.isEqual(priceType.trim(), "跌停价"))) {
                        if (priceClickListener != null)
                            priceClickListener.onPriceStep(false);
                    }
                    return;
                }
            }
            // Reached after delete or a numeric step, reporting the buffer, which may be empty
            // after delete.
            if (priceClickListener != null) {
                priceClickListener.onPriceChanged(inputBuilder.toString());
            }
        }
    };

    @Override
    public void onClick(View v) {
        edited = false;
        int id = v.getId();
        if (id == R.id.btn_dsj) {
            priceType = "对手价";
            setButtonsSelected(true, false, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_gdj) {
            priceType = "挂单价";
            setButtonsSelected(false, true, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_ztj) {
            priceType = "涨停价";
            setButtonsSelected(false, false, true, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_dtj) {
            priceType = "跌停价";
            setButtonsSelected(false, false, false, true, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjzx) {
            priceType = "市价转限";
            setButtonsSelected(false, false, false, false, true, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjfok) {
            priceType = "市价FOK";
            setButtonsSelected(false, false, false, false, false, true, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjioc) {
            priceType = "市价IOC";
            setButtonsSelected(false, false, false, false, false, false, true, false, false, false, false, false);
        } else if (id == R.id.btn_sz1) {
            priceType = "对方最优价";
            setButtonsSelected(false, false, false, false, false, false, false, true, false, false, false, false);
        } else if (id == R.id.btn_sz2) {
            priceType = "本方最优价";
            setButtonsSelected(false, false, false, false, false, false, false, false, true, false, false, false);
        } else if (id == R.id.btn_sz3) {
            priceType = "即时成交剩余撤销";
            setButtonsSelected(false, false, false, false, false, false, false, false, false, true, false, false);
        } else if (id == R.id.btn_sz4) {
            priceType = "五档即成剩撤";
            setButtonsSelected(false, false, false, false, false, false, false, false, false, false, true, false);
        } else if (id == R.id.btn_sz5) {
            priceType = "全额成交或撤销";
            setButtonsSelected(false, false, false, false, false, false, false, false, false, false, false, true);
        }
        // Clears the typed text even for an unmatched id, so a label choice always replaces a
        // number.
        inputBuilder.delete(0, inputBuilder.length());
        if (priceClickListener != null) {
            // The listener receives the label string here, not a number, through the same callback
            // used for typed prices.
            priceClickListener.onPriceChanged(priceType);
        }
    }

    /**
     * 根据市场类型更新可见布局
     */
    private void updateVisibility() {
        // The two GONE calls are overwritten by the next two lines, which set the final state from
        // marketType.
        shLayout.setVisibility(View.GONE);
        szLayout.setVisibility(View.GONE);

        shLayout.setVisibility(marketType == 1 || marketType == 18 ? View.VISIBLE : View.GONE);
        szLayout.setVisibility(marketType == 2 || marketType == 19 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the popup with its bottom edge at the anchor's top, or dismisses it if already
     * showing.
     */
    public void toggleAboveView(View view) {
        int[] loc = new int[2];
        // Measuring with 0, 0 (unspecified spec) gives the content's natural height before it is
        // attached; e.g. anchor at y 900 and height 400 shows the popup at y 500.
        contentView.measure(0, 0);
        int height = contentView.getMeasuredHeight();
        view.getLocationOnScreen(loc);
        if (!isShowing()) {
            showAtLocation(view, Gravity.NO_GRAVITY, 0, loc[1] - height);
        } else {
            dismiss();
        }
    }

    /**
     * Binds views and listeners, then applies the constructor state; setState must come after the
     * buttons are assigned because it calls setButtonsSelected on them.
     */
    private void initViews() {
        shLayout = contentView.findViewById(R.id.ll_sh);
        szLayout = contentView.findViewById(R.id.ll_sz);

        // Only needs the two layouts, so it can run before the buttons are looked up.
        updateVisibility();

        dsjButton = contentView.findViewById(R.id.btn_dsj);
        gdjButton = contentView.findViewById(R.id.btn_gdj);
        ztjButton = contentView.findViewById(R.id.btn_ztj);
        dtjButton = contentView.findViewById(R.id.btn_dtj);
        sjzxButton = contentView.findViewById(R.id.btn_sjzx);
        sjfokButton = contentView.findViewById(R.id.btn_sjfok);
        sjiocButton = contentView.findViewById(R.id.btn_sjioc);
        sz1Button = contentView.findViewById(R.id.btn_sz1);
        sz2Button = contentView.findViewById(R.id.btn_sz2);
        sz3Button = contentView.findViewById(R.id.btn_sz3);
        sz4Button = contentView.findViewById(R.id.btn_sz4);
        sz5Button = contentView.findViewById(R.id.btn_sz5);
        dsjButton.setOnClickListener(this);
        gdjButton.setOnClickListener(this);
        ztjButton.setOnClickListener(this);
        dtjButton.setOnClickListener(this);
        sjzxButton.setOnClickListener(this);
        sjfokButton.setOnClickListener(this);
        sjiocButton.setOnClickListener(this);
        sz1Button.setOnClickListener(this);
        sz2Button.setOnClickListener(this);
        sz3Button.setOnClickListener(this);
        sz4Button.setOnClickListener(this);
        sz5Button.setOnClickListener(this);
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
        contentView.findViewById(R.id.iv_point).setOnClickListener(digitListener);
        contentView.findViewById(R.id.iv_del).setOnClickListener(actionListener);
        contentView.findViewById(R.id.iv_plus).setOnClickListener(actionListener);
        contentView.findViewById(R.id.iv_minus).setOnClickListener(actionListener);
        // Highlights the button matching the initial label, or none when edited is true.
        setState(priceType, edited, scale,marketType);
    }

    /**
     * On API level 21 exactly the popup is raised by the height DensityUtils reports for the
     * navigation bar; on every other level it sits at the bottom edge with no offset.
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
     * Re-seeds all state and refreshes layouts and highlights; callable while showing, e.g. when
     * the caller's price or market changes.
     */
    public void setState(String priceType, boolean edited, int scale,int marketType) {
        this.priceType = priceType;
        this.edited = edited;
        this.scale = scale;
        this.marketType = marketType;
        if (edited) {
            // replace, not append, so repeated calls leave only the latest text; when edited is
            // false the buffer is left as it was.
            inputBuilder.replace(0, inputBuilder.length(), priceType);
        }

        updateVisibility();

        // Clears all highlights first so a label with no matching button ends with none selected.
        setButtonsSelected(false, false, false, false, false, false, false, false, false, false, false, false);
        // Matching trims priceType, so a label with surrounding spaces still selects its button; a
        // typed number never highlights one.
        if (!edited && !StringUtils.isEmpty(priceType)) {
            if (StringUtils.isEqual("对手价", priceType.trim())) {
                setButtonsSelected(true, false, false, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("挂单价", priceType.trim())) {
                setButtonsSelected(false, true, false, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("涨停价", priceType.trim())) {
                setButtonsSelected(false, false, true, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("跌停价", priceType.trim())) {
                setButtonsSelected(false, false, false, true, false, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("市价转限", priceType.trim())) {
                setButtonsSelected(false, false, false, false, true, false, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("市价FOK", priceType.trim())) {
                setButtonsSelected(false, false, false, false, false, true, false, false, false, false, false, false);
            } else if (StringUtils.isEqual("市价IOC", priceType.trim())) {
                setButtonsSelected(false, false, false, false, false, false, true, false, false, false, false, false);
            } else if (StringUtils.isEqual("对方最优价", priceType.trim())) {
                setButtonsSelected(false, false, false, false, false, false, false, true, false, false, false, false);
            } else if (StringUtils.isEqual("本方最优价", priceType.trim())) {
                setButtonsSelected(false, false, false, false, false, false, false, false, true, false, false, false);
            } else if (StringUtils.isEqual("即时成交剩余撤销", priceType.trim())) {
                setButtonsSelected(false, false, false, false, false, false, false, false, false, true, false, false);
            } else if (StringUtils.isEqual("五档即成剩撤", priceType.trim())) {
                setButtonsSelected(false, false, false, false, false, false, false, false, false, false, true, false);
            } else if (StringUtils.isEqual("全额成交或撤销", priceType.trim())) {
                setButtonsSelected(false, false, false, false, false, false, false, false, false, false, false, true);
            }
        }
    }

    /**
     * Sets all twelve selected states in one call, one flag per button in field order, so callers
     * pass exactly one true or all false.
     */
    private void setButtonsSelected(boolean dsj, boolean gdj, boolean ztj, boolean dtj,
                                    boolean sjzx, boolean fok,boolean ioc,
                                    boolean sz1,boolean sz2,boolean sz3,boolean sz4,boolean sz5) {
        dsjButton.setSelected(dsj);
        gdjButton.setSelected(gdj);
        ztjButton.setSelected(ztj);
        dtjButton.setSelected(dtj);
        sjzxButton.setSelected(sjzx);
        sjfokButton.setSelected(fok);
        sjiocButton.setSelected(ioc);
        sz1Button.setSelected(sz1);
        sz2Button.setSelected(sz2);
        sz3Button.setSelected(sz3);
        sz4Button.setSelected(sz4);
        sz5Button.setSelected(sz5);
    }

    public void setPriceClickListener(KbPriceClickListener priceClickListener) {
        this.priceClickListener = priceClickListener;
    }

    /**
     * Callback for price changes and label steps; both are called from the click handlers on the
     * thread that delivers the clicks.
     */
    public interface KbPriceClickListener {
        /**
         * Receives the full typed text, possibly empty, or a label string after a label button
         * press.
         */
        void onPriceChanged(String price);

        /**
         * Only sent for the four stepped labels when no number is typed; isUp is true for plus and
         * false for minus.
         */
        void onPriceStep(boolean isUp);
    }

}
