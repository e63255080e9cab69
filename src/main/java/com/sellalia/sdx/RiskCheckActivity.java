/*
 * Runs as a screenless Activity that opens a risk-assessment page chosen by the app's config type
 * and passes its own launch Intent's extras along. The target is launched with request code 1.
 * onActivityResult then copies the target's result code to this activity's caller and finishes, so
 * the caller receives one result, as if it had opened the target itself.
 */
package com.sellalia.sdx;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.router.ARouterUtils;

public final class RiskCheckActivity extends FragmentActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is forwarded; the data Intent from the target is not passed on.
        // requestCode is not checked, so any result ends this activity.
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the system recreated this activity after the target was already
        // launched. Returning here avoids opening a second target, and the pending result still
        // arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        // A blank Intent carries no extras, so in this case the target opens with no extras.
        if (intent == null) {
            intent = new Intent();
        }

        // 按配置跳转到对应的风险测评页面
        int marketType = QlMobileApp.getInstance().mConfigInfo.getConfigType();
        if (marketType == 50) {
            ARouterUtils.navigate("/options/activity/MinShengRiskCheckActivity", intent, this, 1);
        } else if (marketType == 75) {
            ARouterUtils.navigate("/options/activity/HuaRongRiskCheckActivity", intent, this, 1);
        } else if (marketType == 64) {
            ARouterUtils.navigate("/options/activity/GuangZhouRiskCheckActivity", intent, this, 1);
        } else if (marketType == 99) {
            ARouterUtils.navigate("/options/activity/WuKuangRiskCheckActivity", intent, this, 1);
        } else if (marketType == 9) {
            ARouterUtils.navigate("/options/activity/ZhongXinJianTouRiskCheckActivity", intent, this, 1);
        } else if (marketType == 214) {
            ARouterUtils.navigate("/options/activity/XiBuEtfRiskCheckActivity", intent, this, 1);
        } else if (marketType == 49) {
            ARouterUtils.navigate("/options/activity/HuaAnRiskCheckActivity", intent, this, 1);
        } else if (marketType == 78) {
            ARouterUtils.navigate("/options/activity/LianXunRiskCheckActivity", intent, this, 1);
        } else if (marketType == 34) {
            ARouterUtils.navigate("/options/activity/DongXingRiskCheckActivity", intent, this, 1);
        } else if (marketType == 45) {
            ARouterUtils.navigate("/pdf/activity/XinNanRiskCheckActivity", intent, this, 1);
        } else if (marketType == 59) {
            ARouterUtils.navigate("/options/activity/WanLianRiskCheckActivity", intent, this, 1);
        } else if (marketType == 85) {
            ARouterUtils.navigate("/options/activity/HuaBaoRiskCheckActivity", intent, this, 1);
        } else if (marketType == 35) {
            ARouterUtils.navigate("/options/activity/DongHaiRiskCheckActivity", intent, this, 1);
        } else if (marketType == 205) {
            ARouterUtils.navigate("/options/activity/FangZhengRiskCheckActivity", intent, this, 1);
        } else if (marketType == 220) {
            ARouterUtils.navigate("/options/activity/LianChuRiskCheckActivity", intent, this, 1);
        } else if (marketType == 43) {
            ARouterUtils.navigate("/options/activity/ZhongYuanRiskCheckActivity", intent, this, 1);
        } else if (marketType == 13) {
            ARouterUtils.navigate("/options/activity/AnXinRiskCheckActivity", intent, this, 1);
        } else if (marketType == 72) {
            ARouterUtils.navigate("/options/activity/ZhongShanRiskCheckActivity", intent, this, 1);
        } else if (marketType == 61) {
            ARouterUtils.navigate("/options/activity/CaiFuRiskCheckActivity", intent, this, 1);
        } else if (marketType == 3001) {
            ARouterUtils.navigate("/options/activity/HuaFuRiskCheckActivity", intent, this, 1);
        } else if (marketType == 3003) {

            ARouterUtils.navigate("/options/activity/DongFangCaiFuRiskCheckActivity", intent, this, 1);
        } else {
            // Any type not listed above, for example 0, falls back to the same route as type 220.
            ARouterUtils.navigate("/options/activity/LianChuRiskCheckActivity", intent, this, 1);
        }
    }


}
