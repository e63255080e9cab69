/*
 * Runs a date-range query screen that hosts a child HistoryQueryFragment in fl_content. Tapping
 * either date text opens a DatePickerWindow, whose callback updates the shown date and the
 * matching startDate or endDate field in yyyy/MM/dd form. The query button checks the range and
 * then passes both strings to the child through queryListener. initViews must run before
 * initAdapter, because initAdapter writes into queryBundle, which initViews creates.
 * setUserVisibleHint treats a non-null queryBundle as the sign that the views exist.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.hstrade.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.Calendar;

public final class StockHistoryQueryFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout titleLayout;
    private LinearLayout rootLayout;
    private LinearLayout dateLayout;
    private TextView backView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView queryView;
    private String queryType;

    public interface OnQueryClickListener {
        void onQuery(String start, String end);
    }

    /**
     * Read from the "have_data_select" argument; when true, the date row is shown and filled with
     * a default range before the child is created.
     */
    private boolean hasDataSelect = false;
    private BaseFragment childFragment;
    /**
     * Bound in initAdapter to the current child's onQuery, so each replacement of the child
     * rebinds it.
     */
    private OnQueryClickListener queryListener;
    private Bundle queryBundle;

    /**
     * Kept in yyyy/MM/dd form, separate from the yyyy年MM月dd日 text shown in the views; both forms
     * are written together in initAdapter and in the picker callback.
     */
    private String startDate;
    private String endDate;

    @SuppressLint("SetTextI18n")
    private void showDatePicker(String date, final TextView view){
        Calendar c = DateUtils.convertorCalendar(date, "yyyy年MM月dd日");
        // The window is dimmed to alpha 0.7 while the picker is open, and the dismiss listener
        // below sets it back to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = (float) 0.7;
        getActivity().getWindow().setAttributes(lp);

        DatePickerWindow datePickerWindow = new DatePickerWindow(getContext(),c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH), (year, month, day) -> {
            view.setText(year+"年"+DateUtils.unitFormat(month)+"月"+DateUtils.unitFormat(day)+"日");
            // One callback serves both views, so the view id decides which stored field receives
            // the slash-form date.
            if(view.getId() == R.id.tv_start) {
                startDate = year+"/"+DateUtils.unitFormat(month)+"/"+DateUtils.unitFormat(day);
                L.e(StockHistoryQueryFragment.class.getSimpleName(), startDate);
            }
            else {
                endDate = year+"/"+DateUtils.unitFormat(month)+"/"+DateUtils.unitFormat(day);
                L.e(StockHistoryQueryFragment.class.getSimpleName(), endDate);
            }
        });
        datePickerWindow.show(rootLayout);
        datePickerWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
            lp1.alpha = 1;
            getActivity().getWindow().setAttributes(lp1);
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_start) {
            showDatePicker(startDateView.getText().toString().trim(), startDateView);
        }else if(v.getId() == R.id.tv_end) {
            showDatePicker(endDateView.getText().toString().trim(), endDateView);
        }else if(v.getId() == R.id.tv_query) {
            // Both stored dates are turned into yyyyMMdd for daysBetween. Any span over 60 days
            // stops the query and shows the query_maxday_tip dialog.
            String pre = DateUtils.convertorDate(endDate, "yyyy/MM/dd", "yyyyMMdd");
            String last = DateUtils.convertorDate(startDate, "yyyy/MM/dd", "yyyyMMdd");
            int day = DateUtils.daysBetween(pre, last);
            if(day > 60){
                showMessageDialog(getResources().getString(R.string.query_maxday_tip));
                return;
            }
            long start = DateUtils.convertorCalendar(startDate, "yyyy/MM/dd").getTimeInMillis();
            long end = DateUtils.convertorCalendar(endDate, "yyyy/MM/dd").getTimeInMillis();
            // The check is on millisecond values. Equal dates give 0, which passes. Only an end
            // earlier than the start by more than a second shows the toast instead of querying.
            if (end - start < -1000) {
                Toast.makeText(getContext(), "结束日期小于开始日期", Toast.LENGTH_LONG).show();
            } else {
                queryListener.onQuery(startDate, endDate);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave hasDataSelect false and queryType null; the null type is
            // still put into queryBundle.
            hasDataSelect = bundle.getBoolean("have_data_select", false);
            queryType = bundle.getString("query_type");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_options_query_manage;
    }

    @Override
    public void initAdapter() {
        queryBundle.putString("query_type", queryType);
        if (hasDataSelect) {
            // The default range runs from DateUtils.getLastMonthDate(1, …) to the current date.
            // Each end is fetched once in display form and once in slash form for the stored
            // fields.
            startDateView.setText(DateUtils.convertorDate(DateUtils.getLastMonthDate(1, "yyyyMMdd"), "yyyyMMdd","yyyy年MM月dd日"));
            endDateView.setText(DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd","yyyy年MM月dd日"));
            startDate = DateUtils.getLastMonthDate(1, "yyyy/MM/dd");
            endDate = DateUtils.convertorDate(DateUtils.getCurDate(), "yyyyMMdd","yyyy/MM/dd");
            // The child reads the initial range from these bundle keys; later ranges reach it only
            // through queryListener.
            queryBundle.putString("startdate", startDate);
            queryBundle.putString("enddate", endDate);

            dateLayout.setVisibility(View.VISIBLE);
            // replace swaps out any child from an earlier initAdapter call, so repeated calls
            // leave a single child in fl_content.
            childFragment = HistoryQueryFragment.newInstance(queryBundle);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, childFragment);
            ft.commit();
        } else {
            childFragment = HistoryQueryFragment.newInstance(queryBundle);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, childFragment);
            ft.commit();
        }
        // The cast requires the child to be a HistoryQueryFragment; the method reference captures
        // this particular child instance.
        queryListener = ((HistoryQueryFragment) childFragment)::onQuery;
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void initViews() {
        titleLayout = rootView.findViewById(R.id.rl_title);
        // The title bar from the shared layout is hidden in this screen.
        titleLayout.setVisibility(View.GONE);
        rootLayout = rootView.findViewById(R.id.ll_root);
        dateLayout = rootView.findViewById(R.id.ll_date);

        TextView titleView = rootView.findViewById(R.id.tv_title);
        backView = rootView.findViewById(R.id.tv_back);
        startDateView = rootView.findViewById(R.id.tv_start);
        endDateView = rootView.findViewById(R.id.tv_end);
        queryView = rootView.findViewById(R.id.tv_query);

        // Created here instead of in onCreate, which ties its non-null state to views existing.
        queryBundle = new Bundle();

        initListeners();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // initAdapter runs every time the fragment becomes visible after its views exist. Each time
        // it resets the dates and replaces the child fragment.
        if (isVisibleToUser && queryBundle != null) {
            initAdapter();
        }
    }

    /**
     * Back, both dates and query all route to onClick. The back view has no branch there, so
     * tapping it does nothing.
     */
    public void initListeners() {
        backView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        queryView.setOnClickListener(this);
    }

}
