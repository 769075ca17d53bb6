package com.zenleren.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ApplicationUtil {

    private final Context mContext;
    private final PackageManager mPackageManager;
    private final ApplicationInfo mAppInfo;

    public ApplicationUtil(Context context) {

        mContext = context;
        mAppInfo = context.getApplicationInfo();
        mPackageManager = context.getPackageManager();
    }

    /**
     *
     * @return the packaged android app label name
     */
    public String getApplicationLabel(){
        String appName;

        // Falls back to nonLocalizedLabel when the package manager gives no label. That field can
        // itself be null, and calling toString on it would then throw.
        if (mPackageManager.getApplicationLabel(mAppInfo) != null) {
            appName = mPackageManager.getApplicationLabel(mAppInfo).toString();
        }
        else {
            appName = mAppInfo.nonLocalizedLabel.toString();
        }

        return appName;
    }

    /**
     * Returns the id of the drawable with the given name if it exists
     * @param iconName name of the drawable resource
     * @return the app icon id if no such drawable exists
     */
    public int getIconIdentifier(String iconName){
        int iconId = 0;
        if (iconName != null){
            iconId = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        }

        // iconId is 0 if no drawable matches the name
        if (iconId < 1){
            iconId = mAppInfo.icon;
        }

        return iconId;
    }

}
