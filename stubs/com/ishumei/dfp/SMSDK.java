// Plain stand-in for the Shumei device-fingerprint service (not served, not rebuilt): it makes a
// random id where the service would issue one.
package com.ishumei.dfp;

import android.content.Context;

import java.util.UUID;

public class SMSDK {
    public String NewGuid(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
