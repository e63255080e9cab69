/*
 * Acts as a dispatcher with no screen of its own: on creation it reads an integer code from the
 * app's config and forwards the incoming intent to one of the login activities below, using a
 * default one for any code not listed. The chosen screen is started for a result, and when it
 * returns, only its result code is copied onto this activity, which then finishes. The caller
 * therefore sees the target's result code as if this activity produced it. Pause and resume keep a
 * shared static collection of resumed activities on the skin base class in step and notify
 * AtyModule with the app name.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.stock.ui.anxin.login.AnXinLoginForGPActivity;
import com.sellalia.stock.ui.caifu.login.CaiFuLoginForGPActivity;
import com.sellalia.stock.ui.datong.login.DaTongLoginForGPActivity;
import com.sellalia.stock.ui.dongfangcaifu.login.DongFangCaiFuLoginForGPActivity;
import com.sellalia.stock.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanLoginForGPActivity;
import com.sellalia.stock.ui.donghai.login.DongHaiLoginForGPActivity;
import com.sellalia.stock.ui.dongwu.DongWuLoginForGPActivity;
import com.sellalia.stock.ui.dongxing.login.DongXingLoginForGPActivity;
import com.sellalia.stock.ui.fangzheng.login.FangZhengLoginForGPActivity;
import com.sellalia.stock.ui.guangzhou.login.GuangZhouLoginForGPActivity;
import com.sellalia.stock.ui.guojin.login.GuoJinLoginForGPActivity;
import com.sellalia.stock.ui.huaan.login.HuaAnLoginForGPActivity;
import com.sellalia.stock.ui.huabao.login.HuaBaoLoginForGPActivity;
import com.sellalia.stock.ui.huafu.login.HuaFuLoginForGPActivity;
import com.sellalia.stock.ui.huarong.login.HuaRongLoginForGPActivity;
import com.sellalia.stock.ui.lianchu.login.LianChuLoginForGPActivity;
import com.sellalia.stock.ui.lianxun.login.LianXunLoginForGPActivity;
import com.sellalia.stock.ui.luzheng.login.LuZhengLoginForGPActivity;
import com.sellalia.stock.ui.minsheng.login.MinShengLoginForGPActivity;
import com.sellalia.stock.ui.pingan.login.PingAnLoginForGPActivity;
import com.sellalia.stock.ui.qlmoni.login.QlMoNiLoginForGPActivity;
import com.sellalia.stock.ui.wanlian.login.WanLianLoginForGPActivity;
import com.sellalia.stock.ui.wukuang.login.WuKuangLoginForGPActivity;
import com.sellalia.stock.ui.xibuetf.login.XiBuEtfLoginForGPActivity;
import com.sellalia.stock.ui.xinan.login.XiNanLoginForGPActivity;
import com.sellalia.stock.ui.zhongshan.login.ZhongShanLoginForGPActivity;
import com.sellalia.stock.ui.zhongtai.login.ZhongTaiLoginForGPActivity;
import com.sellalia.stock.ui.zhongxin.login.ZhongXingLoginForGPActivity;
import com.sellalia.stock.ui.zhongxinjiantou.login.ZhongXinJianTouLoginForGPActivity;
import com.sellalia.stock.ui.zhongyuang.login.ZhongYuanLoginForGPActivity;
import com.sellalia.utils.AtyModule;

/**
 * @类描述 选择登录券商
 */
public final class LoginForGPActivity extends FragmentActivity {

    /**
     * Reuses the caller's intent, so any extras it carries reach the target unchanged. The request
     * code is always 1, and onActivityResult does not check it.
     */
    private void launchActivity(Intent intent, Class<?> cls) {
        intent.setClass(this, cls);
        startActivityForResult(intent, 1);
    }

