/*
 * Pairs a pagerId with a list of K-line bars, empty until filled.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class KLineData {
    public int pagerId;
    public List<KLineInfo> mKLineInfos = new ArrayList<>();
}
