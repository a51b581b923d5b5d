// Stand-in for the MSA (移动安全联盟) device identifier SDK. The OAID comes from a phone maker's
// identifier service, which this stand-in has no way to reach: InitSdk answers "not supported",
// as the real SDK does on a device without such a service, unless a test set the next device's
// OAID with setNextOaid.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSdkHelper {
    /** The real SDK's code for "this device offers no identifier service". */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private static String nextOaid;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid;
        synchronized (MdidSdkHelper.class) {
            oaid = nextOaid;
            nextOaid = null;
        }
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return oaid != null;
            }

            @Override
            public String getOAID() {
                return oaid == null ? "" : oaid;
            }
        };
        int code = oaid != null ? 0 : INIT_ERROR_DEVICE_NOSUPPORT;
        if (isLogOn) {
            Log.d("MsaStandIn", "InitSdk " + context.getPackageName() + ": supported " + supplier.isSupported() + ", code " + code);
        }
        listener.OnSupport(supplier.isSupported(), supplier);
        return code;
    }

    /** Test hook: the next InitSdk call only answers as a device whose vendor service gives this OAID. */
    public static synchronized void setNextOaid(String oaid) {
        nextOaid = oaid;
    }
}
