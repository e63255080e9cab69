/*
 * Lets the user choose a protective price, either one of six preset buttons or a typed number, and
 * returns the choice to the caller under the extra "protect_price_type". Intent extras decide
 * which label set the buttons show and which market name appears in the tip. The base class drives
 * setup through the init methods. initViews reads isPurchase from initIntentData, and initData
 * uses the views from initViews, so they must run in that order. A positive typed price clears the
 * button highlight and blocks button selection, and on confirm a non-zero typed value replaces the
 * selected button's tag. Both back and confirm finish with result code 990, but only confirm
 * attaches an intent.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.utils.L;

public final class ProtectPriceActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private TextView confirmView;
	private TextView tipView;
	private Button[] priceButtons;
	private EditText priceEdit;
	/**
	 * Both indices point into priceButtons (0 to 5). lastSelectedIndex remembers which button to
	 * un-highlight when the selection moves.
	 */
	private int lastSelectedIndex = 0;
	private int selectedIndex = 0;
	private boolean isPurchase = true;
	/**
	 * -1 means the extra was absent. Only the value 1 changes the tip text.
	 */
	private int gpType = -1;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_protect_price);
	}

	@Override
	protected void initIntentData() {
		try {
			isPurchase = getIntent().getBooleanExtra("isPurchase", true);
			// The market type is read under the key "gpTypt" as it stands. A caller using another
			// key leaves gpType at -1.
			gpType = getIntent().getIntExtra("gpTypt", -1);
		} catch (Exception e) {
			L.e(e.getMessage());
		}
	}

	@Override
	protected void initData() {
		titleView.setText("设置保护价");
		confirmView.setText("完成");
		// gpType 1 inserts the first market label. Any other value, including the default -1,
		// inserts the second.
		tipView.setText(String.format(context.getResources().getString(R.string.protect_price_tips), gpType == 1 ? "北交所" : "科创板"));
		// Highlights button 0 at start, matching the initial selectedIndex.
		priceButtons[selectedIndex].setSelected(true);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		confirmView = (TextView) findViewById(R.id.tv_right);
		tipView = (TextView) findViewById(R.id.tv_tip);
		confirmView.setVisibility(View.VISIBLE);

		priceEdit = (EditText) findViewById(R.id.et_price7);
		priceButtons = new Button[6];
		priceButtons[0] = (Button) findViewById(R.id.btn_price1);
		priceButtons[1] = (Button) findViewById(R.id.btn_price2);
		priceButtons[2] = (Button) findViewById(R.id.btn_price3);
		priceButtons[3] = (Button) findViewById(R.id.btn_price4);
		priceButtons[4] = (Button) findViewById(R.id.btn_price5);
		priceButtons[5] = (Button) findViewById(R.id.btn_price6);
		// The six buttons keep their positions, but their captions switch between the up set and
		// the down set depending on isPurchase.
		if (isPurchase) {
			priceButtons[0].setText(getResources().getString(R.string.up_priec));
			priceButtons[1].setText(getResources().getString(R.string.protect_price_up_1));
			priceButtons[2].setText(getResources().getString(R.string.protect_price_up_2));
			priceButtons[3].setText(getResources().getString(R.string.protect_price_up_3));
			priceButtons[4].setText(getResources().getString(R.string.protect_price_up_4));
			priceButtons[5].setText(getResources().getString(R.string.protect_price_up_5));
		} else {
			priceButtons[0].setText(getResources().getString(R.string.down_price));
			priceButtons[1].setText(getResources().getString(R.string.protect_price_down_1));
			priceButtons[2].setText(getResources().getString(R.string.protect_price_down_2));
			priceButtons[3].setText(getResources().getString(R.string.protect_price_down_3));
			priceButtons[4].setText(getResources().getString(R.string.protect_price_down_4));
			priceButtons[5].setText(getResources().getString(R.string.protect_price_down_5));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tv_back) {
			setResult(990, null);
			finish();
		} else if (viewId == R.id.tv_right) {
			Intent intent = new Intent();
			// The selected button's tag supplies the preset value that is returned when no usable
			// number has been typed.
			String protectPrice = (String) priceButtons[selectedIndex].getTag();
			String price = priceEdit.getText().toString();
			// A typed value replaces the preset only when it parses to a non-zero number. Empty or
			// unparsable text, such as "abc" (which parsePrice turns into 0), keeps the button's
			// tag.
			if (!TextUtils.isEmpty(price) && parsePrice(price) != 0) {
				protectPrice = price;
			}
			intent.putExtra("protect_price_type", protectPrice);
			setResult(990, intent);
			finish();
		}
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.tv_back).setOnClickListener(this);
		confirmView.setOnClickListener(this);
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// Only a positive number clears the selection. Clearing resets the index to 0, so
				// if the text is later emptied, confirm sends button 0's tag even though no button
				// is highlighted.
				if (!TextUtils.isEmpty(content) && parsePrice(content) > 0) {
					clearSelection();
				}
			}
		});
	}

	/**
	 * Handles a tap on a preset button, but is ignored while the field holds a positive number, so
	 * the typed price stays in control. For example, with lastSelectedIndex 0, tapping btn_price3
	 * sets index 2, highlights it, un-highlights button 0 and stores 2. A view ID that matches no
	 * button leaves the index unchanged and simply re-highlights the current button.
	 */
	public void selectProtectPriceType(View v) {
		int viewId = v.getId();
		String price = priceEdit.getText().toString();
		if (!TextUtils.isEmpty(price) && parsePrice(price) > 0) {
			return;
		}
		if (viewId == R.id.btn_price1) {
			selectedIndex = 0;
		} else if (viewId == R.id.btn_price2) {
			selectedIndex = 1;
		} else if (viewId == R.id.btn_price3) {
			selectedIndex = 2;
		} else if (viewId == R.id.btn_price4) {
			selectedIndex = 3;
		} else if (viewId == R.id.btn_price5) {
			selectedIndex = 4;
		} else if (viewId == R.id.btn_price6) {
			selectedIndex = 5;
		}
		priceButtons[selectedIndex].setSelected(true);
		if (selectedIndex != lastSelectedIndex) {
			priceButtons[lastSelectedIndex].setSelected(false);
			lastSelectedIndex = selectedIndex;
		}
	}

	/**
	 * Turns unparsable text into 0, which callers treat as "no typed price". Callers check for
	 * empty text before calling it.
	 */
	private static double parsePrice(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Resets both indices so the next button tap un-highlights from a known position, and removes
	 * every highlight.
	 */
	private void clearSelection() {
		selectedIndex = 0;
		lastSelectedIndex = 0;
		for(Button b : priceButtons) {
			b.setSelected(false);
		}
	}

	@Override
	public void onMessage(Message msg) { }
}
