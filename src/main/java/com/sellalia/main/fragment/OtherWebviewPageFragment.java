/*
 * Hosts a Cordova web view inside a lazily loaded fragment and points it at a per-stock page
 * whenever a sticky StockChangeEvent brings a new stock code. onCreateView builds the Cordova
 * engine and clients once, and initData reads the arguments and then registers for events. onEvent
 * stores the stock name, code and market, builds the URL with WebviewUrlUtils and loads it, and
 * the same fields are later read by openqlwebview. Pages call back into the fragment through the
 * object exposed as "android", and each fragment lifecycle callback is forwarded to the Cordova
 * web view.
 */
package com.sellalia.main.fragment;

import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseLazyFragment;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.utils.L;
import com.sellalia.utils.PageSwitchUtils;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.WebviewUrlUtils;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * cordova
 * 下边的
 */
public class OtherWebviewPageFragment extends BaseLazyFragment{
    private static final String logTag = OtherWebviewPageFragment.class.getSimpleName();
    private String stockName = "";
    private String stockCode = "";
    /**
     * Market code from the last StockChangeEvent; openqlwebview treats 3 and 17 as one group and
     * every other value as the other.
     */
    private byte marketType = 0;
    /**
     * Passed unchanged to handlePause and handleResume; nothing in this class changes it.
     */
    protected boolean multitasking = true;
    private boolean needsLoad = true;
    private ProgressBar progressBar;
    CordovaWebView cordovaWebView;
    SystemWebView webView;
    /**
     * Chooses the URL form in WebviewUrlUtils; getInt yields 0 when the key is absent.
     */
    private int viewType;
    private String webviewUrl;


    @Override
    public void onFragmentHidden() {

    }

    /**
     * Must run before the EventBus registration in initData, because a sticky event can be
     * delivered during register() and onEvent needs viewType.
     */
    private void readArguments(){
        Bundle bundle = getArguments();
        if(bundle != null){
            // newInstance stores only "viewType", so this stays null for fragments built there
            // until onEvent assigns a URL.
            webviewUrl = bundle.getString("webview_url");
            viewType = bundle.getInt("viewType");
        }
    }


    private void loadWebviewUrl(){
        L.i(logTag,"lodaWebviewUrl："+webviewUrl);
        // A null or empty URL loads nothing and exposes no interface.
        if(!TextUtils.isEmpty(webviewUrl)){
            L.i(logTag,"url:"+webviewUrl);
            cordovaWebView.loadUrl(webviewUrl);
            needsLoad = true;
            // The same name is used on each load, so a repeat call rebinds "android" to this
            // fragment rather than adding a second object.
            webView.addJavascriptInterface(this, "android");
        }
    }


