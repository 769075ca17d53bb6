package com.zenleren.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.Locale;

public class BatteryUtil {

    private Intent mBatteryStatus;

    public BatteryUtil(Context context){
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the last sticky battery intent without registering
        // anything. The value is a snapshot taken at construction and is not updated afterwards.
        mBatteryStatus = context.registerReceiver(null, intentFilter);
    }

    /**
     * Returns 1 if battery is charging or 0 if is not charging
     * @return 1 when charging or full, 0 otherwise
     */
    public int isCharging() {
        int status = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
        return (isCharging ? 1 : 0);
    }

    /**
     * Returns the battery level in American format
     * @return string with the battery level
     */
    public String getBatteryLevel(){
        int level = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // For example, level 45 and scale 100 gives 0.450. If either extra is missing, the -1
        // defaults give 1.000.
        double batteryLevel = level / (double)scale;
        String US_FORMAT = "%.3f";
        // Locale.US forces a dot as the decimal separator whatever the device locale.
        String formatBatteryLevel = String.format(Locale.US, US_FORMAT, batteryLevel);

        return formatBatteryLevel;
    }

}
