/*
 * Holds everything one K-line chart drawing pass needs: the visible candles, the MA5/MA10/MA20
 * point lists, several float indicator series, the x/price/volume bounds and one object per
 * technical indicator.
 */
package com.sellalia.common.bean;

import com.talvovan.qianlong.qlindex.qlHJJTInfo;

import java.util.ArrayList;
import java.util.List;

public class KLineDrawInfo {
	public int kPeriod;// 绘图区域K线标注周期
	public float rectW;
	public List<KLineInfo> mShowKLines;

	public List<MA> MA5List;
	public List<MA> MA10List;
	public List<MA> MA20List;
	public List<Float> wr1List;
	public List<Float> wr2List;
	public List<Float> cciList;
	public List<Float> bias1List;
	public List<Float> bias2List;
	public List<Float> bias3List;
	public List<Float> bias6maList;

	/**
	 * Every list starts empty and non-null, so drawing code can add to or iterate them directly.
	 * rectW starts at 16. All indicator objects declared below start as null until assigned.
	 */
	public KLineDrawInfo() {
		this.rectW = 16;
		this.mShowKLines = new ArrayList<KLineInfo>();
		this.MA5List = new ArrayList<MA>();
		this.MA10List = new ArrayList<MA>();
		this.MA20List = new ArrayList<MA>();
		this.wr1List = new ArrayList<Float>();
		this.wr2List = new ArrayList<Float>();
		this.cciList = new ArrayList<Float>();
		this.bias1List = new ArrayList<Float>();
		this.bias2List = new ArrayList<Float>();
		this.bias3List = new ArrayList<Float>();
		this.bias6maList = new ArrayList<Float>();
	}

	/**
	 * These bounds start at 0 and are not computed in this class, so whoever fills the lists must
	 * also set them.
	 */
	public long minX;
	public long maxX;
	public long maxKX;
	public long minKX;
	public long maxVolX;
	public long minVolX;
	public MACDInfo macdInfo;
	public KDJDraw indicDraw;
	public BOLLInfo bollInfo;

	public RSIDraw rsiDraw;

	public DMInfo mDMInfo;

	public DDXInfo mDDXInfo;

	public qlHJJTInfo mZllnInfo;

	public qlHJJTInfo mFJXDInfo;

	public qlHJJTInfo mDbjjInfo;

	public qlHJJTInfo mHmlnInfo;

	public qlHJJTInfo mCJHLTInfo;

	public qlHJJTInfo mZLGJInfo;

	public qlHJJTInfo mHJZTInfo;

	public qlHJJTInfo mNXXInfo;

	public qlHJJTInfo mCPLCInfo;

	public qlHJJTInfo mHmzjInfo;

	public qlHJJTInfo mBDWInfo;

	public qlHJJTInfo mDHCCInfo;

	public qlHJJTInfo mZLYDInfo;

	public qlHJJTInfo mNLCInfo;
	
	public qlHJJTInfo mQLTYXInfo;
	
	public qlHJJTInfo mQlcx2Info;

	public qlHJJTInfo mSARInfo;

	public qlHJJTInfo mJGCCInfo;

	public qlHJJTInfo mPAInfo;
	
	public qlHJJTInfo mPHInfo;
	
	public qlHJJTInfo mHLTInfo;
	
	public qlHJJTInfo mHJJTInfo;
	
	public qlHJJTInfo mWNLInfo;
	
	/**
	 * Starts at 0 for a new object. Nothing in this class changes it.
	 */
	public long mDataVersion=0;

	public qlHJJTInfo mPVInfo;

	public qlHJJTInfo mJSSPInfo;
}
