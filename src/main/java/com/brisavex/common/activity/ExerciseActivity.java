/*
 * Hosts the option-exercise screen as three tabs in a RadioGroup, each backed by a fragment kept
 * in one list and switched in fl_content by showing and hiding. initFragments builds the list;
 * initData then attaches the radio listener and checks the first child, which triggers
 * onCheckedChanged to show the first tab. The list order (exercise, auto-exercise, cancel) is the
 * index that onCheckedChanged maps each radio id to.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.AutoExerciseFragment;
import com.brisavex.common.fragment.AutoExerciseMSFragment;
import com.brisavex.common.fragment.ExerciseCancelFragment;
import com.brisavex.common.fragment.ExerciseFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.R;
import com.sellalia.utils.HqUtil;

import java.util.ArrayList;
import java.util.List;

public final class ExerciseActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup radioGroup;
    private List<BaseFragment> fragments;
    //当前fragment的index
    private int currentTabIndex = -1;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_exercise);
    }

    @Override
    protected void initData() {
        // The fragment list must exist before the first button is checked, because that check
        // calls onCheckedChanged right away; the listener is attached first for the same reason.
        initFragments();
        radioGroup.setOnCheckedChangeListener(this);
        View rbtnBg = radioGroup.getChildAt(0);
        if (rbtnBg instanceof RadioButton)
            ((RadioButton) rbtnBg).setChecked(true);

    }

    @Override
    protected void initViews() {
        radioGroup = findViewById(R.id.rg_tab);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.xing_quan));
        // When HqUtil.isNotShowXyxq() is true, the group's second child is removed from the
        // layout.
        if (HqUtil.isNotShowXyxq()) {
            radioGroup.getChildAt(1).setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    protected void initIntentData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        hideKeyboard();
        int index = 0;
        if (checkedId == R.id.rbtn_1) {
            index = 0;
        } else if (checkedId == R.id.rbtn_2) {
            index = 1;
        } else if (checkedId == R.id.rbtn_3) {
            index = 2;
        } else {
            index = -2;
        }
        // Re-selecting the current tab does nothing. Otherwise the old fragment is hidden, the new
        // one is added only on first use, and then shown, so each fragment keeps its state between
        // switches.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            if (currentTabIndex != -1) {
                trx.hide(fragments.get(currentTabIndex));
            }
            if (!fragments.get(index).isAdded()) {
                trx.add(R.id.fl_content, fragments.get(index));
            }
            trx.show(fragments.get(index));
            trx.commit();
            currentTabIndex = index;
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        ExerciseFragment exerciseFragment = new ExerciseFragment();
        AutoExerciseFragment autoExerciseFragment = new AutoExerciseFragment();
        ExerciseCancelFragment exerciseCancelFragment = new ExerciseCancelFragment();
        fragments.add(exerciseFragment);
        // 券商ID为50时使用单独的自动行权页面
        if (qlMobileApp.getQSIDFromMIniFile() == 50) {
            fragments.add(AutoExerciseMSFragment.newInstance());
        } else {
            fragments.add(autoExerciseFragment);
        }
        fragments.add(exerciseCancelFragment);
    }

    @Override
    public void onClick(View v) {
        // Only tv_back is registered with this listener, so any click here closes the screen.
        finish();
    }

    @Override
    protected void initListeners() {
        radioGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }
}
