/*
 * Fills the plain page's text with qlMobileApp.versionText.
 */
package com.sellalia.main.activity;

/**
 * 关于我们: the app's version.
 */
public class AboutUsActivity extends PlainPageActivity {

    @Override
    protected void initData() {
        contentText.setText(qlMobileApp.versionText);
    }
}
