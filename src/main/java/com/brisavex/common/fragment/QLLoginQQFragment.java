/*
 * Routes the user to a broker-specific login screen. After inflating its own layout, it reads the
 * broker code from the application's configuration and swaps the matching login fragment into
 * R.id.frameLayout, handing on its own arguments. switchFragment does the replace and commit, and
 * onViewCreated calls it once each time the view is created, so a fresh login fragment replaces
 * any earlier one.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brisavex.ui.anxin.login.AnXinQLLoginQQFragment;
import com.brisavex.ui.caifu.login.CaiFuQLLoginQQFragment;
import com.brisavex.ui.datong.login.DaTongQLLoginQQFragment;
import com.brisavex.ui.dongfangcaifu.login.DongFangCaiFuQLLoginQQFragment;
import com.brisavex.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanQLLoginQQFragment;
import com.brisavex.ui.donghai.login.DongHaiQLLoginQQFragment;
import com.brisavex.ui.dongwu.DongWuQLLoginQQFragment;
import com.brisavex.ui.dongxing.login.DongXingQLLoginQQFragment;
import com.brisavex.ui.fangzheng.login.FangZhengQLLoginQQFragment;
import com.brisavex.ui.guangzhou.login.GuangZhouQLLoginQQFragment;
import com.brisavex.ui.guojin.login.GuoJinQLLoginQQFragment;
import com.brisavex.ui.huaan.login.HuaAnQLLoginQQFragment;
import com.brisavex.ui.huabao.login.HuaBaoQLLoginQQFragment;
import com.brisavex.ui.huafu.login.HuaFuQLLoginQQFragment;
import com.brisavex.ui.huarong.login.HuaRongQLLoginQQFragment;
import com.brisavex.ui.lianchu.login.LianChuQLLoginQQFragment;
import com.brisavex.ui.lianxun.login.LianXunQLLoginQQFragment;
import com.brisavex.ui.luzheng.login.LuZhengQLLoginQQFragment;
import com.brisavex.ui.minsheng.login.MinShengQLLoginQQFragment;
import com.brisavex.ui.pingan.login.PingAnQLLoginQQFragment;
import com.brisavex.ui.qlmoni.login.QlMoNiQLLoginQQFragment;
import com.brisavex.ui.wanlian.login.WanLianQLLoginQQFragment;
import com.brisavex.ui.wukuang.login.WuKuangQLLoginQQFragment;
import com.brisavex.ui.xibuetf.login.XiBuEtfQLLoginQQFragment;
import com.brisavex.ui.xinan.login.XiNanQLLoginQQFragment;
import com.brisavex.ui.zhongshan.login.ZhongShanQLLoginQQFragment;
import com.brisavex.ui.zhongtai.login.ZhongTaiQLLoginQQFragment;
import com.brisavex.ui.zhongxin.login.ZhongXingQLLoginQQFragment;
import com.brisavex.ui.zhongxinjiantou.login.ZhongXinJianTouQLLoginQQFragment;
import com.brisavex.ui.zhongyuang.login.ZhongYuanQLLoginQQFragment;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.options.R;

import java.util.Objects;

/**
 * Host fragment. Once its view exists, it replaces R.id.frameLayout with the login screen chosen
 * by the configured broker id.
 */
public class QLLoginQQFragment extends Fragment {

    /**
     * The target receives this fragment's own Bundle object, not a copy; a fresh instance is
     * passed, so setArguments runs before it is attached.
     */
    public void switchFragment(Fragment targetFragment) {
        Bundle bundle = getArguments();
        if (bundle != null)
            targetFragment.setArguments(bundle);
        //切换fragment传递bundle
        FragmentTransaction transaction = Objects.requireNonNull(getFragmentManager()).beginTransaction();
        // replace removes whatever fragment currently occupies the container before adding the
        // target; commit schedules the change rather than running it immediately.
        transaction.replace(R.id.frameLayout, targetFragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 根据配置的券商编号选择对应的登录界面
        int Id = QlMobileApp.getInstance().mConfigInfo.getQsdm();
        if (Id == 50) {
            switchFragment(new MinShengQLLoginQQFragment());
        } else if (Id == 75) {
            switchFragment(new HuaRongQLLoginQQFragment());
        } else if (Id == 52) {
            switchFragment(new GuoJinQLLoginQQFragment());

        } else if (Id == 64) {
            switchFragment(new GuangZhouQLLoginQQFragment());
        } else if (Id == 99) {
            switchFragment(new WuKuangQLLoginQQFragment());


        } else if (Id == 9) {
            switchFragment(new ZhongXinJianTouQLLoginQQFragment());

        } else if (Id == 11) {
            switchFragment(new ZhongTaiQLLoginQQFragment());

        } else if (Id == 214) {
            switchFragment(new XiBuEtfQLLoginQQFragment());
        } else if (Id == 49) {
            switchFragment(new HuaAnQLLoginQQFragment());

        } else if (Id == 78) {
            switchFragment(new LianXunQLLoginQQFragment());

        } else if (Id == 34) {
            switchFragment(new DongXingQLLoginQQFragment());

        } else if (Id == 45) {
            switchFragment(new XiNanQLLoginQQFragment());

        } else if (Id == 59) {
            switchFragment(new WanLianQLLoginQQFragment());
        } else if (Id == 85) {
            switchFragment(new HuaBaoQLLoginQQFragment());
        } else if (Id == 35) {
            switchFragment(new DongHaiQLLoginQQFragment());
        } else if (Id == 205) {
            switchFragment(new FangZhengQLLoginQQFragment());

        } else if (Id == 220) {
            switchFragment(new LianChuQLLoginQQFragment());
        } else if (Id == 43) {
            switchFragment(new ZhongYuanQLLoginQQFragment());
        } else if (Id == 13) {
            switchFragment(new AnXinQLLoginQQFragment());
        } else if (Id == 72) {
            switchFragment(new ZhongShanQLLoginQQFragment());
        } else if (Id == 61) {
            switchFragment(new CaiFuQLLoginQQFragment());

        } else if (Id == 218) {
            // 模拟训练
            switchFragment(new QlMoNiQLLoginQQFragment());

        } else if (Id == 217) {
            switchFragment(new LuZhengQLLoginQQFragment());
        } else if (Id == 219) {
            switchFragment(new DongFangCaiFuZhengQuanQLLoginQQFragment());
        } else if (Id == 63) {
            switchFragment(new DaTongQLLoginQQFragment());
        } else if (Id == 3001) {
            switchFragment(new HuaFuQLLoginQQFragment());
        } else if (Id == 3003) {
            switchFragment(new DongFangCaiFuQLLoginQQFragment());
        } else if (Id == 3002) {
            switchFragment(new ZhongXingQLLoginQQFragment());
        } else if (Id == 31) {
            switchFragment(new PingAnQLLoginQQFragment());
        } else {
            // 默认
            switchFragment(new DongWuQLLoginQQFragment());
        }
    }

}
