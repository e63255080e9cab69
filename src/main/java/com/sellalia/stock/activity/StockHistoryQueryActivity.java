/*
 * Hosts a HistoryQueryFragment in fl_content for the query type passed in the intent, and
 * optionally shows a date-range bar above it. Query types containing "历史" show the date row,
 * default the range from one month ago to today, and pass the dates in the fragment arguments.
 * Tapping a date opens a picker that updates both the displayed text and the slash-formatted
 * field. The query button checks the span and the order of the dates, then calls the registered
 * OnQueryClickListener, which must be set through setOnQueryClickListener before any query tap.
 * initViews reads queryType and creates queryArgs, so initIntentData must run before it and
 * initData after it.
 */
package com.sellalia.stock.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.HistoryQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.Calendar;

/**
 * 股票历史交易查询
 */
public final class StockHistoryQueryActivity extends BaseActivity implements View.OnClickListener {
	private String queryType;
	private BaseFragment queryFragment;
	private OnQueryClickListener queryClickListener;

	private LinearLayout rootLayout, dateLayout;
	private TextView backView, startDateView, endDateView, queryButtonView;
	private Bundle queryArgs;
	/**
	 * The fields hold dates as "yyyy/MM/dd", while the date views show "yyyy年MM月dd日".
	 */
	private String startDate, endDate;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_options_query_manage);
	}

	@Override
	protected void initIntentData() {
		queryType = getIntent().getStringExtra("query_type");
	}

	@Override
	protected void initData() {
		// Both branches create the same fragment. The history branch also adds the dates and shows
		// the date row.
		queryArgs.putString("query_type", queryType);
		if (queryType.contains("历史")) {
			startDateView.setText(DateUtils.convertorDate(DateUtils.getLastMonthDate(1, "yyyyMMdd"),"yyyyMMdd", "yyyy年MM月dd日"));
			endDateView.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy年MM月dd日"));
			// The start date comes from the same one-month-back call as the text shown above, just
			// in the slash format.
			startDate = DateUtils.getLastMonthDate(1, "yyyy/MM/dd");
			endDate = DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd", "yyyy/MM/dd");

			queryArgs.putString("startdate", startDate);
			queryArgs.putString("enddate", endDate);
			dateLayout.setVisibility(View.VISIBLE);

			queryFragment = HistoryQueryFragment.newInstance(queryArgs);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_content, queryFragment);
			transaction.commit();
		} else {
			queryFragment = HistoryQueryFragment.newInstance(queryArgs);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_content, queryFragment);
			transaction.commit();
		}
	}

	@Override
	protected void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		TextView title = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		startDateView = (TextView) findViewById(R.id.tv_start);
		endDateView = (TextView) findViewById(R.id.tv_end);
		queryButtonView = (TextView) findViewById(R.id.tv_query);
		// The title is queryType from its seventh character onward, so queryType must have at
		// least six characters.
		title.setText(queryType.substring(6));

		// The search button's listener is set here rather than in initListeners. It queries
		// without the date checks that tv_query applies.
		findViewById(R.id.search_btn).setOnClickListener(this);
		queryArgs = new Bundle();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		}
		else if (v.getId() == R.id.search_btn) {
			queryClickListener.onQuery(startDate, endDate);
		}
		else if (v.getId() == R.id.tv_start) {
			showDatePicker(startDateView.getText().toString().trim(), startDateView);
		}
		else if (v.getId() == R.id.tv_end) {
			showDatePicker(endDateView.getText().toString().trim(), endDateView);
		}
		else if (v.getId() == R.id.tv_query) {
			// The range is checked in two steps. First, a span longer than 60 days by
			// DateUtils.daysBetween opens a dialog and stops.
			long daysbetween = DateUtils.daysBetween(DateUtils.convertorDate(endDate, "yyyy/MM/dd", "yyyyMMdd"), DateUtils.convertorDate(startDate, "yyyy/MM/dd", "yyyyMMdd"));
			if (daysbetween > 60) {
				showMessageDialog(getResources().getString(R.string.query_maxday_tip));
				return;
			}
			long start = DateUtils.convertorCalendar(startDate,"yyyy/MM/dd").getTimeInMillis();
			long end = DateUtils.convertorCalendar(endDate,"yyyy/MM/dd").getTimeInMillis();
			long diff = end - start;
			// Second, the date order is checked. The same date on both ends gives a diff of 0 and
			// passes. An end date one day before the start gives -86,400,000 and shows the toast
			// instead of querying.
			if(diff < -1000){
				Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
			} else {
				queryClickListener.onQuery(startDate, endDate);
			}
		}
	}

	@Override
	protected void initListeners() {
		backView.setOnClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		queryButtonView.setOnClickListener(this);
	}

	@SuppressLint("SetTextI18n")
	private void showDatePicker(String dateStr, final TextView dateView) {
		// Parses the view's displayed text with the display pattern, so the date views must keep
		// that "yyyy年MM月dd日" form.
		Calendar date = DateUtils.convertorCalendar(dateStr, "yyyy年MM月dd日");
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Dims the window while the picker is open. The dismiss listener below restores full
		// opacity.
		layoutParams.alpha = 0.7f;
		getWindow().setAttributes(layoutParams);

		// Calendar months are 0-based, so 1 is added. The callback's month is formatted as-is,
		// matching the 1-based month passed in.
		DatePickerWindow datePickerWindow = new DatePickerWindow(this, date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1, date.get(Calendar.DAY_OF_MONTH), (year, monthOfYear, dayOfMonth) -> {
			dateView.setText(year + "年"+DateUtils.unitFormat(monthOfYear) + "月" + DateUtils.unitFormat(dayOfMonth) + "日");
			// Chooses which field to update by view ID. Any view other than tv_start updates
			// endDate.
			if (dateView.getId() == R.id.tv_start) {
				startDate = year + "/" + DateUtils.unitFormat(monthOfYear) + "/" + DateUtils.unitFormat(dayOfMonth);
				L.e("StockHistoryQueryActivity", startDate);
			} else {
				endDate = year + "/" + DateUtils.unitFormat(monthOfYear) + "/" + DateUtils.unitFormat(dayOfMonth);
				L.e("StockHistoryQueryActivity", endDate);
			}
		});
		datePickerWindow.show(rootLayout);
		datePickerWindow.setOnDismissListener(() -> {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			getWindow().setAttributes(params);
		});
	}

	@Override
	public void onMessage(Message msg) { }

	/**
	 * The listener must be set before a query or search tap, because onClick calls it without a
	 * null check.
	 */
	public void setOnQueryClickListener(OnQueryClickListener onQueryClickListener){
		this.queryClickListener = onQueryClickListener;
	}

	/**
	 * Receives both dates in "yyyy/MM/dd" form.
	 */
	public interface OnQueryClickListener {
		void onQuery(String beginDate, String endDate);
	}
}
