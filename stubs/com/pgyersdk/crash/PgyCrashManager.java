// Stand-in for the Pgyer (蒲公英) crash reporting SDK. Nothing is sent: register is kept and logged.
package com.pgyersdk.crash;

import android.util.Log;

public class PgyCrashManager {
    private static int registerCount;

    /**
     * Only counts, unlike Pgyer, which installs a handler for uncaught crashes.
     */
    public static synchronized void register() {
        registerCount++;
        Log.d("PgyerStandIn", "crash manager registered (" + registerCount + ")");
    }

    /** Test hook: how many times register() ran. */
    public static synchronized int getRegisterCount() {
        return registerCount;
    }
}
