/*
 * Queues listeners until this callback's onSuccess runs, then calls onSuccess(null) on each queued
 * listener once and clears the queue. Listeners added after that are called at once. onFailure
 * ignores failure, so queued listeners stay pending.
 */
package com.evdelix.plugin_core.callback;

import com.evdelix.core.interfaces.UnionCallBack;

import java.util.ArrayList;
import java.util.List;

public class PluginInitCallback implements UnionCallBack {

    private volatile boolean isInit = false;
    List<UnionCallBack> unionCallBacks = new ArrayList<>();

    public void addUnionCallBack(UnionCallBack unionCallBack) {
        if (isInit) {
            unionCallBack.onSuccess(null);
        } else {
            unionCallBacks.add(unionCallBack);
        }
    }

    @Override
    public void onSuccess(Object data) {
        // The flag is set before the queue is drained, so a listener that adds another listener
        // from inside its onSuccess gets an immediate call and does not change the list during the
        // loop.
        isInit = true;
        if (unionCallBacks.size() > 0) {
            for (UnionCallBack unionCallBack : unionCallBacks) {
                unionCallBack.onSuccess(null);
            }
            unionCallBacks.clear();
        }
    }

    @Override
    public void onFailure(String info) {

    }
}
