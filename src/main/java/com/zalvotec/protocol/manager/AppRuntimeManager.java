/*
 * Singleton, obtained through SingleInstanceManager, that reports app and device facts: version
 * code and name, installation id, distribution channel, device model, screen size and the HTTP
 * User-Agent. init must run first, because every instance method reads the stored context. The
 * static getVersionCode uses App's context instead, so it works without init.
 */
package com.zalvotec.protocol.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.michael.corelib.coreutils.Environment;
import com.michael.corelib.coreutils.SingleInstanceManager;
import com.umeng.analytics.AnalyticsConfig;
import com.zalvotec.common.util.ChannelUtils;
import com.zalvotec.common.util.Installation;
import com.zalvotec.who.App;

/**
 * app 运行管理类
 *
 */
public class AppRuntimeManager implements SingleInstanceManager.SingleInstanceBase {
    /**
     * Null until init is called, so instance methods that dereference it throw
     * NullPointerException before then.
     */
    private Context context;
    /**
     * Not public, so callers go through getInstance.
     */
    protected AppRuntimeManager() {
    }
    public static final AppRuntimeManager getInstance() {
        return SingleInstanceManager.getSingleInstanceByClass(AppRuntimeManager.class);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    //获取版本号
    public static int getVersionCode() {
        // Falls back to 0 both when the package lookup throws and when it returns null.
        int versionCode;
        try {
            PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 0;
        }
        return versionCode;
    }
    //获取版本名
    public String getVersionName() {
        String versionName;
        try {
            // Any exception is caught here, including the NullPointerException from a context not
            // yet set by init, and yields "0.0".
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "0.0";
        }
        return versionName;
    }

    /**
     * 获取唯一的APP ID
     * @return
     */
    public String getInstallation() {
        return Installation.getId(context);
    }

    /**
     * 获取APP Channel（增加Wolf_前缀）
     * @return
     */
    public String getChannel() {
        // 获取Channel用于统计
        String channel = AnalyticsConfig.getChannel(context);
        String channelPrefix;
        // The prefix leaves exactly one underscore after Wolf: "_abc" and "abc" both become
        // "Wolf_abc" before ChannelUtils normalizes the result.
        if (channel.startsWith("_")) {
            channelPrefix = "Wolf";
        }
        else {
            channelPrefix = "Wolf_";
        }
        channel = channelPrefix + channel;
        channel = ChannelUtils.normalizeChannel(channel);
        return channel;
    }

    /**
     * 获取APP Channel（不增加Wolf_前缀）
     * @return
     */
    public String getRawChannel() {
        // 获取Channel用于统计
        return AnalyticsConfig.getChannel(context);
    }

    /**
     * 获取设备信息
     * @return
     */
    public String getDeviceModel() {
        // For example, model "X1" on a 1080 by 1920 screen gives "X1(1080*1920)".
        return Build.MODEL + "(" + getScreenResolution() + ")";
    }

    /**
     * 获取分辨率信息
     * @return
     */
    public String getScreenResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public int getScreenWidth(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取DisplayMetrics
     * @return
     */
    public DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 获取APP context
     * @return
     */
    public Context getAppContext() {
        // Returns the application context behind the stored one, so the result is the same whether
        // init received an Activity or the Application.
        return context.getApplicationContext();
    }

    /**
     * http请求时发送UserAgent
     * @return
     */
    public String getUserAgent() {
        // Takes the fixed string from getAppVersion, not the package versionName, so the version
        // sent in the User-Agent can differ from getVersionName.
        return "sswdOnline/Android " + AppRuntimeManager.getInstance().getAppVersion() + " (" + Build.MODEL + "; " + Build.VERSION.RELEASE + "; " + Environment.getScreenWithHeight(context) + ")";
    }

    /**
     * 获取app版本号
     * @return
     */
    public String getAppVersion(){
        return "8.5.0";
    }
}
