/*
 * Reads the country ISO code and the operator name from the SIM through TelephonyManager. Both
 * methods return null when the telephony service is unavailable, and only on CDMA phones do they
 * fall back to the network's value when the SIM value is null or empty.
 */
package com.zenleren.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierUtil {

    private final TelephonyManager mTelephonyManager;

    public CarrierUtil(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Gets the current device's country ISO code
     * @return the country ISO code
     */
    public String getCountry(){
        String countryIso = null;

        if (mTelephonyManager != null) {
            countryIso = mTelephonyManager.getSimCountryIso();

            // Only CDMA phones take this fallback; other phone types return the SIM value even
            // when it is empty.
            if(mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA &&
                    (countryIso == null || countryIso.isEmpty()) ){
                countryIso = mTelephonyManager.getNetworkCountryIso();
            }
        }

        return countryIso;
    }

    /**
     * Gets the mobile operator name from the SIM card
     * @return the mobile operator name
     */
    public String getName(){
        String carrierName = null;

        if (mTelephonyManager != null) {
            carrierName = mTelephonyManager.getSimOperatorName();

            // Uses the same CDMA-only rule as getCountry, but falls back to the network operator
            // name.
            if(mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA &&
                    (carrierName == null || carrierName.isEmpty()) ){
                carrierName = mTelephonyManager.getNetworkOperatorName();
            }
        }

        return carrierName;
    }

}
