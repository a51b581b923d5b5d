/*
 * A listener that receives a real-name status as an int.
 */
package com.evdelix.plugin_core.callback;

public interface RealNameCallback {

    void onRealNameCallback(int realNamStatus);

}
