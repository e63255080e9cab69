/*
 * Per-period K-line chart settings: a period code, a long-press position, a name and, for each
 * period from 5 minutes to yearly, moving-average choices. Each period has a list of enabled
 * lengths (default 5, 10, 20), six on/off flags and six candidate lengths (5, 10, 20, 42, 60,
 * 120).
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

public class KlineSetingInfor {
	//K线周期属性1、1分钟 2、5分钟 3、15分钟 4、30分钟 5、60分钟 6、日线 7、周线 8、月线 9、年线
	public int period = 1;  //周期属性
	/**
	 * Defaults to 4 unless the three-argument constructor supplies another value.
	 */
	public int periodPositon = 4; //用于长按设置属性
	/**
	 * Not set by either constructor, so it is false until assigned.
	 */
	public boolean supportQfq;//该K线是否支持前复权
	public String name; // 标识名称


	//五分钟 移动平均线
	public List<String> openItemList5Minute = new ArrayList(){
		{
			// Double-brace initialization creates a new list for each object, so changing one
			// settings object's list does not change another's.
			add("5");
			add("10");
			add("20");
		}
	};

	//五分钟  移动平均线 开关
	public boolean[] isOpen5Minute = {true, true,true,false,false,false};

	//五分钟 移动平均线 item列表
	public List<String> itemList5MinuteName = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
			add("42");
			add("60");
			add("120");
		}
	};

	//15分钟
	public List<String> openItemList15Minute = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
		}
	};
	/**
	 * Six flags, the same count as the six candidates below, with the first three on, matching the
	 * three default enabled lengths.
	 */
	public boolean[] isOpen15Minute = {true, true,true,false,false,false};
	public List<String> itemList15MinuteName = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
			add("42");
			add("60");
			add("120");
		}
	};


	//30分钟
	public List<String> openItemList30Minute = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
		}
	};
	public boolean[] isOpen30Minute = {true, true,true,false,false,false};
	public List<String> itemList30MinuteName = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
			add("42");
			add("60");
			add("120");
		}
	};


	//60分钟
	public List<String> openItemList60Minute = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
		}
	};
	public boolean[] isOpen60Minute = {true, true,true,false,false,false};
	public List<String> itemList60MinuteName = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
			add("42");
			add("60");
			add("120");
		}
	};


    //日线
	public List<String> openItemListDay = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
		}
	};
	public boolean[] isOpenDay = {true, true,true,false,false,false};
	public List<String> itemListDayName = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
			add("42");
			add("60");
			add("120");
		}
	};


	//周线
	public List<String> openItemListWeek = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
		}
	};
	public boolean[] isOpenWeek = {true, true,true,false,false,false};
	public List<String> itemListWeekName = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
			add("42");
			add("60");
			add("120");
		}
	};


	//月线
	public List<String> openItemListMonth = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
		}
	};
	public boolean[] isOpenMonth = {true, true,true,false,false,false};
	public List<String> itemListMonthName = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
			add("42");
			add("60");
			add("120");
		}
	};


	//年线
	public List<String> openItemListYear = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
		}
	};
	public boolean[] isOpenYear = {true, true,true,false,false,false};
	public List<String> itemListYearName = new ArrayList(){
		{
			add("5");
			add("10");
			add("20");
			add("42");
			add("60");
			add("120");
		}
	};


	//画点和画点撤销的显隐
	public String isSetingPoint = "0";
	/**
	 * Starts as "0" and is not changed by this class.
	 */
	public String powerType = "0";

	/**
	 * Keeps every default: period 1, position 4 and name null.
	 */
	public KlineSetingInfor() {
	}

	/**
	 * Sets only period, position and name. All moving-average lists and flags keep their defaults.
	 */
	public KlineSetingInfor(int period, int periodPositon, String name) {
		this.period = period;
		this.periodPositon = periodPositon;
		this.name = name;
	}
}
