// Stand-in for Tencent's GDT (Guangdiantong) user-action SDK. Nothing is sent: the actions it is
// told are kept in memory and logged. init makes the SDK's internal instance (g_2.mInstance), as
// the real SDK has one once it is initialised.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    private static final String TAG = "GDTActionStandIn";
    private static final List<String> actions = new ArrayList<>();
    private static String userActionSetId;
    private static String appSecretKey;

    public static synchronized void init(Context context, String actionSetId, String secretKey) {
        userActionSetId = actionSetId;
        appSecretKey = secretKey;
        if (g_2.mInstance == null) {
            g_2.mInstance = new g_2();
        }
        Log.d(TAG, "init userActionSetId=" + actionSetId);
    }

    public static void logAction(String actionType) {
        record(actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        record(actionType + " " + actionParam);
    }

    private static synchronized void record(String entry) {
        actions.add(entry);
        Log.d(TAG, "logAction " + entry + " (set " + userActionSetId + ")");
    }

    /** Test hook: the user action set id the last init() got (null before). */
    public static synchronized String getUserActionSetId() {
        return userActionSetId;
    }

    /** Test hook: the actions told so far, oldest first, as "TYPE" or "TYPE {json params}". */
    public static synchronized List<String> getActions() {
        return new ArrayList<>(actions);
    }

    /** Test hook: forgets the actions and the init, and drops g_2.mInstance. */
    public static synchronized void clear() {
        actions.clear();
        userActionSetId = null;
        appSecretKey = null;
        g_2.mInstance = null;
    }
}
