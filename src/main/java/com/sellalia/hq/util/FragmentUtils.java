package com.sellalia.hq.util;

import androidx.fragment.app.Fragment;

import com.sellalia.common.bean.SecondIndexBean;
import com.sellalia.hq.fragment.QLMTxbjFragmentNew;
import com.sellalia.main.fragment.OtherWebviewPageFragment;

/**
 * The pages under the quote chart by screen type (StockType): a stock (4) has 资讯 and 资料 (the
 * web pages of view types 1 and 0), an index (0) 资讯; options have none. Page type 15 is the
 * T-quote (期权) of an option underlying.
 */
public class FragmentUtils {
    public static final int TYPE_TXBJ = 15;

    public static SecondIndexBean getIndexBean(int stockType) {
        SecondIndexBean bean = new SecondIndexBean();
        if (stockType == 4 || stockType == 0) {
            bean.mIndexTitleList.add("资讯");
            bean.mIndexFragments.add(createFragment(1, stockType));
            if (stockType == 4) {
                bean.mIndexTitleList.add("资料");
                bean.mIndexFragments.add(createFragment(0, stockType));
            }
            bean.mIndexTitles = bean.mIndexTitleList.toArray(new String[0]);
        }
        return bean;
    }

    /** The page of a type: 15 the T-quote, else the web page of that view type. */
    public static Fragment createFragment(int type, int stockType) {
        if (type == TYPE_TXBJ) {
            return new QLMTxbjFragmentNew();
        }
        return OtherWebviewPageFragment.newInstance(type);
    }
}
