package com.sellalia.common.bean;

import android.util.SparseArray;

/**
 * 组合持仓信息
 */

public class GroupPositionInfo {
    public int xuhao;//序号
    public String dwbzjsf;//单位保证金（分）
    public String bzjsf;//保证金（分）
    public String bzjsq;//保证金（前）
    public String kbsl;//可备数量
    public int dqDate;//到期日期
    public String zuHeFdyk;//组合浮动盈亏
    public String comboId;//组合ID
    public String comboCode;//组合编码
    public String comboName;//组合名称
    public int legCount;//组合腿数
    public int market;//交易市场
    public String LegCode1;//组合成分代码
    public String LegName1;//组合成分名称
    public int LegAmount1;//组合成分数量
    public int cysl;//持有数量
    public String kysl;//可卖数量
    public String startDate;//行权开始日期
    public String endDate;//行权结束日期
    public String LegType1;//组合持有类型
    public int LegDirect1;//组合持有方向
    public String LegoneItemFdyk1;//腿一浮动盈亏

    public String LegCode2;//组合成分代码
    public String LegName2;//组合成分名称
    public int LegAmount2;//组合成分数量
    public String LegType2;//组合持有类型
    public int LegDirect2;//组合持有方向
    public String LegoneItemFdyk2;//腿二浮动盈亏

    public boolean isSelected;   //是否被选中

    public String marketName;//交易市场名称


    /**
     * Transient, so Java serialization skips this field and Gson skips it by default.
     */
    public transient SparseArray<String> FiledList = new SparseArray<>();
    public String LegTypeN1;//组合持有类型（字符翻译）
    public String LegDirectN1;//组合持有方向（字符翻译）

    public String LegTypeN2;//组合持有类型（字符翻译）
    public String LegDirectN2;//组合持有方向（字符翻译）

    /**
     * Starts at "0" instead of null, unlike the other amount strings.
     */
    public String dwbzjsq = "0";//单位保证金（前）
    public boolean isShowbzjsf = true;//是否显示保证金
}
