/*
 * Lets the user request a buy quota for a chosen market: it shows the current quota, checks the
 * typed amount locally and then sends an application. refreshLimits clears both quota labels and
 * asks the app's shared trade connection for the quota. The reply comes back in onMessage, which
 * fills the labels and stores the maximum in maxAmount. submitApplication checks the amount
 * against that maximum and the 10,000 step before sending request 84. A successful application
 * shows its reply and refreshes the quota. The market popup changes market and triggers a fresh
 * quota request, dimming the window while it is open.
 */
package com.brisavex.common.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.QuotaBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.ConvertUpMoney;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

public class PurchaseLimitApplicationActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener{

    private TextView backView;
    private TextView titleView;
    private TextView marketView;
    private EditText amountInput;
    private TextView submitView;
    private TextView maxLimitView;
    private TextView buyLimitView;
    /**
     * Market code sent with quota requests: 1 for Shanghai and 2 for Shenzhen, as set by the popup
     * options; 18 and 19 are mapped to 1 and 2 when a request is built.
     */
    private int market = 1;
    private PopupWindow marketPopup;
    /**
     * Maximum applicable quota from the latest quota reply; until one arrives it stays "0", so any
     * positive amount fails the limit check in submitApplication.
     */
    private String maxAmount = "0";
    private QlMobileApp app;

