/*
 * Hosts a query screen whose results live in a child QueryFragment2, optionally topped by a
 * start/end date row. Arguments from newInstance are read in onCreate, initViews finds the views,
 * creates the shared queryBundle and wires the clicks, and every time the page becomes visible
 * initAdapter refills the bundle and swaps in a fresh child. Dates are held twice: as
 * "yyyy年MM月dd日" text in the two TextViews and as yyyyMMdd strings in startDate and endDate. The
 * date picker updates both forms, and the query button checks the range before asking the child to
 * refresh.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerWindow;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.Calendar;

public class OptionsQueryManageFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = OptionsQueryManageActivity.class.getSimpleName();

    private LinearLayout rootLayout; // 根布局
    private LinearLayout dateLayout;
    private RelativeLayout titleLayout; // 标题栏布局
    public TextView backView; // 返回
    public TextView startView, endView; // 开始日期，结束日期
    public TextView queryView; // 查询

    /**
     * Holds the compact yyyyMMdd form, which onClick parses and which is passed to the child
     * fragment; the TextViews hold only the display form.
     */
    public String startDate;
    public String endDate;

    /**
     * Set from the "have_data_select" argument in onCreate; false keeps the date row at its layout
     * visibility and puts no dates in the bundle.
     */
    private boolean haveDataSelect = false; //是否带日期选择器
    /**
     * Replaced by a new instance on each initAdapter call, so refreshQuery always reaches the
     * child that is currently attached.
     */
    private QueryFragment2 queryFragment;
    private Bundle queryBundle;
    private String queryType;

    /**
     * haveDateSelect decides whether the date row is shown. These keys must match the ones read in
     * onCreate.
     */
    public static OptionsQueryManageFragment newInstance(String type, boolean haveDateSelect) {
        OptionsQueryManageFragment fragment = new OptionsQueryManageFragment();
        Bundle args = new Bundle();
        args.putBoolean("have_data_select", haveDateSelect);
        args.putString("queryType", type);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            // no action for back
        } else if (v.getId() == R.id.tv_start) {
            // Passes the displayed text, not startDate, because showDatePicker parses the
            // "yyyy年MM月dd日" pattern.
            showDatePicker(startView.getText().toString().trim(), startView);
        } else if (v.getId() == R.id.tv_end) {
            showDatePicker(endView.getText().toString().trim(), endView);
        } else if (v.getId() == R.id.tv_query) {
            // 最大天数>60天，弹框提示：查询的最大天数不能超过60天.开始日期要小于结束日期！
            if (DateUtils.daysBetween(endDate, startDate) > 60) {
                showMessageDialog(getResources().getString(R.string.query_maxday_tip));
                return;
            }
            long startTime;// 查询开始日期
            long endTime; // 查询结束日期
            // Both strings are parsed at day precision, so their difference is a whole number of
            // days in milliseconds.
            startTime=DateUtils.convertorCalendar(startDate, "yyyyMMdd").getTimeInMillis();
            endTime=DateUtils.convertorCalendar(endDate, "yyyyMMdd").getTimeInMillis();
            // An end one day before the start gives -86,400,000, well under -1000, so it is
            // rejected; equal dates give 0 and pass.
            if ((endTime - startTime) < -1000) {
                Toast.makeText(context, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
                return;
            }

            // Only reached after both range checks; the child reruns its query with the current
            // yyyyMMdd pair.
            queryFragment.refreshQuery(startDate, endDate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false if the key is absent; getArguments must be non-null, so the fragment
        // is expected to come from newInstance.
        haveDataSelect = getArguments().getBoolean("have_data_select",false);
        queryType = getArguments().getString("queryType");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_options_query_manage;
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void initAdapter() {
        // queryBundle is created in initViews, so that must run before this method; the same
        // bundle is reused and its keys overwritten on each call.
        queryBundle.putString("query_type",queryType);

        if(haveDataSelect){
            startView.setText(DateUtils.convertorDate(DateUtils.getLastMonthDate(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            endView.setText(DateUtils.convertorDate(DateUtils.getCurDate() , "yyyyMMdd", "yyyy年MM月dd日"));

            startDate = DateUtils.getLastMonthDate(1, "yyyyMMdd");
            endDate = DateUtils.getCurDate();
            queryBundle.putString("startdate",startDate);
            queryBundle.putString("enddate",endDate);
            dateLayout.setVisibility(View.VISIBLE);
            // Built after the dates are put, so the new child receives them in its arguments.
            queryFragment = QueryFragment2.newInstance(queryBundle);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, queryFragment);
            transaction.commit();

        }else {
            // Without the date row the child gets only the query type.
            queryFragment = QueryFragment2.newInstance(queryBundle);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, queryFragment);
            transaction.commit();
        }

    }

    @Override
    public void initViews() {

        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        // The title bar is always hidden in this fragment.
        titleLayout.setVisibility(View.GONE);

        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);

        backView = (TextView) rootView.findViewById(R.id.tv_back);
        startView = (TextView) rootView.findViewById(R.id.tv_start);
        endView = (TextView) rootView.findViewById(R.id.tv_end);
        queryView = (TextView) rootView.findViewById(R.id.tv_query);
        queryBundle = new Bundle();
        initBase();


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Runs on every visible transition, not just the first, so each return to the page
            // resets the dates and replaces the child.
            initAdapter();
        }
    }


    public void initBase() {
        backView.setOnClickListener(this);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        queryView.setOnClickListener(this);
    }

    private void showDatePicker(String strDate, final TextView textView) {
        final Calendar calendar = DateUtils.convertorCalendar(strDate, "yyyy年MM月dd日");
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        // Dims the host window while the picker is open; the dismiss listener restores alpha to 1.
        layoutParams.alpha = 0.7f;
        getActivity().getWindow().setAttributes(layoutParams);
        // Calendar.MONTH is zero-based, so 1 is added to give the picker a 1-based month.
        DatePickerWindow popupWindow = new DatePickerWindow(context, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar
                .get(Calendar.DAY_OF_MONTH), new DatePickerWindow.OnSelectDateListener() {
            @Override
            public void onSelectDate(int year, int month, int day) {
                textView.setText(year + "年" + DateUtils.unitFormat(month) + "月"
                        + DateUtils.unitFormat(day) + "日");

                // Picks which compact field to update from the view's id, so one listener serves
                // both the start and end views.
                if (textView.getId() == R.id.tv_start) {
                    // Built in year-month-day order, matching the yyyyMMdd pattern onClick parses.
                    startDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                    L.e(TAG, startDate);
                } else {
                    endDate = year + DateUtils.unitFormat(month) + DateUtils.unitFormat(day);
                    L.e(TAG, endDate);
                }
            }
        });
        popupWindow.show(rootLayout);
        // Registered after show; the callback reads getActivity again, so the fragment has to
        // still be attached when the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getActivity().getWindow().setAttributes(layoutParams);
            }
        });
    }


}
