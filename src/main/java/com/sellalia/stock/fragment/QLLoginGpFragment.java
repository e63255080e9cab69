/*
 * Picks a broker-specific login screen from the configured broker code and swaps it into the
 * container in place of this fragment's empty layout. onViewCreated reads the code from the
 * application config, and each of the 29 listed codes maps to one login fragment, with every other
 * code going to the fragment in the final else. switchFragment passes this fragment's own
 * arguments on to the chosen fragment, so callers can hand login options to whichever screen is
 * chosen.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hstrade.R;
import com.sellalia.stock.ui.anxin.login.AnXinQLLoginGpFragment;
import com.sellalia.stock.ui.caifu.login.CaiFuQLLoginGpFragment;
import com.sellalia.stock.ui.datong.login.DaTongQLLoginGpFragment;
import com.sellalia.stock.ui.dongfangcaifu.login.DongFangCaiFuQLLoginGpFragment;
import com.sellalia.stock.ui.dongfangcaifuzhengquan.login.DongFangCaiFuZhengQuanQLLoginGpFragment;
import com.sellalia.stock.ui.donghai.login.DongHaiQLLoginGpFragment;
import com.sellalia.stock.ui.dongwu.DongWuQLLoginGpFragment;
import com.sellalia.stock.ui.dongxing.login.DongXingQLLoginGpFragment;
import com.sellalia.stock.ui.fangzheng.login.FangZhengQLLoginGpFragment;
import com.sellalia.stock.ui.guangzhou.login.GuangZhouQLLoginGpFragment;
import com.sellalia.stock.ui.guojin.login.GuoJinQLLoginGpFragment;
import com.sellalia.stock.ui.huaan.login.HuaAnQLLoginGpFragment;
import com.sellalia.stock.ui.huabao.login.HuaBaoQLLoginGpFragment;
import com.sellalia.stock.ui.huafu.login.HuaFuQLLoginGpFragment;
import com.sellalia.stock.ui.huarong.login.HuaRongQLLoginGpFragment;
import com.sellalia.stock.ui.lianchu.login.LianChuQLLoginGpFragment;
import com.sellalia.stock.ui.lianxun.login.LianXunQLLoginGpFragment;
import com.sellalia.stock.ui.luzheng.login.LuZhengQLLoginGpFragment;
import com.sellalia.stock.ui.minsheng.login.MinShengQLLoginGpFragment;
import com.sellalia.stock.ui.pingan.login.PingAnQLLoginGpFragment;
import com.sellalia.stock.ui.qlmoni.login.QlMoNiQLLoginGpFragment;
import com.sellalia.stock.ui.wanlian.login.WanLianQLLoginGpFragment;
import com.sellalia.stock.ui.wukuang.login.WuKuangQLLoginGpFragment;
import com.sellalia.stock.ui.xibuetf.login.XiBuEtfQLLoginGpFragment;
import com.sellalia.stock.ui.xinan.login.XiNanQLLoginGpFragment;
import com.sellalia.stock.ui.zhongshan.login.ZhongShanQLLoginGpFragment;
import com.sellalia.stock.ui.zhongtai.login.ZhongTaiQLLoginGpFragment;
import com.sellalia.stock.ui.zhongxin.login.ZhongXingQLLoginGpFragment;
import com.sellalia.stock.ui.zhongxinjiantou.login.ZhongXinJianTouQLLoginGpFragment;
import com.sellalia.stock.ui.zhongyuang.login.ZhongYuanQLLoginGpFragment;

import java.util.Objects;

/**
 * 股票登录界面
 */
public class QLLoginGpFragment extends Fragment {

    /**
     * Hands this fragment's arguments to the target if there are any, then replaces whatever is in
     * R.id.frameLayout through this fragment's fragment manager; requireNonNull throws if the
     * fragment is not attached.
     */
    public void switchFragment(Fragment targetFragment) {
        // 接收传过来的bundle
        Bundle bundle = getArguments();
        if (bundle != null) {
            targetFragment.setArguments(bundle);
        }
        FragmentTransaction transaction = Objects.requireNonNull(getFragmentManager()).beginTransaction();// 开启Fragment事务
        transaction.replace(R.id.frameLayout, targetFragment);
        // commit() runs the replacement later, not right away, and throws if the activity state
        // has already been saved.
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates a plain host layout; the real content comes from the login fragment swapped in
        // below.
        return inflater.inflate(R.layout.fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 根据配置的券商类型选择对应的登录界面
        int configType = QlMobileApp.getInstance().mConfigInfo.getQsdm();
        // The listed codes are all different, so the order of the checks doesn't change which
        // fragment is chosen.
        if (configType == 50) {
            switchFragment(new MinShengQLLoginGpFragment());
        } else if (configType == 75) {
            switchFragment(new HuaRongQLLoginGpFragment());
        } else if (configType == 52) {
            switchFragment(new GuoJinQLLoginGpFragment());
        } else if (configType == 64) {
            switchFragment(new GuangZhouQLLoginGpFragment());
        } else if (configType == 99) {
            switchFragment(new WuKuangQLLoginGpFragment());
        } else if (configType == 9) {
            switchFragment(new ZhongXinJianTouQLLoginGpFragment());
        } else if (configType == 11) {
            switchFragment(new ZhongTaiQLLoginGpFragment());
        } else if (configType == 214) {
            switchFragment(new XiBuEtfQLLoginGpFragment());
        } else if (configType == 49) {
            switchFragment(new HuaAnQLLoginGpFragment());
        } else if (configType == 78) {
            switchFragment(new LianXunQLLoginGpFragment());
        } else if (configType == 34) {
            switchFragment(new DongXingQLLoginGpFragment());
        } else if (configType == 45) {
            switchFragment(new XiNanQLLoginGpFragment());
        } else if (configType == 59) {
            switchFragment(new WanLianQLLoginGpFragment());
        } else if (configType == 85) {
            switchFragment(new HuaBaoQLLoginGpFragment());
        } else if (configType == 35) {
            switchFragment(new DongHaiQLLoginGpFragment());
        } else if (configType == 205) {
            switchFragment(new FangZhengQLLoginGpFragment());
        } else if (configType == 220) {
            switchFragment(new LianChuQLLoginGpFragment());
        } else if (configType == 43) {
            switchFragment(new ZhongYuanQLLoginGpFragment());
        } else if (configType == 13) {
            switchFragment(new AnXinQLLoginGpFragment());
        } else if (configType == 72) {
            switchFragment(new ZhongShanQLLoginGpFragment());
        } else if (configType == 61) {
            switchFragment(new CaiFuQLLoginGpFragment());
        } else if (configType == 218) {
            switchFragment(new QlMoNiQLLoginGpFragment());
        } else if (configType == 217) {
            switchFragment(new LuZhengQLLoginGpFragment());
        } else if (configType == 219) {
            switchFragment(new DongFangCaiFuZhengQuanQLLoginGpFragment());
        } else if (configType == 63) {
            switchFragment(new DaTongQLLoginGpFragment());
        } else if (configType == 3001) {
            switchFragment(new HuaFuQLLoginGpFragment());
        } else if (configType == 3003) {
            switchFragment(new DongFangCaiFuQLLoginGpFragment());
        } else if (configType == 3002) {
            switchFragment(new ZhongXingQLLoginGpFragment());
        } else if (configType == 31) {
            switchFragment(new PingAnQLLoginGpFragment());
        } else {
            switchFragment(new DongWuQLLoginGpFragment());
        }
    }
}
