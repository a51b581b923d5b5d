/*
 * Declares analytics session calls: Context setup, pause and resume tracking, named events with
 * string key-value attributes, and page start and end marks that each take a view name.
 */
package com.evdelix.plugin_common_classes.protocol;

import android.content.Context;

import java.util.Map;

public interface IUmengProtocol {
    void setSessionContinueMillis(long mills);

    void init(Context context);

    void onPause(Context context);

    void onResume(Context context);

    void onEvent(Context context, String eventID, Map<String, String> keyValueM);

    void onPageStart(String viewName);

    void onPageEnd(String viewName);
}
