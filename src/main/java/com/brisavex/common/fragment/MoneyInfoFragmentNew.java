package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.activity.MoneyInfoActivity;
import com.brisavex.common.activity.SearchTransferActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;

public class MoneyInfoFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * -1 until injected. 1 selects account info and options transfer records; 2 routes history to
     * the stock query.
     */
    public int pageType = -1;

    public int type;

    private void initViews(View view) {
        view.findViewById(R.id.root_money_info).setOnClickListener(this);
        view.findViewById(R.id.root_operator_record).setOnClickListener(this);
        RelativeLayout rlHisrotyQuery = (RelativeLayout) view.findViewById(R.id.rl_history_query);
        // Same hiding rule as MoneyInfoFragment, still based on the host activity rather than
        // pageType.
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 50 && ARouterUtils.getHSstockTradeService() != null) {
            String simpleName = getActivity().getClass().getName();
            String aClass = ARouterUtils.getHSstockTradeService().getTransferActivityName();
            if (simpleName.equals(aClass)) { //沪深股票
                rlHisrotyQuery.setVisibility(View.GONE);
            }
        }
        rlHisrotyQuery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root_money_info) {
            // pageType 1 takes the place of checking for a QQTransferActivity host.
            if (pageType == 1) {
                //账户信息
                Intent frIntent = new Intent(getActivity(), MoneyInfoActivity.class);
                startActivity(frIntent);
            } else {
                Intent frIntent = new Intent(getActivity(), MoneyDetailActivity.class);
                frIntent.putExtra("query_type", "tra_资金信息详情");
                frIntent.putExtra("is_stock", true);
                startActivity(frIntent);
            }
        } else if (v.getId() == R.id.root_operator_record) {
            //操作记录
            Intent intent = new Intent(getActivity(), SearchTransferActivity.class);
            if (pageType == 1) {
                intent.putExtra("transfer_type", "transfer_type_qq");
            }
            startActivity(intent);
        } else if (v.getId() == R.id.rl_history_query) {
            //历史转账查询
            String path;
            // The route is chosen from pageType alone, and navigation happens even without the
            // trade service.
            if (pageType == 2) { //沪深股票
                path = "/hsstock/activity/StockHistoryQueryActivity";
            } else {
                path = "/options/activity/OptionsQueryManageActivity";
            }
            Postcard postcard = ARouter.getInstance().build(path);
            postcard.withString("query_type", "opt_期权历史转账查询");
            postcard.navigation();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_money_info, container, false);
        initViews(inflate);
        return inflate;
    }

}
