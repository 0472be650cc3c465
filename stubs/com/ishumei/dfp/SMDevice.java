// Plain stand-in for the Shumei device-fingerprint service (not served, not rebuilt): the device id
// is the one the app's own DeviceIdStore keeps.
package com.ishumei.dfp;

import com.ishumei.dfp.device.DeviceIdStore;
import com.michael.corelib.config.CoreConfig;

public class SMDevice {
    public static String getDeviceId() {
        return DeviceIdStore.getDeviceId(CoreConfig.getContext());
    }
}
