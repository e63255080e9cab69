/*
 * One dictionary entry with a code, a name and an empty-by-default sub-phase list. The constructor
 * sets qiOrQ to "" instead of null.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class StockDictItem {
	public String zqdm;
	public String zqmc;
	public String qiOrQ;
	public int market;
	public int zqlb;
	public String zj_realZqdm; // 自建字典项，保存实际的证券代码用于发送查询请求
	public int subMatter;
	public String subMatter_dm;
	
	public List<StockDictInfo.SZBSubPhaseBase> mSZBSubPhaseList = new ArrayList<>();

	public StockDictItem() {
		this.qiOrQ = "";
	}
}
