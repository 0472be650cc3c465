// Stand-in for the location service (a device): it answers with the location kept in the app's
// settings under "lbs_longitude" / "lbs_latitude", which a test or the start example sets, and
// posts it on RxBus as a LocationEvent when one is set.
package com.zalvotec.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.hwangjr.rxbus.RxBus;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.who.event.LocationEvent;

public class LbsUtils {
    /**
     * The last known position; 0 until requestLocation finds one.
     */
    public static double longitude;
    public static double latitude;

    public static void requestLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SettingManager.PREFS_NAME, Context.MODE_PRIVATE);
        longitude = Double.parseDouble(prefs.getString("lbs_longitude", "0"));
        latitude = Double.parseDouble(prefs.getString("lbs_latitude", "0"));
        if (longitude != 0 || latitude != 0) {
            RxBus.get().post(new LocationEvent(longitude, latitude));
        }
    }
}
