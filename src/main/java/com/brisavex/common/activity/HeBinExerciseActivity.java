/*
 * Hosts two fragments, an exercise page and an exercise-cancel page, behind a two-button radio tab
 * bar, with a title and a back button. initViews finds the tab group, and initData (which depends
 * on that) builds the fragment list and checks the first tab. Each tab change runs
 * onCheckedChanged, which hides the fragment shown before, adds the chosen one to fl_content the
 * first time, and shows it. checkedIndex carries the shown fragment's position from one tab change
 * to the next.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.HeBinExerciseCancelFragment;
import com.brisavex.common.fragment.HeBinExerciseFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

public final class HeBinExerciseActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener
        , View.OnClickListener {

    private RadioGroup tabGroup;
    private List<BaseFragment> fragments;
    /**
     * Position in fragments of the fragment now shown; -1 means none has been shown yet, so there
     * is nothing to hide.
     */
    private int checkedIndex = -1;

    /**
     * The order of adds defines the tab mapping used by onCheckedChanged: position 0 for rbtn_1,
     * position 1 for rbtn_2.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        HeBinExerciseFragment exerciseFragment = new HeBinExerciseFragment();
        HeBinExerciseCancelFragment exerciseCancelFragment = new HeBinExerciseCancelFragment();

        fragments.add(exerciseFragment);
        fragments.add(exerciseCancelFragment);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_hebinexercise);
    }

    @Override
    protected void initData() {
        initFragments();
        tabGroup.setOnCheckedChangeListener(this);

        // The listener is registered first, so checking the first child here fires
        // onCheckedChanged and shows fragment 0 when the screen opens; if that child is not a
        // RadioButton, nothing is shown until the user taps a tab.
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            RadioButton rb = (RadioButton) view;
            rb.setChecked(true);
        }
    }

    @Override
    protected void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("合并行权");

        iniFile.ReadInt("login", "qsdm", 0);
        tabGroup.setVisibility(View.VISIBLE);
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

        int tag = -2;
        if (checkedId == R.id.rbtn_1) {
            tag = 0;
        } else if (checkedId == R.id.rbtn_2) {
            tag = 1;
        }

        // Reselecting the current tab skips the transaction. Example: on open checkedIndex is -1
        // and tag is 0, so nothing is hidden, fragment 0 is added and shown, and checkedIndex
        // becomes 0; switching to rbtn_2 then hides fragment 0, adds and shows fragment 1, and
        // sets checkedIndex to 1.
        if (checkedIndex != tag) {
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            if (checkedIndex != -1) {
                tr.hide(fragments.get(checkedIndex));
            }
            // Each fragment is added only once and afterwards just hidden or shown, so it keeps
            // its views and state across tab switches instead of being recreated.
            if (!fragments.get(tag).isAdded()) {
                tr.add(R.id.fl_content, fragments.get(tag));
            }
            tr.show(fragments.get(tag));
            tr.commit();
            checkedIndex = tag;
        }
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void initListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }
}
