package com.sellalia.zhdc.ui.bean;

import com.sellalia.common.bean.PositionInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The settings of a hedge (组合对冲): market value, the index hedged against (zsdm), the bar
 * period and count the beta is taken over, the return type (shyTpe), the positions.
 */
public class ZhdcBean implements Serializable {
    public String shiZhi;
    public String shiZhiCode;
    public String zsdm;
    public byte kLineCycle;
    public short cycleTime;
    public byte shyTpe;
    public int bataType;
    public short gpQuantity;
    public ArrayList<PositionInfo> mListPositionInfo = new ArrayList<>();
}