    @Override
    protected void initIntentData() {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_purchaselimitapplication);
        findViews ();
    }

    private void findViews() {
        backView = (TextView)findViewById ( R.id.tv_back );
        titleView = (TextView)findViewById ( R.id.tv_title );
        marketView = (TextView)findViewById ( R.id.tv_market );
        amountInput = (EditText)findViewById ( R.id.edt_inputamount );
        submitView = (TextView)findViewById ( R.id.text_submit );
        maxLimitView = (TextView)findViewById ( R.id.text_MaximumLimit );
        buyLimitView = (TextView)findViewById ( R.id.text_BuyinLimit );
        // Submit starts disabled and is enabled only by the amount watcher.
        submitView.setEnabled (false);
    }

    @Override
    protected void initData() {

        refreshLimits ();
    }

    @Override
    protected void initViews() {
        titleView.setText("买入额度申请");
        app = QlMobileApp.getInstance ();
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener ( this );
        marketView.setOnClickListener ( this );
        submitView.setOnClickListener ( this );
        amountInput.addTextChangedListener ( new TextWatcher () {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = s.toString ();
                // The button is enabled only for non-empty text that passes StringUtils.isNumeric
                // and parses above zero; anything else disables it again.
                if (!StringUtils.isEmpty ( amount ) && StringUtils.isNumeric ( amount ) && Double.parseDouble ( amount ) > 0){
                    submitView.setEnabled ( true );
                }else{
                    submitView.setEnabled ( false );
                }
            }
        } );
    }

    @Override
    public void onClick(View v) {
        if (v.getId () == R.id.tv_back){
            finish ();
        }else if (v.getId () == R.id.text_submit){
            submitApplication ();
        }else if (v.getId () == R.id.tv_market){
            showMarketPopup(v);
        }else if (v.getId () == R.id.tv_market_shanghai){
            // Both market options and cancel in the popup are routed here through
            // initPopupListener, and each closes the popup, which restores the window alpha
            // through onDismiss.
            market = 1;
            marketView.setText ("上证");
            refreshLimits ();
            if (null != marketPopup){
                marketPopup.dismiss ();
            }
        }else if (v.getId () == R.id.tv_market_shegnzheng){
            market = 2;
            marketView.setText ("深证");
            refreshLimits ();
            if (null != marketPopup){
                marketPopup.dismiss ();
            }
        }else if (v.getId () == R.id.tv_cancel){
            if (null != marketPopup){
                marketPopup.dismiss ();
            }
        }
    }

    /**
     * Blanks both labels with empty format arguments first, so old figures are not shown while the
     * new quota request is pending.
     */
    public void refreshLimits(){
        maxLimitView.setText ( String.format( context.getResources().getString( R.string.mred_maximum_applicable_limit ), "","" ));
        buyLimitView.setText (String.format( context.getResources().getString( R.string.mred_buying_applicable_limit ), "","" ));
        marketView.setText ( marketName(market) );
        requestQuota ();
    }

    private void requestQuota(){
        QuotaBean quotaBean = new QuotaBean ();
        // The account number and trade password come from the app's logged-in account info and are
        // sent with every request.
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        quotaBean.zjzh = basicInfo.ZJZH;
        quotaBean.tradePwd = basicInfo.PassWord;
        if (HqUtil.isgp ( market )){
            quotaBean.market = market;
        }else{
            if (market == 18) {
                quotaBean.market = 1;
            } else if (market == 19) {
                quotaBean.market = 2;
            }
        }
        if (null != app && null != app.mTradeqqNet){
            // The handler is registered on the shared connection before each request, so the reply
            // is posted back to this activity.
            app.mTradeqqNet.setHandler ( mHandler );
            app.mTradeqqNet.queryQuota6 (quotaBean);
        }
    }

    private void requestQuotaApply(){
        QuotaBean quotaBean = new QuotaBean ();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        quotaBean.zjzh = basicInfo.ZJZH;
        quotaBean.tradePwd = basicInfo.PassWord;
        // Unlike requestQuota, this check tests market 1 or 2 directly rather than through
        // HqUtil.isgp.
        if (market == 1 || market == 2){
            quotaBean.market = market;
        }else{
            if (market == 18) {
                quotaBean.market = 1;
            } else if (market == 19) {
                quotaBean.market = 2;
            }
        }
        // The amount goes out as the raw typed text; submitApplication has already parsed and
        // checked it.
        quotaBean.buyQuotaAmount = amountInput.getText ().toString ();
        if (null != app && null != app.mTradeqqNet){
            app.mTradeqqNet.setHandler ( mHandler );
            app.mTradeqqNet.queryQuota84 (quotaBean);
        }
    }

    private void submitApplication(){
        try {
            String amountStr = amountInput.getText ().toString ();
            // A parse failure in either value is logged and reported to the user.
            double amount = Double.parseDouble( amountStr );
            double maxAmount1 = Double.parseDouble( maxAmount );
            if (amount > maxAmount1){
                showMessageDialog ( "申请额度不能超过最大可申请额度" );
                return;
            }
            // The amount must be a multiple of 10,000: 30,000 passes, while 25,000 leaves 5,000
            // and is rejected.
            if (amount % 10000 != 0){
                showMessageDialog ( "申请额度必须是1万的整数倍" );
                return;
            }
            requestQuotaApply();
        }catch (Exception e){
            L.e (e.getMessage ());
            showMessageDialog ( "额度数据有误，请稍后重试" );
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only messages with what 100 are handled; arg1 names the request (6 quota query, 84
        // application) and arg2 must match the value checked for that request before the reply is
        // used.
        if ( msg.what == 100 ){
            switch (msg.arg1){
                case 6:{//额度查询返回
                    if ((msg.obj instanceof MDBFNew) && msg.arg2 == 18){
                        showLimits ( (MDBFNew) msg.obj );
                    }
                }
                break;
                case 84:{//额度申请
                    if ((msg.obj instanceof MDBFNew) && msg.arg2 == 16){
                        showMessageDialog ( "委托编号:" + ((MDBFNew) msg.obj).getString ( 193 ) );
                        // After a successful application the quota is queried again, so the labels
                        // show the updated figures.
                        refreshLimits ();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    private void showLimits(MDBFNew exchinterface){
        // The same field feeds both maxAmount and the displayed maximum, so the limit check
        // matches what the user sees.
        maxAmount = exchinterface.getString ( 2123 );//最大可申请
        String amount = exchinterface.getString ( 2123 );
        String usedAmount = exchinterface.getString ( 2124 );

        String maxApplicable = "";
        // A value that passes isNumeric is shown together with its ConvertUpMoney.toChinese form;
        // any other value, including an empty one, uses the alternate string that takes only the
        // raw value.
        if (!StringUtils.isEmpty ( amount ) && StringUtils.isNumeric ( amount )){
            maxApplicable = String.format( context.getResources().getString( R.string.mred_maximum_applicable_limit ), amount,ConvertUpMoney.toChinese ( amount ) );
        }else{
            maxApplicable = String.format( context.getResources().getString( R.string.mred_maximum_applicable_limit1 ), amount);
        }

        String MaxBuyingLimit = "";
        if (!StringUtils.isEmpty ( usedAmount ) && StringUtils.isNumeric ( usedAmount )){
            MaxBuyingLimit = String.format( context.getResources().getString( R.string.mred_buying_applicable_limit ), usedAmount,ConvertUpMoney.toChinese ( usedAmount ) );
        }else{
            MaxBuyingLimit = String.format( context.getResources().getString( R.string.mred_buying_applicable_limit1 ), usedAmount);
        }

        maxLimitView.setText (maxApplicable);
        buyLimitView.setText ( MaxBuyingLimit );
    }

    private void showMarketPopup(View parent){
        // If the popup is already open, the call does nothing; otherwise a new popup is inflated
        // on each call.
        if (null!= marketPopup && marketPopup.isShowing ()){
            return;
        }
        View marketPopupView = LayoutInflater.from(this).inflate( R.layout.view_marketpopupwindow,null);
        marketPopup = new PopupWindow(marketPopupView, LinearLayout.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        marketPopup.setBackgroundDrawable(new BitmapDrawable());
        // A focusable, outside-touchable popup closes on a tap outside it, and that dismissal
        // still reaches onDismiss.
        marketPopup.setFocusable(true);
        marketPopup.setOutsideTouchable(true);
        marketPopup.setAnimationStyle(R.style.PopupWindow);
        marketPopup.showAtLocation(parent, Gravity.BOTTOM,0,0);
        marketPopup.setOnDismissListener ( this );
        initPopupListener(marketPopupView);
        setWindowAlpha(0.5f);
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1f);
    }

    private void initPopupListener(View marketPopView){
        TextView sh = (TextView)marketPopView.findViewById( R.id.tv_market_shanghai );
        TextView sz = (TextView)marketPopView.findViewById( R.id.tv_market_shegnzheng );
        TextView cancel = (TextView)marketPopView.findViewById( R.id.tv_cancel );

        sh.setOnClickListener ( this );
        sz.setOnClickListener ( this );
        cancel.setOnClickListener ( this );
    }

    /**
     * 设置弹窗背景透明
     */
    public void setWindowAlpha(float bg_alpha){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bg_alpha;
        // FLAG_DIM_BEHIND is added on every call, including the restore to 1.0.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
    /**
     * Returns an empty name for any market other than 1 or 2, such as 18 or 19.
     */
    public String marketName(int m){
        if (m == 1){
            return "上证";
        }else if (m == 2){
            return "深证";
        }
        return "";
    }


}
