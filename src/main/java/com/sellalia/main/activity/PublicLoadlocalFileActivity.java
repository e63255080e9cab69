/*
 * Takes the extras title and file_name. The title must be set before initViews reads getTitle, and
 * the file's text from the assets fills the page.
 */
package com.sellalia.main.activity;

/**
 * 本地文档: a text file of the assets under its title.
 */
public class PublicLoadlocalFileActivity extends PlainPageActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FILE_NAME = "file_name";

    @Override
    protected void initIntentData() {
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }

    @Override
    protected void initData() {
        contentText.setText(iniFile.getFromAssets(this, getIntent().getStringExtra(EXTRA_FILE_NAME)));
    }
}