    /**
     * Called from page script on a WebView background thread, which is why the work is posted to
     * the UI thread.
     */
    @JavascriptInterface
    public void changeqlstockdetails( final String code, final String market, final String type, final String extra) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The market arrives as text and is shifted by one before navigation: "0" becomes
                // 1. A non-numeric market or type makes parseInt throw NumberFormatException.
                PageSwitchUtils.jumpToStockDetail(mActivity,"",code,Integer.parseInt(market) + 1,Integer.parseInt(type));
            }
        });

    }

    @JavascriptInterface
    public void openqlstockdetails( final String name, final String market, final String code, final String type) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    @JavascriptInterface
    public void openqlwebview( final String path) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                L.i(logTag,"openqlwebview");
                // Picks the URL folder from the current market: marketType 17 with path "a.html"
                // gives base + "hkStocks/a.html", and marketType 1 gives base + "aStocks/a.html".
                String tempUrl = 3 != marketType && 17 != marketType ?
                        QlMobileApp.getInstance().mConfigInfo.getWebBaseUrl()+"aStocks/" :
                        QlMobileApp.getInstance().mConfigInfo.getWebBaseUrl()+"hkStocks/";
                tempUrl +=path ;
                // The page title is built as name(code) from the fields last set by onEvent.
                PageUtils.openUrlPageInOrtherWebview(mActivity, stockName+"("+stockCode+")",
                        tempUrl, false);
            }
        });

    }

    /**
     * 获取布局ID
     */
    @Override
    public int getLayoutResId() {
        // A non-zero id here is what sends onCreateView into its own inflation branch.
        return R.layout.ql_fragment_webview;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;
        int id = getLayoutResId();
        // Builds the view only once, while rootView is still null and a layout id exists.
        // Later calls fall back to the base class.
        if (id!=0&&rootView == null){
            v = inflater.inflate(id,container,false);
            rootView = v;
            mActivity = getActivity();
            webView = v.findViewById(R.id.id_stickynavlayout_innerscrollview);
            // Must run before the engine is built, which the clients below read preferences from,
            // and before cordovaWebView.init, which reads plugin entries and preferences from
            // Config.
            Config.init(getActivity());
            cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(webView, Config.getPreferences()));
            progressBar = v.findViewById(R.id.progressBar1);
            WebSettings webSettings = webView.getSettings();
            // Fixes text zoom at 100 percent so the page ignores the system font-size setting.
            webSettings.setTextZoom(100);
            webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) cordovaWebView.getEngine()) {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Each override calls super first so that Cordova's own handling of the event
                    // still runs.
                    super.onProgressChanged(view, newProgress);
                    animateProgress(progressBar,newProgress);
                    Log.i(logTag, "onProgressChanged：" + newProgress);
                }
            });
            webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) cordovaWebView.getEngine()) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i(logTag, "onProgressChanged：onPageFinished");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.i(logTag, "onProgressChanged：onPageStarted");
                }
            });
            // 可调试的安装包开启 WebView 远程调试
            String packageName = getActivity().getPackageName();
            PackageManager pm = getActivity().getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Remote debugging is enabled only when the installed package is flagged
                // debuggable and the device runs API 19 or later.
                if (0!=(ai.flags&ApplicationInfo.FLAG_DEBUGGABLE) && Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
                {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                L.e(e.getMessage());
            }
            // The host activity must be an AppCompatActivity, or this cast throws
            // ClassCastException.
            cordovaWebView.init(new CordovaInterfaceImpl((AppCompatActivity) getActivity()), Config.getPluginEntries(), Config.getPreferences());
            return v;
        }else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }



    /** 加载动画 */
    private void animateProgress(final ProgressBar bar, int max) {
        ValueAnimator mProgressAnimator = ValueAnimator.ofInt(0, max).setDuration(2000);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bar.setProgress((Integer) animation.getAnimatedValue());
                // The bar is hidden only when an animated value reaches exactly 100, which happens
                // at the end of the animation started for progress 100.
                if ((Integer) animation.getAnimatedValue() == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        mProgressAnimator.start();
    }


    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        readArguments();
        // The isRegistered guard prevents the exception EventBus throws when the same subscriber
        // registers twice, since registerEvents may register as well.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        WebView.setWebContentsDebuggingEnabled(false);

    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Unregisters when the view goes away, so later events do not reach a fragment without a
        // view.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void registerEvents() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /*************************************** EventBus *************************************************/
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onEvent(StockChangeEvent event){
        if(event == null)
            return;

        L.i(logTag,"StockChangeEvent--->code:"+event.code+"  stockCode:"+stockCode);
        // An event for the stock already shown does nothing; stockCode starts as "", so an event
        // with an empty code is also ignored.
        if (TextUtils.equals(this.stockCode, event.code))
            return;

        this.stockName = event.name;
        this.stockCode = event.code;
        this.marketType = event.market;

        // A light page is requested whenever no external skin is active.
        boolean isLight = !SkinManager.getInstance().isExternalSkin();
        String url = WebviewUrlUtils.getUrlWithViewType(viewType, stockCode, marketType, event.type, stockName,isLight);
        this.webviewUrl = url;
        loadWebviewUrl();
    }


    /**
     * 暂停webView
     */
    @Override
    public void onPause() {
        super.onPause();
        // cordovaWebView is assigned only in the first branch of onCreateView, so every lifecycle
        // hook checks it for null.
        if (cordovaWebView != null) {
            cordovaWebView.handlePause(multitasking);
        }
    }

    /**
     * 恢复webView
     */
    @Override
    public void onResume() {
        super.onResume();

        if(cordovaWebView == null)return;
        cordovaWebView.handleResume(multitasking);
    }

    /**
     * 启动webView
     */
    @Override
    public void onStart() {
        super.onStart();
        if (cordovaWebView != null) {
            cordovaWebView.handleStart();
        }

        // needsLoad is cleared only once a URL is known.
        if (!TextUtils.isEmpty(webviewUrl)) {
            if (needsLoad) {
                needsLoad = false;
            }
        }
    }


    /**
     * 停止webview
     */
    @Override
    public void onStop() {
        super.onStop();
        if (cordovaWebView == null) {
            return;
        }
        cordovaWebView.handleStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cordovaWebView != null) {
            // Cache and history are cleared while the engine still exists, before handleDestroy
            // tears it down.
            cordovaWebView.clearCache();
            cordovaWebView.clearHistory();
            cordovaWebView.handleDestroy();
        }
    }



    /**
     * Only the view type is stored; the URL comes later from StockChangeEvent.
     */
    public static OtherWebviewPageFragment newInstance(int type){
        OtherWebviewPageFragment fragment = new OtherWebviewPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("viewType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

}
