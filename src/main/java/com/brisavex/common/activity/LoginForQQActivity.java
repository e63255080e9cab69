/*
 * Acts as a router with no layout of its own: on creation it reads a numeric code from the app
 * config, picks one of many login activities by matching that code, and starts it for a result,
 * passing on the intent this activity was launched with. When the chosen login activity returns,
 * its result code is handed back to this activity's caller and this activity finishes. Callers
 * therefore start one activity and get one result, whichever login screen actually ran. The chain
 * of comparisons in onCreate is the only mapping from codes to screens.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brisavex.ui.anxin.login.AnXinLoginForQQActivity;
import com.brisavex.ui.caifu.login.CaiFuLoginForQQActivity;
import com.brisavex.ui.datong.login.DaTongLoginForQQActivity;
import com.brisavex.ui.dongfangcaifu.login.DongFangCaiFuLoginForQQActivity;
import com.brisavex.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForQQActivity;
import com.brisavex.ui.donghai.login.DongHaiLoginForQQActivity;
import com.brisavex.ui.dongwu.DongWuLoginForQQActivity;
import com.brisavex.ui.dongxing.login.DongXingLoginForQQActivity;
import com.brisavex.ui.fangzheng.login.FangZhengLoginForQQActivity;
import com.brisavex.ui.guangzhou.login.GuangZhouLoginForQQActivity;
import com.brisavex.ui.guojin.login.GuoJinLoginForQQActivity;
import com.brisavex.ui.huaan.login.HuaAnLoginForQQActivity;
import com.brisavex.ui.huabao.login.HuaBaoLoginForQQActivity;
import com.brisavex.ui.huafu.login.HuaFuLoginForQQActivity;
import com.brisavex.ui.huarong.login.HuaRongLoginForQQActivity;
import com.brisavex.ui.lianchu.login.LianChuLoginForQQActivity;
import com.brisavex.ui.lianxun.login.LianXunLoginForQQActivity;
import com.brisavex.ui.luzheng.login.LuZhengLoginForQQActivity;
import com.brisavex.ui.minsheng.login.MinShengLoginForQQActivity;
import com.brisavex.ui.pingan.login.PingAnLoginForQQActivity;
import com.brisavex.ui.qlmoni.login.QlMoNiLoginForQQActivity;
import com.brisavex.ui.wanlian.login.WanLianLoginForQQActivity;
import com.brisavex.ui.wukuang.login.WuKuangLoginForQQActivity;
import com.brisavex.ui.xibuetf.login.XiBuEtfLoginForQQActivity;
import com.brisavex.ui.xinan.login.XiNanLoginForQQActivity;
import com.brisavex.ui.zhongshan.login.ZhongShanLoginForQQActivity;
import com.brisavex.ui.zhongtai.login.ZhongTaiLoginForQQActivity;
import com.brisavex.ui.zhongxin.login.ZhongXingLoginForQQActivity;
import com.brisavex.ui.zhongxinjiantou.login.ZhongXinJianTouLoginForQQActivity;
import com.brisavex.ui.zhongyuang.login.ZhongYuanLoginForQQActivity;
import com.sellalia.common.app.QlMobileApp;

public class LoginForQQActivity extends FragmentActivity {
    /**
     * Reuses the incoming intent and only replaces its target class, so any extras the caller
     * supplied reach the chosen login screen. The request code is always 1, and onActivityResult
     * does not check it.
     */
    private void launchActivity(Intent intent, Class<?> clazz) {
        intent.setClass(this, clazz);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is passed on; the data intent returned by the login screen is not
        // forwarded. Finishing here removes the router, so the caller is on top again once the
        // login screen has closed.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An empty intent stands in when none is available, so launchActivity always has an intent
        // to retarget.
        if (intent == null) {
            intent = new Intent();
        }

        // The code is compared branch by branch and the first match wins; each code appears in one
        // branch only. Example: a code of 11 starts ZhongTaiLoginForQQActivity, and a code of 3002
        // starts ZhongXingLoginForQQActivity. To map a new code, add a branch before the final
        // else.
        int brokerId = QlMobileApp.getInstance().mConfigInfo.getQsdm();
        if (brokerId == 50) {
            launchActivity(intent, MinShengLoginForQQActivity.class);
        } else if (brokerId == 75) {
            launchActivity(intent, HuaRongLoginForQQActivity.class);
        } else if (brokerId == 52) {
            launchActivity(intent, GuoJinLoginForQQActivity.class);
        } else if (brokerId == 64) {
            launchActivity(intent, GuangZhouLoginForQQActivity.class);
        } else if (brokerId == 99) {
            launchActivity(intent, WuKuangLoginForQQActivity.class);
        } else if (brokerId == 9) {
            launchActivity(intent, ZhongXinJianTouLoginForQQActivity.class);
        } else if (brokerId == 11) {
            launchActivity(intent, ZhongTaiLoginForQQActivity.class);
        } else if (brokerId == 214) {
            launchActivity(intent, XiBuEtfLoginForQQActivity.class);
        } else if (brokerId == 49) {
            launchActivity(intent, HuaAnLoginForQQActivity.class);
        } else if (brokerId == 78) {
            launchActivity(intent, LianXunLoginForQQActivity.class);
        } else if (brokerId == 34) {
            launchActivity(intent, DongXingLoginForQQActivity.class);
        } else if (brokerId == 45) {
            launchActivity(intent, XiNanLoginForQQActivity.class);
        } else if (brokerId == 59) {
            launchActivity(intent, WanLianLoginForQQActivity.class);
        } else if (brokerId == 85) {
            launchActivity(intent, HuaBaoLoginForQQActivity.class);
        } else if (brokerId == 35) {
            launchActivity(intent, DongHaiLoginForQQActivity.class);
        } else if (brokerId == 205) {
            launchActivity(intent, FangZhengLoginForQQActivity.class);
        } else if (brokerId == 220) {
            launchActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerId == 43) {
            launchActivity(intent, ZhongYuanLoginForQQActivity.class);
        } else if (brokerId == 13) {
            launchActivity(intent, AnXinLoginForQQActivity.class);
        } else if (brokerId == 72) {
            launchActivity(intent, ZhongShanLoginForQQActivity.class);
        } else if (brokerId == 61) {
            launchActivity(intent, CaiFuLoginForQQActivity.class);
        } else if (brokerId == 218) {
            launchActivity(intent, QlMoNiLoginForQQActivity.class);
        } else if (brokerId == 217) {
            launchActivity(intent, LuZhengLoginForQQActivity.class);
        } else if (brokerId == 219) {
            launchActivity(intent, DongFangCaiFuZhengQuanLoginForQQActivity.class);
        } else if (brokerId == 63) {
            launchActivity(intent, DaTongLoginForQQActivity.class);
        } else if (brokerId == 3001) {
            launchActivity(intent, HuaFuLoginForQQActivity.class);
        } else if (brokerId == 3003) {
            launchActivity(intent, DongFangCaiFuLoginForQQActivity.class);
        } else if (brokerId == 3002) {
            launchActivity(intent, ZhongXingLoginForQQActivity.class);
        } else if (brokerId == 31) {
            launchActivity(intent, PingAnLoginForQQActivity.class);
        } else {
            launchActivity(intent, DongWuLoginForQQActivity.class);
        }
    }
}
