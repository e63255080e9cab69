/*
 * Pairs a pagerId with a list of ticks, empty until filled.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class QQDetailList {
    public int pagerId;
    public List<QQDetailResponse> qqDetails = new ArrayList<>();
}
