package com.sellalia.common.kcbcyb;

import com.sellalia.common.bean.Hq0481Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply 81: the 创业板 pre status table.
 */
public class CybPreResp {
    public List<Hq0481Bean> items = new ArrayList<>();
}
