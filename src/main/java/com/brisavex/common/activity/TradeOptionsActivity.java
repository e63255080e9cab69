/*
 * Shows the option trading screen with a back button and a title. TradeOptionsFragment_HuaRong
 * goes into fl_container only when the QSID read from the ini file is 75; for any other value the
 * transaction is never committed and the container stays empty. The system Back key also exits the
 * whole app, while the on-screen back only finishes this activity.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brisavex.common.fragment.TradeOptionsFragment_HuaRong;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

public class TradeOptionsActivity extends BaseActivity implements View.OnClickListener{

  private TextView backView;
  private TextView titleView;

  @Override protected void initIntentData() {

  }

  @Override protected void initContentView(Bundle savedInstanceState) {
    setContentView(R.layout.ql_activity_order_opt);
  }

  @Override protected void initData() {

  }

  @Override protected void initViews() {
    backView = (TextView) findViewById(R.id.tv_back);
    titleView = (TextView) findViewById(R.id.tv_title);

    backView.setOnClickListener(this);
    titleView.setText("期权交易");
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    int qsid = qlMobileApp.getQSIDFromMIniFile();
    if (qsid == 75){
      transaction.replace(R.id.fl_container, new TradeOptionsFragment_HuaRong());
      transaction.commit();
    }
  }

  @Override protected void initListeners() {
  }

  @Override public void onMessage(Message msg) {

  }

 @Override public void onBackPressed() {
    // super runs first, so this activity is already finishing when ExitApp is called on the app
    // instance.
    super.onBackPressed();
    QlMobileApp.getInstance().ExitApp();
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.tv_back) finish();
  }
}
