/*
 * Reads the running app's version code and name, or another package's debuggable flag, from the
 * PackageManager. Each method returns a default instead of throwing: -1, an empty string or false,
 * when the context or PackageManager is null or the package is not found.
 */
package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * Returns the version code of the app, or -1 if it is not available
     * 
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        if (context == null)
            return versionCode;
        
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
            return versionCode;
        
        PackageInfo packageInfo;
        try {
            // Flags 0 requests just the basic PackageInfo, which carries versionCode and
            // versionName.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is logged only while DebugingUtils.shouldDebug is true, and -1 is
            // returned.
            DebugingUtils.e(PackageUtils.class, e.getMessage(), e);
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        
        if (context == null)
            return versionName;
        
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
            return versionName;
        
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Whatever PackageInfo holds replaces the empty default.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugingUtils.e(PackageUtils.class, e.getMessage(), e);
        }
        return versionName;
    }

    /**
     * 
     * @param context
     * @param packageName,e.g. context.getPackageName()
     * @return
     */
    public static boolean isDebuggable(Context context, String packageName) {
        boolean debuggable = false;
        // A null context or an empty packageName skips the lookup and yields false.
        if (context != null && !StringUtils.isEmpty(packageName)) {

            PackageManager pm = context.getPackageManager();
            if (pm == null)
                return debuggable;
            PackageInfo appInfo;
            try {
                appInfo = pm.getPackageInfo(packageName, 0);
                if (appInfo != null && appInfo.applicationInfo != null) {
                    // Tests the FLAG_DEBUGGABLE bit of the application flags; any nonzero result
                    // means debuggable.
                    debuggable = (0 != (appInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Unlike the other methods, this prints the trace unconditionally instead of going
                // through DebugingUtils.
                e.printStackTrace();
            }

        }
        
        return debuggable;
    }

}
