/*
 * Lists bank names passed in by the caller and returns the one the user taps. The intent's
 * "Bank_Lst" extra must hold a serializable ArrayList of BankDataInfo; each entry's yhname becomes
 * one row, and a tap puts that name in the result under "Bank_Name" with result code 0 and
 * finishes.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;

public class BankNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    private ListView bankListView;

    ArrayAdapter<String> bankAdapter;

    Intent resultIntent;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_beak_name);
    }

    @Override
    protected void initData() {
        titleView.setText("选择银行");
        try {
            final Bundle bundle = new Bundle();
            // Missing extras, a missing key or a wrong type makes this block throw, and the catch
            // below leaves the list without an adapter.
            final ArrayList<BankDataInfo> bankList = (ArrayList<BankDataInfo>) getIntent().getExtras().getSerializable("Bank_Lst");
            final ArrayList<String> banklst = new ArrayList<>();
            // Names are added in list order, so a row position is also the index into bankList
            // used by the click handler.
            for (BankDataInfo mBank : bankList) {
                banklst.add(mBank.yhname);
            }
            bankAdapter = new ArrayAdapter<String>(BankNameActivity.this, R.layout.ql_adapter_beak_name, banklst);
            bankListView.setAdapter(bankAdapter);
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    resultIntent = new Intent();
                    resultIntent.putExtra("Bank_Name", bankList.get(position).yhname);
                    setResult(0, resultIntent);
                    finish();
                }
            });
        } catch (Exception e) {
            // Only the message is logged; the screen stays open with an empty list.
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        bankListView = (ListView) findViewById(R.id.lst_bank_yh);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initIntentData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }

    @Override
    public void onMessage(Message message) {

    }
}
