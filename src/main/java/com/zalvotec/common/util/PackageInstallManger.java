/*
 * Reports whether one of three fixed packages is installed; each public check passes its package
 * name to one private helper that asks the PackageManager for that package's info.
 */
package com.zalvotec.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.michael.corelib.config.CoreConfig;

/**
 * 判断应用管理工具类
 */

public class PackageInstallManger {

    /**
     * 是否安装微信
     */
    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    /**
     * 是否安装微博
     */
    public static boolean isWeiboInstalled(Context context) {
        return isPackageInstalled(context, "com.sina.weibo");
    }

    /**
     * 是否安装QQ
     */
    public static boolean isQQInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }


    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            // Flag 0 requests no optional details; the call alone is enough, since it throws
            // NameNotFoundException when the package is absent.
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pi != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed ends here: the message is logged under the tag
            // "LoginManager" and the method falls through to false.
            CoreConfig.LOGD("LoginManager", e != null ? e.getMessage() : "");
        }
        return false;
    }

}
