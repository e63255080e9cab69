/*
 * Shows toasts in two ways: through one shared Toast held in a static field, which showToast,
 * showToastCenter and the instance methods reuse and retext, or through fresh one-off toasts that
 * skip that reuse and its throttling. The shared path drops a repeat of the same message until
 * more than two seconds pass since the previous call. toastCancel discards both the shared Toast
 * and the singleton.
 */
package com.sellalia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public class ToastUtils {

    private static final String TAG = "ToastUtils";

    /**
     * This is the time of the previous shared-toast call, updated on every call even when the
     * toast is suppressed.
     */
    private static long oneTime = 0;
    private static long twoTime = 0;

    // 单例模式, 保证内存中管理Toast的对象只会有1个
    private static ToastUtils mToastUtils;

    protected static Toast toast = null;

    private static String oldMsg;

    private ToastUtils(Context context) {
        toast = Toast.makeText(context.getApplicationContext(), null, Toast.LENGTH_SHORT);
    }

    public static synchronized ToastUtils getInstance(Context c) { // 防止在多线程调用出现异常
        if (null == mToastUtils) {
            mToastUtils = new ToastUtils(c);
        }
        return mToastUtils;
    }

    public static void showLongToast(String str) { // Toast必须要在主线程显示, 否则报错
        Toast.makeText(QlMobileApp.getInstance().getContext(), str, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context c, String str) { // Toast必须要在主线程显示, 否则报错
        if (c == null || StringUtils.isEmpty(str)) {
            return;
        }
        WeakReference<Context> cf = new WeakReference<Context>(c.getApplicationContext()); // 弱引用
        if (null == toast) {
            toast = Toast.makeText(cf.get(), str, Toast.LENGTH_SHORT);
            toast.show();
            oldMsg = str;
            twoTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            // Repeat check: with message A shown at 0 ms, A again at 1500 ms is suppressed and
            // moves oneTime to 1500, so A at 3000 ms is also suppressed (a 1500 ms gap). Only a
            // pause longer than 2000 ms shows it again, while a different message shows at once.
            if (TextUtils.equals(str, oldMsg)) {
                if (twoTime - oneTime > 2000L) {
                    toast.show();
                }
            } else {
                oldMsg = str;
                toast.setText(str);
                toast.show();
            }
        }
        oneTime = twoTime;
    }

    public static void showToast(Context c, int resId) { // Toast必须要在主线程显示, 否则报错
        showToast(c, c.getString(resId));
    }

    public static void showToastCenter(Context c, String str) { // Toast必须要在主线程显示, 否则报错
        WeakReference<Context> cf = new WeakReference<Context>(c.getApplicationContext()); // 弱引用
        if (null == toast) {
            toast = Toast.makeText(cf.get(), str, Toast.LENGTH_SHORT);
            // Gravity is set only when this call creates the shared Toast. If showToast created it
            // first, centering is not applied, and once it is set here, later showToast calls also
            // appear centered.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            oldMsg = str;
            twoTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if (TextUtils.equals(str, oldMsg)) {
                if (twoTime - oneTime > 2000L) {
                    toast.show();
                }
            } else {
                oldMsg = str;
                toast.setText(str);
                toast.show();
            }
        }
        oneTime = twoTime;
    }

    @SuppressLint("CheckResult")
    public static void showRxToast(String str) {
        // observeOn moves the display onto the main thread, so this may be called from a
        // background thread. The returned subscription is dropped, hence the CheckResult
        // suppression.
        Observable.just(str)
                .observeOn(AndroidSchedulers.mainThread()) // 主线程观察者(观察Android主线程)
                .subscribe((Consumer<String>) s -> ToastUtils.showToastDefault(str));
    }

    /**
     * 显示短时间的Toast
     *
     * @param str
     */
    public static void showToastDefault(String str) {
        Toast.makeText(QlMobileApp.getInstance().getContext(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 防多次弹出的对象置空
     */
    public void toastCancel() {
        if (toast != null) {
            toast.cancel();
            // Clearing both fields makes the next getInstance build a new Toast and the next
            // showToast create one.
            toast = null;
        }
        mToastUtils = null;
    }

    public void showMessage(final int message) {
        // This relies on the shared toast created by getInstance, so after toastCancel,
        // getInstance must be called again first.
        toast.setText(message);
        toast.show();
    }

    public void showMessage(final String message) {
        toast.setText(message);
        toast.show();
    }
}