    /**
     * Any returning result closes this dispatcher, so it does not stay on the back stack behind
     * the login flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is passed back. The data intent returned by the target is dropped,
        // so extras set by the login screen do not reach this activity's caller.
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The fallback gives launchActivity a non-null intent to call setClass on.
        if (intent == null) {
            intent = new Intent();
        }
        // Each case maps one config code to one login activity. Any other value, including 0 or a
        // negative code, falls to the default branch. For example, code 50 starts the first
        // target, while code 1 starts the default one. Supporting a new code means adding a case
        // and its import here.
        switch (QlMobileApp.getInstance().mConfigInfo.getQsdm()) {
            case 50:
                launchActivity(intent, MinShengLoginForGPActivity.class);
                break;
            case 75:
                launchActivity(intent, HuaRongLoginForGPActivity.class);
                break;
            case 52:
                launchActivity(intent, GuoJinLoginForGPActivity.class);
                break;
            case 64:
                launchActivity(intent, GuangZhouLoginForGPActivity.class);
                break;
            case 99:
                launchActivity(intent, WuKuangLoginForGPActivity.class);
                break;
            case 9:
                launchActivity(intent, ZhongXinJianTouLoginForGPActivity.class);
                break;
            case 11:
                launchActivity(intent, ZhongTaiLoginForGPActivity.class);
                break;
            case 214:
                launchActivity(intent, XiBuEtfLoginForGPActivity.class);
                break;
            case 49:
                launchActivity(intent, HuaAnLoginForGPActivity.class);
                break;
            case 78:
                launchActivity(intent, LianXunLoginForGPActivity.class);
                break;
            case 34:
                launchActivity(intent, DongXingLoginForGPActivity.class);
                break;
            case 45:
                launchActivity(intent, XiNanLoginForGPActivity.class);
                break;
            case 59:
                launchActivity(intent, WanLianLoginForGPActivity.class);
                break;
            case 85:
                launchActivity(intent, HuaBaoLoginForGPActivity.class);
                break;
            case 35:
                launchActivity(intent, DongHaiLoginForGPActivity.class);
                break;
            case 205:
                launchActivity(intent, FangZhengLoginForGPActivity.class);
                break;
            case 220:
                launchActivity(intent, LianChuLoginForGPActivity.class);
                break;
            case 43:
                launchActivity(intent, ZhongYuanLoginForGPActivity.class);
                break;
            case 13:
                launchActivity(intent, AnXinLoginForGPActivity.class);
                break;
            case 72:
                launchActivity(intent, ZhongShanLoginForGPActivity.class);
                break;
            case 61:
                launchActivity(intent, CaiFuLoginForGPActivity.class);
                break;
            case 218:
                launchActivity(intent, QlMoNiLoginForGPActivity.class);
                break;
            case 217:
                launchActivity(intent, LuZhengLoginForGPActivity.class);
                break;
            case 219:
                launchActivity(intent, DongFangCaiFuZhengQuanLoginForGPActivity.class);
                break;
            case 63:
                launchActivity(intent, DaTongLoginForGPActivity.class);
                break;
            case 3001:
                launchActivity(intent, HuaFuLoginForGPActivity.class);
                break;
            case 3003:
                launchActivity(intent, DongFangCaiFuLoginForGPActivity.class);
                break;
            case 3002:
                launchActivity(intent, ZhongXingLoginForGPActivity.class);
                break;
            case 31:
                launchActivity(intent, PingAnLoginForGPActivity.class);
                break;
            // The catch-all target. It is also what runs if the config code is not set to one of
            // the listed values.
            default:
                launchActivity(intent, DongWuLoginForGPActivity.class);
                break;

        }
    }

    @Override
    protected void onPause() {
        // Removing the entry here mirrors the add in onResume. If the two are not changed
        // together, the shared collection would keep an entry for an activity that is no longer
        // resumed.
        super.onPause();
        SkinBaseFragmentActivity.resumedActivities.remove(this);
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
    }

    @Override
    protected void onResume() {
        // Registers this activity after the superclass resume, and uses the same app-name string
        // as onPause so the AtyModule calls pair up.
        super.onResume();
        SkinBaseFragmentActivity.resumedActivities.add(this);
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));
    }
}
