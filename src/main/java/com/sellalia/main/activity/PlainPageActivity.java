/*
 * Base of the simple pages. It shows the title from getTitle, exposes contentText for subclasses
 * to fill in initData, and finishes on back. A subclass that swaps the layout must still give
 * tv_title, tv_content and tv_back.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;

/**
 * A page of its title (the manifest's label) and a text, with the back button.
 */
public abstract class PlainPageActivity extends BaseActivity {
    protected TextView contentText;

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_plain);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(getTitle());
        contentText = findViewById(R.id.tv_content);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    public void onMessage(Message msg) {
    }
}
