// Stand-in for the MSA (移动安全联盟) device identifier SDK's library entry, which loads the SDK's
// native part; the stand-in has none and only notes the call.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

public class JLibrary {

    public static void InitEntry(Context context) {
        Log.d("MsaStandIn", "InitEntry " + context.getPackageName());
    }
}
