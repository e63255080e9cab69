package com.sellalia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.receiver.NetChangeEvent;
import com.sellalia.main.activity.TradeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 交易登录: the login screen of a trade connection, options (NettyManager's slot 4, TradeQqNet) or
 * stocks (slot 5, TradeGpNet); the subclasses give the slot and the pages the callers ask for.
 * Account and password must be filled in; then it opens the connection, logs in (146,1) once the
 * server has answered the handshake (146,0), and on success leaves the account (with its password,
 * which the queries, orders and the relogin send), the login state and the saved login where the
 * trade screens read them, posts MultiEvent 4 (the pages showing the account refresh, as after the
 * SDK's token login), returns RESULT_OK and opens the page the caller asked for (extra
 * from_which_page). A refused login shows the server's text (BaseFragment's reply handler); a
 * connection that fails is told by NettyManager.
 */
public abstract class TradeLoginFragment extends BaseFragment implements View.OnClickListener {
    /** 4 options, 5 stocks. */
    private final int slot;
    private EditText accountEdit;
    private EditText passwordEdit;
    /** The login under way, null when none. */
    private TradeLoginBean pending;

    protected TradeLoginFragment(int slot) {
        this.slot = slot;
    }

    /** Opens the page the caller asked for with from_which_page; extras are the caller's. */
    protected abstract void goOn(int page, Bundle extras);

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_login;
    }

    @Override
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(slot == 4 ? R.string.ql_login_qq_title : R.string.ql_login_gp_title);
        accountEdit = rootView.findViewById(R.id.et_account);
        passwordEdit = rootView.findViewById(R.id.et_password);
        accountEdit.setText(app.spUtils.getString(slot == 4 ? "account_qq" : "account_gp"));
        rootView.findViewById(R.id.tv_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_login).setOnClickListener(this);
        initMainHandler();
    }

    @Override
    public void initAdapter() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            requireActivity().finish();
            return;
        }
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showMessageDialog(getString(R.string.ql_login_account_empty));
        } else if (TextUtils.isEmpty(password)) {
            showMessageDialog(getString(R.string.ql_login_password_empty));
        } else {
            hideKeyboard();
            pending = new TradeLoginBean();
            pending.zjzh = account;
            pending.tradePwd = password;
            showProgress(getString(R.string.ql_login_progress));
            connect();
        }
    }

    /**
     * Opens this side's connection anew; its replies come to this screen (the handler is set first:
     * the new connection takes over the old one's, and may answer before connect returns).
     */
    private void connect() {
        if (slot == 4) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.setNettyAddresses(new ArrayList<>());
        } else {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.setNettyAddressList(new ArrayList<>());
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (pending == null) {
            return;
        }
        if (msg.what == 204 || msg.what == 205) {
            // The connection ended.
            pending = null;
            dismissProgress();
        } else if (msg.arg2 != 146 || msg.arg1 > 1) {
            return;
        } else if (msg.what != 100) {
            // Refused: BaseFragment's reply handler has shown the server's text.
            pending = null;
        } else if (msg.arg1 == 1) {
            loggedIn();
        } else if (slot == 4) {
            app.mTradeqqNet.login(pending);
        } else {
            app.mTradegpNet.sendLogin(pending);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetChangeEvent event) {
        if (pending != null && !event.isConnected) {
            pending = null;
            dismissProgress();
        }
    }

    private void loggedIn() {
        AccountInfo account = slot == 4 ? app.qqAccountInfo : app.gpAccountInfo;
        account.mBasicInfo.PassWord = pending.tradePwd;
        app.spUtils.putString(slot == 4 ? "account_qq" : "account_gp", pending.zjzh);
        app.spUtils.putString(slot == 4 ? "qqlogin_info" : "gplogin_info", new Gson().toJson(pending));
        // The trade homes show it once (登录信息回显) where their broker does.
        app.echoInfo = account.mBasicInfo.getEchoInfo();
        app.spUtils.putBoolean("isRemindLastLoginInfor", true);
        pending = null;
        if (slot == 4) {
            app.isTradeLogin = true;
        } else {
            app.isGpLogin = true;
        }
        dismissProgress();
        EventBus.getDefault().post(new MultiEvent(4));
        Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK);
        Bundle extras = getArguments() != null ? getArguments() : new Bundle();
        goOn(extras.getInt("from_which_page"), extras);
        activity.finish();
    }

    /** The trade page on the home of tab index (0 options, 1 stocks). */
    protected void openTrade(int index) {
        startActivity(new Intent(getActivity(), TradeActivity.class).putExtra("trade_index", index));
    }
}
