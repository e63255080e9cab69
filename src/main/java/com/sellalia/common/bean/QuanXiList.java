package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rights/dividend events of one code, oldest first; qxDetails is the list itself.
 */
public class QuanXiList extends ArrayList<QuanXiInfo> {
    public List<QuanXiInfo> qxDetails = this;
    public int pagerId;
}
