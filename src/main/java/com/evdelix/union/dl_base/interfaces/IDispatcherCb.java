package com.evdelix.union.dl_base.interfaces;

import org.json.JSONObject;

/**
 * Result of a channel call: a code the adapters switch on and the data that goes with it.
 */
public interface IDispatcherCb {
    /**
     * ChannelInterface always passes an object, empty when there is nothing to report.
     */
    void onFinished(int code, JSONObject data);
}
