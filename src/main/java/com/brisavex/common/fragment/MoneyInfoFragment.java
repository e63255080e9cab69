/*
 * Shows a money menu of three rows (money info, operation record, history transfer query) and
 * routes each tap to a screen chosen by the host activity's class. onCreateView inflates the
 * layout, and initViews wires all three rows to onClick. When getQSIDFromMIniFile returns 50 and
 * the stock trade service exists, the history row is hidden for the host whose class name matches
 * that service's transfer activity. onClick uses the same name comparison to choose between the
 * stock and options history routes, and a QQTransferActivity host gets the account-info screen and
 * the qq transfer type.
 */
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
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.activity.SearchTransferActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;

public class MoneyInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled from the "type" argument by ARouter's injector.
     */
    public int type;

    private void initViews(View view) {
        view.findViewById(R.id.root_money_info).setOnClickListener(this);
        view.findViewById(R.id.root_operator_record).setOnClickListener(this);
        RelativeLayout rlHisrotyQuery = (RelativeLayout) view.findViewById(R.id.rl_history_query);
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 50 && ARouterUtils.getHSstockTradeService() != null) {
            // getName() gives the fully qualified class name, which is what getTransferActivityName
            // is compared with.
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
        // A QQTransferActivity host opens MoneyInfoActivity; any other host opens
        // MoneyDetailActivity with the funds-detail query type and the is_stock flag.
        if (v.getId() == R.id.root_money_info) {
            if (getActivity() instanceof QQTransferActivity) {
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
            // Only a QQTransferActivity host tags the record search with the qq transfer type;
            // other hosts send no transfer_type extra.
            if (getActivity() instanceof QQTransferActivity) {
                intent.putExtra("transfer_type", "transfer_type_qq");
            }
            startActivity(intent);
        } else if (v.getId() == R.id.rl_history_query) {
            //历史转账查询
            if (null != ARouterUtils.getHSstockTradeService()) {
                String simpleName = getActivity().getClass().getName();
                String aClass = ARouterUtils.getHSstockTradeService().getTransferActivityName();
                String path;
                if (simpleName.equals(aClass)) { //沪深股票
                    path = "/hsstock/activity/StockHistoryQueryActivity";
                } else {
                    path = "/options/activity/OptionsQueryManageActivity";
                }
                Postcard postcard = ARouter.getInstance().build(path);
                postcard.withString("query_type", "opt_期权历史转账查询");
                postcard.navigation();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View inflate = inflater.inflate(R.layout.fragment_money_info, container, false);
        initViews(inflate);
        return inflate;
    }

}
