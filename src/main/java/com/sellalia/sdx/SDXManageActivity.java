/*
 * Runs as a screenless Activity that opens a management page when the config type is 45, passing
 * its launch Intent's extras along. It then copies the target's result code to its caller and
 * finishes.
 */
package com.sellalia.sdx;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.router.ARouterUtils;

public final class SDXManageActivity extends FragmentActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        // The Intent is passed as is. If it is null, navigate skips copying extras and still
        // launches the target.
        Intent intent = getIntent();
        int marketType = QlMobileApp.getInstance().mConfigInfo.getConfigType();
        // For any other type nothing is launched, so onActivityResult never runs and this code
        // never finishes the activity.
        if (marketType == 45) {
            ARouterUtils.navigate("/options/activity/XiNanSDXManageActivity", intent, this, 1);
        }
    }


}
