package com.sellalia.common.bean;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages under the quote chart: their titles and fragments, and where the T-quote is when
 * there is one.
 */
public class SecondIndexBean {
    public List<String> mIndexTitleList = new ArrayList<>();
    public List<Fragment> mIndexFragments = new ArrayList<>();
    public String[] mIndexTitles;
    public boolean isContainTxbj;
    public int indexTxbj;
}
