package com.sellalia.common.bean;

import com.sellalia.common.net.MDBFNew;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to the strategy query ([16,115]) as the combination pages take it, with the pageId
 * the query was sent under. Fields: 1767 code, 1772 name, 1773 legs, 22 market, 1770 / 1700 the
 * legs' directions, 1774 / 1775 their types, 1776 / 1777 their strike order, 2201 / 2202 / 2203
 * same underlying / expiry / unit.
 */
public class ZuHeCeLueTypeData {
    public int pageId;
    public List<ZuHeCelueType> zuHeCelueTypeList = new ArrayList<>();

    public static ZuHeCeLueTypeData of(MDBFNew packet, int pageId) {
        ZuHeCeLueTypeData data = new ZuHeCeLueTypeData();
        data.pageId = pageId;
        for (int i = 0; i < packet.getRecordCount(); i++) {
            packet.moveToRecord(i);
            ZuHeCelueType type = new ZuHeCelueType();
            type.comboCode = packet.getString(1767);
            type.comboName = packet.getString(1772);
            type.legCount = packet.getInt(1773);
            type.exchangeNum = packet.getInt(22);
            type.legDirect1 = packet.getString(1770);
            type.legDirect2 = packet.getString(1700);
            type.legType1 = packet.getString(1774);
            type.legType2 = packet.getString(1775);
            type.legRightNo1 = packet.getInt(1776);
            type.legRightNo2 = packet.getInt(1777);
            type.sameObjectType = packet.getString(2201);
            type.sameEndDateType = packet.getString(2202);
            type.sameUnitType = packet.getString(2203);
            data.zuHeCelueTypeList.add(type);
        }
        return data;
    }
}
