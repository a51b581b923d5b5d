/*
 * Holds an event name and a creation time and turns them into a JSON object.
 */
package com.evdelix.plugin_core.test;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event; sent as {"event": …, "create_time": …}.
 */
public class AnalysisEventBean {
    private String event;
    private long create_time;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null event removes the key, so the JSON then holds only create_time.
            jsonObject.put("event", event);
            jsonObject.put("create_time", create_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
