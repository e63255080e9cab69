/*
 * Shows a picker of option contracts: the user narrows the list by underlying, call or put, and
 * expiry, and picking a row saves that contract and leaves the screen. initAdapter builds the
 * underlying list from the app's cached TMenu, or from the JSON copy in preferences, and picks the
 * starting underlying. After a short delay it sends the first request. Each change of tab,
 * underlying or date builds a new HybjBean and asks the quote connection again. Replies arrive
 * through EventBus as ResponseEvent, go to onMessage, and are filtered by zqlb before they reach
 * the adapter.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.views.DueDataPoupWindow;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.HybjBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.options.R;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseAllContractFragment extends BaseFragment {
	private static final String TAG = ChooseAllContractFragment.class.getSimpleName();

	private LinearLayout rootLayout;
	private TextView stockText;
	private TextView dateText;
	private TextView subscribeTab;
	private TextView putTab;
	private ListView listView;

	/**
	 * Holds the contracts last shown, which can differ from stockList; stockList holds the
	 * underlyings offered in the picker.
	 */
	private QuickAdapter<StockInfo> stockAdapter;
	/**
	 * Always starts with the synthetic "全部" entry, followed by the output of
	 * groupAndSortContracts.
	 */
	private List<TypeTmenu> stockList = new ArrayList<>();
	//标的
	private TypeTmenu selectedStock;
	//认购，认沽
	private byte direction = 0;
	//日期
	private byte dateIndex = 0;
	//排序
	private byte sortType = 0x60;

	public static ChooseAllContractFragment newInstance(){
		return new ChooseAllContractFragment();
	}

	//TMenu 处理
	private List<TypeTmenu> groupAndSortContracts( List<TypeTmenu> stockList) {
		List<TypeTmenu> sectionMenus = new ArrayList<>();
		TypeTmenu keyEtf = null;    //510300
		TypeTmenu keyEtfPlus = null;//159919

		List<TypeTmenu> etfList = new ArrayList<>();
		List<TypeTmenu> stockAList = new ArrayList<>();
		List<TypeTmenu> etfPlusList = new ArrayList<>();
		List<TypeTmenu> stockHkList = new ArrayList<>();
		if (stockList != null && stockList.size() > 0) {
			for (TypeTmenu stockInfo : stockList) {
				if (stockInfo != null && !StringUtils.isEmpty(stockInfo.name)) {
					if(stockInfo.zqlb == 5){
						if(stockInfo.market == 1){
							etfList.add(stockInfo);
							if("510300".equals(stockInfo.code)){
								keyEtf = stockInfo;
							}
						}else{
							if("159919".equals(stockInfo.code)){
								keyEtfPlus = stockInfo;
							}else{
								etfPlusList.add(stockInfo);
							}
						}
					}else{
						if(stockInfo.market == 1){
							stockAList.add(stockInfo);
						}else{
							stockHkList.add(stockInfo);
						}
					}
				}
			}
		}

		Collections.sort(etfList);
		// 159919 is placed after 510300 only when 510300 was seen; otherwise it joins etfPlusList
		// before that list is sorted.
		if(keyEtfPlus != null){
			if(keyEtf != null){
				// 159919 goes right after 510300
				int index = -1;
				for(int i = 0 ; i < etfList.size(); i++){
					TypeTmenu stockInfo = etfList.get(i);
					if (stockInfo != null && !StringUtils.isEmpty(stockInfo.code)) {
						if (TextUtils.equals("510300", stockInfo.code)) {
							index = i;
						}
					}
				}
				// If etfList sorts to [X, 510300, Y], index is 1 and 159919 is inserted at 2,
				// giving [X, 510300, 159919, Y]. When 510300 is last, the append gives the same
				// result as inserting at index + 1.
				if(index != -1){
					if(index == etfList.size() - 1){
						etfList.add(keyEtfPlus);
					}else{
						etfList.add(index+1, keyEtfPlus);
					}
				}
			}else{
				etfPlusList.add(keyEtfPlus);
			}
		}
		Collections.sort(stockAList);
		Collections.sort(etfPlusList);
		Collections.sort(stockHkList);

		if(etfList.size() > 0){
			sectionMenus.addAll(etfList);
		}
		if(etfPlusList.size() > 0){
			sectionMenus.addAll(etfPlusList);
		}
		if(stockAList.size() > 0){
			sectionMenus.addAll(stockAList);
		}
		if(stockHkList.size() > 0){
			sectionMenus.addAll(stockHkList);
		}
		return sectionMenus;
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tv_subscribe) {
				// direction 0 is the subscribe (call) tab and 1 is the put tab; it is sent as-is
				// in HybjBean.direction.
				direction = 0;
				subscribeTab.setSelected(true);
				putTab.setSelected(false);
				requestContractList();
			} else if (id == R.id.tv_put) {
				direction = 1;
				subscribeTab.setSelected(false);
				putTab.setSelected(true);
				requestContractList();
			} else if (id == R.id.rl_market) {

			} else if (id == R.id.rl_stock) {
				//点击标的
				showStockPicker();
			} else if (id == R.id.rl_date) {
				//点击日期
				showDatePicker();
			}
		}
	};

	private void initListView() {
		stockAdapter = new QuickAdapter<StockInfo>(getActivity(), R.layout.ql_item_textview) {
			@Override
			protected void convert(BaseAdapterHelper helper, StockInfo stockInfo) {
				helper.setText(R.id.tvContent, stockInfo.zqmc_qq);

				TextView textView = (TextView) helper.getView(R.id.tvContent);
				HqUtil.showBDMarketDrawableLeft(ChooseAllContractFragment.this.context, textView, stockInfo.market);
			}
		};
		listView.setAdapter(stockAdapter);

		listView.setOnItemClickListener(itemClickListener);
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Copies the chosen row into a ZxStockInfo and saves it as JSON under "hyinfo".
			// stockType 0 maps to hytype "C" and any other value maps to "P".
			StockInfo bean = stockAdapter.getItem(position);
			ZxStockInfo stockInfo = new ZxStockInfo();
			stockInfo.name = bean.zqmc_qq;
			stockInfo.market = bean.market;
			stockInfo.zqdm = bean.zqdm;
			stockInfo.hytype = bean.stockType == 0 ? "C" : "P";
			stockInfo.priceTimes = bean.priceTimes;
			stockInfo.zqlb = bean.zqlb;
			SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));
			// The config decides between opening the order screen directly and handing result code
			// 989 back to the caller. Either way, the activity finishes unless configType is 9.
			if (QlMobileApp.getInstance().mConfigInfo.isDirectToOrder()) {
				Intent intent = new Intent(context, OrderActivity.class);
				startActivity(intent);
			} else {
				requireActivity().setResult(989);
			}
			if (configType != 9){
				requireActivity().finish();
			}

		}
	};

	//日期选择
	private void showDatePicker() {
		// Closes any picker still showing, so that only one exists at a time.
		DueDataPoupWindow.dismissCurrent();
		DueDataPoupWindow dueDatePopWindow = DueDataPoupWindow.create(getActivity(), "请选择日期");
		// The popup is given dateIndex + 1. A stored (byte) 0xFF, which is -1, therefore maps to
		// position 0, and the default 0 maps to 1.
		dueDatePopWindow.setSelectedIndex(dateIndex + 1);
		dueDatePopWindow.setOnSelectDueDateListener(new DueDataPoupWindow.OnSelectDueDateListener() {
			@Override
			public void onSelectDueDate(String date, int index) {
				// The index from the popup is stored directly and becomes HybjBean.date on the
				// next request.
				dateIndex = (byte) index;
				dateText.setText(date);
				requestContractList();
			}
		});

		dueDatePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowDimmed(false);
			}
		});
		// The window is dimmed before showing the popup. It is undimmed only by the dismiss
		// listener, so the listener must be set first.
		setWindowDimmed(true);
		dueDatePopWindow.show(rootLayout);
	}

	//标的选择
	private void showStockPicker() {
		// stockList is empty only before initAdapter has run; at that point selectedStock, used
		// below, may still be null.
		if (stockList.size() == 0) {
			return;
		}
		StockPickerWindow.dismissCurrent();
		StockPickerWindow stockPickerWindow = StockPickerWindow.create(getActivity(), stockList, "请选择标的");
		stockPickerWindow.setSelectedName(selectedStock.name);
		stockPickerWindow.setOnSelectStockListener(new StockPickerWindow.OnSelectStockListener() {
			@Override
			public void onSelectStock(TypeTmenu stock) {
				selectedStock = stock;
				stockText.setText(stock == null ? "" : stock.name);
				requestContractList();
			}
		});

		stockPickerWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowDimmed(false);
			}
		});
		setWindowDimmed(true);
		stockPickerWindow.show(rootLayout);
	}



	/**
	 * selectedStock must already be set, which initAdapter guarantees. The request always starts
	 * at position 0 and sets num to -1. No request goes out when the app or its quote connection
	 * is null. The handler is reattached on every call so that the reply is routed to this
	 * fragment's mainHandler.
	 */
	private void requestContractList() {
		HybjBean hybjBean = new HybjBean();

		hybjBean.xsd = -1;
		hybjBean.hyd = -1;
		hybjBean.sortType = sortType;
		hybjBean.flag = 1;
		hybjBean.startPos = 0;
		hybjBean.num = -1;
		hybjBean.direction = direction;
		hybjBean.date = dateIndex;
		hybjBean.market = selectedStock.market;
		hybjBean.code = selectedStock.code;

		L.i(TAG, hybjBean.toString());

		if (app != null && app.mHqNet != null) {
			app.mHqNet.setHandler(mainHandler);
			HqNetProcess.requestHybj(app.mHqNet, hybjBean, new ArrayList<>());
		}

	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ResponseEvent event) {
		if (event.getType() == 0) {
			// Only sub type 28 is handled, and only while the fragment is visible, so replies
			// meant for hidden screens are ignored.
			if (event.getSubType() == 28 && isVisible()) {
				if (event.getMessage() != null)
				onMessage(event.getMessage());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_choose_all_contract;
	}


	@Override
	public void initAdapter() {
		// Both popups are told to rebuild, so lists or dates cached from an earlier screen are not
		// reused.
		StockPickerWindow.setNeedInit(true);
		DueDataPoupWindow.setNeedInit(true);

		TMenu tMenu = app.mTMenu;
		// The cached app menu is replaced only by a non-empty copy, so an empty or unparsable
		// preference value leaves it unchanged.
		if (tMenu == null || tMenu.menuList.size() == 0) {
			tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
		}
		if (tMenu != null && tMenu.menuList.size() > 0) {
			app.mTMenu = tMenu;
		}

		stockList.clear();
		// The "全部" entry has an empty code and market 0. It is the default selection when no
		// underlying is handed in.
		TypeTmenu stockAll = new TypeTmenu();
		stockAll.name = "全部";
		stockAll.code = "";
		stockAll.market = 0;
		stockList.add(stockAll);

		selectedStock = stockAll;

		stockList.addAll(groupAndSortContracts(app.mTMenu == null ? null : app.mTMenu.menuList));
		// The strategy trade screen's underlying (sub_index), when it hands one, is where the choice starts.
		TypeTmenu underlying = (TypeTmenu) requireActivity().getIntent().getSerializableExtra("sub_index");
		// Every entry is checked, so the last one matching both the market and code of "sub_index"
		// wins. With no extra, or with no match, "全部" stays selected.
		for (TypeTmenu stock : stockList) {
			selectedStock = underlying != null && stock.market == underlying.market && TextUtils.equals(stock.code, underlying.code) ? stock : selectedStock;
		}

		stockText.setText(selectedStock.name);
		// dateIndex is still 0 at this point, so the label shows "当月" unless the field was changed
		// earlier.
		switch (dateIndex) {
		case (byte) 0xFF:
			dateText.setText("全部");
			break;
		case (byte) 0x00:
			dateText.setText("当月");
			break;
		case (byte) 0x01:
			dateText.setText("下月");
			break;
		case (byte) 0x02:
			dateText.setText("下季");
			break;
		case (byte) 0x03:
			dateText.setText("隔季");
			break;
		default:
			dateText.setText("");
			break;
		}

		initListView();

		// Runs on a pool thread after a 200 ms pause instead of on the main thread, so this first
		// request goes out after initAdapter has finished.
		ThreadPoolManager.getInstance().execute(() -> {
			SystemClock.sleep(200);
			requestContractList();
		});
	}

	@Override
	public void initViews() {
		rootLayout = rootView.findViewById(R.id.ll_root);
		rootView.findViewById(R.id.rl_market).setOnClickListener(clickListener);
		rootView.findViewById(R.id.rl_stock).setOnClickListener(clickListener);
		rootView.findViewById(R.id.rl_date).setOnClickListener(clickListener);
		TextView marketText = rootView.findViewById(R.id.tv_market);
		stockText =  rootView.findViewById(R.id.tv_stock);
		dateText = rootView.findViewById(R.id.tv_date);
		subscribeTab = rootView.findViewById(R.id.tv_subscribe);
		// Selected by default to match the initial direction of 0.
		subscribeTab.setSelected(true);
		subscribeTab.setOnClickListener(clickListener);
		putTab = rootView.findViewById(R.id.tv_put);
		putTab.setOnClickListener(clickListener);
		listView =  rootView.findViewById(R.id.listview);
	}

	@SuppressLint("CheckResult")
	private void filterAndShow(List<StockInfo> stockList) {
		// filter and toList run after observeOn, so they, together with replaceAll, execute on the
		// main thread. Contracts with zqlb 3, 4 or 5 are dropped. The adapter is replaced with the
		// whole filtered list at once, even when that list is empty.
		Observable.fromIterable(stockList)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.filter((Predicate<StockInfo>) stockInfo -> {
					if(stockInfo.zqlb == 3 || stockInfo.zqlb == 4 || stockInfo.zqlb == 5){
						return false;
					}
					return true;
				}).toList()
				.subscribe(stockInfos -> {
					stockAdapter.replaceAll(stockInfos);
				});
	}

	@Override
	public void onMessage(Message msg) {
		// Message codes other than 100 and 102 return here, so only those two reach the sort check
		// below.
		switch (msg.what) {
			case 100:
				if (msg.arg1 == 28){
					if (msg.obj instanceof StockListData) {
						StockListData stockListData = (StockListData) msg.obj;
						L.i(TAG, "handlerRecvMsg: " + stockListData.mStockInfos.size());

						filterAndShow(stockListData.mStockInfos);
					}
				}
				break;
			case 102:
				break;
			default:
				return;
		}
		// When a sub type 28 reply carries a String and the sort type is still the initial 0x60,
		// the sort type switches to the one for field 188 (ascending) and the request is sent
		// again. The changed sortType stops this from repeating, unless the new value is also
		// 0x60.
		if (msg.arg1 == 28 && msg.obj instanceof String && sortType == 0x60) {
			sortType = (byte) FiledToName.byFiledIdGetSortType(188, true);
			requestContractList();
		}
	}

	/**
	 * 背景变暗
	 */
	private void setWindowDimmed(boolean isDim) {
		// Changes the alpha of the whole activity window: 0.7 while a popup is open and 1.0 when
		// it closes.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		if (isDim) {
			lp.alpha = 0.7f;
		} else {
			lp.alpha = 1.0f;
		}
		getActivity().getWindow().setAttributes(lp);
	}
}
