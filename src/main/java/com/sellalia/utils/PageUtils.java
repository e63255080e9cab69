/*
 * Starts screens and web pages by building Intents and passing them to Context.startActivity. Each
 * launcher does nothing when the context is null, and the URL launchers also do nothing when the
 * URL is null or empty. The web launchers put the same extras on the Intent: title, url and an
 * isHideTitle string. Each overload then adds one extra of its own. Two launchers pick their
 * target activity by whether the URL contains the text "http:".
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellalia.common.bean.StockCfgInfo;
import com.sellalia.main.activity.CordovaWebViewActivity;
import com.sellalia.main.activity.OtherWebViewPageActivity;
import com.sellalia.main.activity.WebViewActivity;
import com.sellalia.router.ARouterUtils;

public class PageUtils {

    private static final String TAG = "PageUtils";

    /**
     * 进入tab
     * @param pageId
     */
    public static void enterPage(Context context, Class pageId){
        if(context == null){
            return;
        }
        // pageId is the Activity class to launch, and the Intent carries no extras.
        Intent intent = new Intent();
        intent.setClass(context, pageId);
        context.startActivity(intent);
    }

    /**
     * 进入隐私页面
     */
    public static void enterPrivacy(Context context, Class pageId, String label){
        if(context == null){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, pageId);
        intent.putExtra("label", label);
        context.startActivity(intent);
    }


    /**
     * 进入列表
     * @param context
     * @param stockCfgInfo
     */
    public static void enterListPage(Context context, StockCfgInfo stockCfgInfo){

    }

    /**
     * 使用webview打开页面
     */
    public static void openUrlPage(Context context, String title, String url, boolean isHideTitle){
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent toWeb = new Intent(context, WebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // an application context.
        toWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toWeb.putExtra("title", title);
        toWeb.putExtra("url", url);
        // The boolean is sent as a string with inverted values: true becomes "0" and false becomes
        // "1". Any reader of this extra has to use the same mapping.
        toWeb.putExtra("isHideTitle", isHideTitle == true ? "0" : "1");
        L.i(TAG, "url-->" + url);
        context.startActivity(toWeb);
    }

    /**
     * Passes display_nav through unchanged. Unlike the other web launchers it sets no
     * FLAG_ACTIVITY_NEW_TASK, so the page joins the caller's task.
     */
    public static void openUrlPageForNavigationBarStyle(Context context, String display_nav, String url){
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent toWeb = new Intent(context, OtherWebViewPageActivity.class);
        toWeb.putExtra("display_nav", display_nav);
        toWeb.putExtra("url", url);
        L.i(TAG, "url-->" + url);
        context.startActivity(toWeb);
    }

    /**
     * 使用webview打开页面
     */
    public static void openUrlPageInOrtherWebview(Context context, String title, String url, boolean isHideTitle) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent toWeb;
        if (url.indexOf("http:") == -1){
            toWeb = new Intent(context, CordovaWebViewActivity.class);
        }else{
            toWeb = new Intent(context, OtherWebViewPageActivity.class);
        }
        toWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toWeb.putExtra("title", title);
        toWeb.putExtra("url", url);
        toWeb.putExtra("isHideTitle", isHideTitle == true ? "0" : "1");
        L.i(TAG, "url-->" + url);
        context.startActivity(toWeb);
    }

    /**
     * Splits URLs the same way as openUrlPageInOrtherWebview. URLs containing "http:" go to the
     * routed service; the rest, https included, open in CordovaWebViewActivity.
     */
    public static void openUrlPageZhht(Context context, String title, String url, boolean isHideTitle){
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The routed service's openH5WebView gets the raw boolean isHideTitle, not the "0"/"1"
        // string used below. The return means the Cordova path never runs for these URLs.
        if (url.contains("http:")) {
            // http地址交给路由服务打开
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService())
                    .ifPresent(service -> service.openH5WebView(context, title, url, isHideTitle));
            return;
        }

        Intent toWeb = new Intent(context, CordovaWebViewActivity.class);
        toWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toWeb.putExtra("title", title);
        toWeb.putExtra("url", url);
        toWeb.putExtra("isHideTitle", isHideTitle == true ? "0" : "1");
        context.startActivity(toWeb);
    }

    /**
     * Hands the URL to the system with ACTION_VIEW, so whichever installed app handles the Uri
     * opens it. If no app handles it, startActivity throws ActivityNotFoundException.
     */
    public static void openUrlToBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    /**
     * 使用webview打开页面
     */
    public static void openUrlPage(Context context, String title, String url, boolean isHideTitle, boolean showRecallView) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent toWeb = new Intent(context, WebViewActivity.class);
        toWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toWeb.putExtra("title", title);
        toWeb.putExtra("url", url);
        toWeb.putExtra("isHideTitle", isHideTitle == true ? "0" : "1");
        // Sent as a boolean under "show_recall_view", unlike isHideTitle, which is a string.
        toWeb.putExtra("show_recall_view", showRecallView);
        L.i(TAG, "url-->" + url);
        context.startActivity(toWeb);
    }

    public static void openUrlPage(Context context, String title, String url, boolean isHideTitle, String javaScriptName) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent toWeb = new Intent(context, WebViewActivity.class);
        toWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toWeb.putExtra("title", title);
        toWeb.putExtra("url", url);
        toWeb.putExtra("isHideTitle", isHideTitle == true ? "0" : "1");
        // Otherwise this Intent is the same as the one built by the four-argument openUrlPage.
        toWeb.putExtra("javaScriptName", javaScriptName);
        L.i(TAG, "url-->" + url);
        context.startActivity(toWeb);
    }

    /**
     * This overload sends no isHideTitle extra and stores from_which_page as an int extra instead.
     */
    public static void openUrlPage(Context context, String title, String url, int from_which_page){
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent toWeb = new Intent(context, WebViewActivity.class);
        toWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toWeb.putExtra("title", title);
        toWeb.putExtra("url", url);
        toWeb.putExtra("from_which_page", from_which_page);
        L.i(TAG, "url-->" + url);
        context.startActivity(toWeb);
    }
}
