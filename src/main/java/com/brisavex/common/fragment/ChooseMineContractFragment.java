/*
 * Shows the user's watchlist as a table of 20 fields that the user can sort by column. Whenever
 * the screen becomes visible (onResume while not hidden, onHiddenChanged to shown, or a MultiEvent
 * of type 4), it first uploads the app's watch codes. The upload acknowledgement (what 100, sub
 * type 53) then triggers the rank-list request. List replies with sub type 17, under what 100 or
 * 101, are handed to the adapter. Clicking a header column changes the sort type in the shared
 * rankBean and asks for the list again.
 */
package com.brisavex.common.fragment;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.adapter.ChooseMineContractFragmentAdapter;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseMineContractFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = ChooseMineContractFragment.class.getSimpleName();

	private LinearLayout rootLayout;
	private ListView listView;
	private HScrollViewZx headerScroll;
	private LinearLayout groupLayout;
	private TextView nameView;

	/**
	 * Every horizontal scroller registered through addScrollView is handed this same list.
	 */
	protected List<HScrollViewZx> scrollViews = new ArrayList<>();
	/**
	 * Shared between requestMineList and the column listeners, so a refresh keeps the sort type
	 * chosen last.
	 */
	private RankBean rankBean;
	private boolean hasMinHeight = false;
	private ChooseMineContractFragmentAdapter mineAdapter;
	private List<Integer> fieldIds;
	/**
	 * -1 means no column has been sorted yet, so the first click has no previous arrow to clear.
	 */
	private int sortFieldId = -1;

	private ChooseMineContractFragmentAdapter.OnChooseMineContraceLisener chooseListener;
	private TextView lastSortView;
	private View lastSortTarget;

	public static ChooseMineContractFragment newInstance(){
		return new ChooseMineContractFragment();
	}

	/**
	 * Gets the second quote connection from NettyManager if the app has none, and clears the app's
	 * stock list. Because mainHandler is nulled while the fragment is hidden, it is recreated here
	 * before the request is sent.
	 */
	private void requestMineList() {
		if (app.mHqNet1 == null) {
			app.mHqNet1 = NettyManager.getInstance().getHqNet1();
		}

		L.d(TAG, "请求自选股列表");
		app.mStockInfos.clear();
		if (rankBean == null) {
			rankBean = new RankBean();
		}
		if (mainHandler == null) {
			initMainHandler();
		}
		if (app != null && app.mHqNet1 != null) {
			app.mHqNet1.setHandler(mainHandler);
			HqNetProcess.requestRankList(app.mHqNet1, rankBean,fieldIds);
		}
	}

	private void uploadMineList() {
		if (app.mHqNet1 == null) {
			app.mHqNet1 = NettyManager.getInstance().getHqNet1();
		}

		L.d(TAG, "上传自选股");
		if (mainHandler == null) {
			initMainHandler();
		}

		// Sends the codes from app.getZxCodeList. Only the acknowledgement in onMessage leads on
		// to requestMineList.
		ZxStockBean zxStockBean = new ZxStockBean();
		zxStockBean.codeList = app.getZxCodeList();
		if (app != null && app.mHqNet1 != null) {
			app.mHqNet1.setHandler(mainHandler);
			HqNetProcess.uploadZxStocks(app.mHqNet1, zxStockBean);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_right) {
			ARouterUtils.navigate("/hq/activity/ManageZxActivity");

		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ResponseEvent event) {
		int type = event.getType();
		int what = event.getWhat();
		int subType = event.getSubType();
		Object data = event.getData();
		// Packs the event into a Message: arg1 holds the sub type, arg2 the main type, obj the
		// data and what the event's what. This lets onMessage handle it just like a handler
		// message.
		Message msg = new Message();
		msg.arg1 = subType;
		msg.arg2 = event.getMainType();
		msg.obj = data;
		msg.what = what;

		L.i(TAG, "onEvent--->type:" + type + "--->[" + what + "," + subType + "]");
		if (type == 0) {
			if (event.getMainType() == 145) {
				// Only main type 145 with sub type 17 (list) or 53 (upload acknowledgement) is
				// passed on.
				if (event.getSubType() == 17 || event.getSubType() == 53) {
					onMessage(msg);
				}
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			uploadMineList();
		} else {
			// Nulling the handler forces the next upload or request to call initMainHandler again.
			mainHandler = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			uploadMineList();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.ql_fragment_choose_mine_contract;
	}

	@Override
	public void initAdapter() {
		// The header scroller is registered first, so it shares the same list as the row
		// scrollers.
		addScrollView(headerScroll);
		nameView.setTextColor(getResources().getColor(R.color.ql_text_main));
		// setHasMinHeight must be called before this runs; later changes do not reach the layout
		// or the adapter.
		if (hasMinHeight) {
			rootLayout.setMinimumHeight(100);
		}
		nameView.setBackgroundColor(getResources().getColor(R.color.ql_divider));

		// The order here sets both the column order in the header and the field list sent with
		// every rank request.
		fieldIds = new ArrayList<>();
		fieldIds.add(5);
		fieldIds.add(17);
		fieldIds.add(23);
		fieldIds.add(6);
		fieldIds.add(160);
		fieldIds.add(72);
		fieldIds.add(73);
		fieldIds.add(182);
		fieldIds.add(178);
		fieldIds.add(179);
		fieldIds.add(177);
		fieldIds.add(180);
		fieldIds.add(181);
		fieldIds.add(171);
		fieldIds.add(183);
		fieldIds.add(172);
		fieldIds.add(173);
		fieldIds.add(174);
		fieldIds.add(175);
		fieldIds.add(176);


		TextView tv1;
		LinearLayout layout1;
		for (int id : fieldIds) {
			layout1 = new LinearLayout(context);
			// Each column is a fifth of the screen wide, so five of the 20 fit on screen at once.
			layout1.setLayoutParams(new LinearLayout.LayoutParams(this.screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
			layout1.setGravity(Gravity.CENTER);
			layout1.setBackgroundColor(getResources().getColor(R.color.ql_divider));
			tv1 = new TextView(context);
			tv1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tv1.setGravity(Gravity.CENTER);
			tv1.setText(FiledToName.byFiledIdGetName(id));
			tv1.setTextColor(this.getResources().getColor(R.color.ql_zx_list_text));
			layout1.setOnClickListener(new SortListener(id, tv1));
			layout1.addView(tv1);
			groupLayout.addView(layout1);
		}

		// The listener is read only here, so setChooseListener must be called before initAdapter,
		// or the adapter receives null.
		mineAdapter = new ChooseMineContractFragmentAdapter(getActivity(), getActivity(), screenWidth, fieldIds, this, hasMinHeight,chooseListener);
		// Row selection is turned on only when "isHave" under "HaveStock" reads 1; it defaults to
		// 0.
		int isHave = app.getMIniFile().ReadInt("HaveStock", "isHave", 0);
		if(isHave==1){
			mineAdapter.setShowSelection(true);
		}
		listView.setAdapter(mineAdapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	public void initViews() {
		rootLayout = rootView.findViewById(R.id.ll_main);
		listView = rootView.findViewById(R.id.lv_zx);
		headerScroll = rootView.findViewById(R.id.hsvc);
		groupLayout = rootView.findViewById(R.id.ll_group);
		nameView = rootView.findViewById(R.id.tv_name);
		rootView.findViewById(R.id.tv_right).setOnClickListener(this);

	}

	public void initBase() {
		uploadMineList();
	}

	public void setHasMinHeight(boolean hasMinHeight) {
		this.hasMinHeight = hasMinHeight;
	}

	public void setChooseListener(ChooseMineContractFragmentAdapter.OnChooseMineContraceLisener listener){
		this.chooseListener = listener;
	}

	@Override
	public void onMessage(Message msg) {
		L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
		switch (msg.what) {
			case 100:
				if (msg.arg1 == 17) {
					if (msg.obj instanceof StockListData) {
						StockListData stockListData = (StockListData) msg.obj;
						// Replies under what 100 and 101 with sub type 17 are handled alike: both
						// replace the adapter's rows.
						mineAdapter.setStocks(stockListData.mStockInfos);
					}
				} else if (msg.arg1 == 53) {
					L.d(TAG, "成功上传自选股");
					requestMineList();
				}
				break;
			case 101:
				if (msg.arg1 == 17) {
					if (msg.obj instanceof StockListData) {
						StockListData stockListData = (StockListData) msg.obj;
						mineAdapter.setStocks(stockListData.mStockInfos);
					}
				}
				break;
		}
	}


	/**
	 * Each column keeps its own direction. The first click sorts descending, because ascending
	 * starts true and is flipped before the request. Coming back to a column continues that
	 * column's toggle instead of starting over.
	 */
	private class SortListener implements View.OnClickListener {
		private final int fieldId;
		private final TextView sortTextView;
		private boolean ascending;

		public SortListener(int fieldId, TextView sortTextView) {
			this.ascending = true;
			this.fieldId = fieldId;
			this.sortTextView = sortTextView;
		}

		@Override
		public void onClick(View v) {
			v.setBackgroundColor(getResources().getColor(R.color.ql_divider));

			// clear the arrow of the previously sorted column
			if (sortFieldId != -1 && sortFieldId != fieldId) {
				if (lastSortView != null) {
					lastSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				if (lastSortTarget != null) {
					lastSortTarget.setBackgroundColor(getResources().getColor(R.color.ql_divider));
				}
			}

			if (this.ascending) {
				this.ascending = false;
				DrawableUtils.setAroundDrawable(context, sortTextView, 0, 0, R.mipmap.sort_down, 0);
			} else {
				this.ascending = true;
				DrawableUtils.setAroundDrawable(context, sortTextView, 0, 0, R.mipmap.sort_up, 0);
			}

			if (rankBean == null) {
				rankBean = new RankBean();
			}
			// Only the sort type changes; the rest of rankBean is kept, so requestMineList reuses
			// this order later.
			rankBean.sortType = (byte) FiledToName.byFiledIdGetSortType(fieldId, ascending);
			if (mainHandler == null) {
				initMainHandler();
			}
			if (app != null && app.mHqNet1 != null) {
				app.mHqNet1.setHandler(mainHandler);
				HqNetProcess.requestRankList(app.mHqNet1, rankBean,fieldIds);
			}

			// Recorded after the request so that the next click on another column can clear this
			// arrow.
			sortFieldId = fieldId;
			lastSortView = sortTextView;
			lastSortTarget = v;
		}
	}


	/**
	 * Each scroller added is handed the list that now includes itself, and all of them hold that
	 * same list reference.
	 */
	public void addScrollView(HScrollViewZx hsv) {
		scrollViews.add(hsv);
		hsv.setViews(scrollViews);
	}

	@Override
	public void onMultiEvent(MultiEvent event) {
		super.onMultiEvent(event);
		// Event type 4 restarts the upload-then-request cycle through initBase.
		if(event.getType() == 4){
			initBase();
		}
	}
}
