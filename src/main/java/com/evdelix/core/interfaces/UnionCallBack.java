package com.evdelix.core.interfaces;

/**
 * Result of an asynchronous SDK call, shared by the host and the plugin.
 */
public interface UnionCallBack<T> {
    /**
     * BHttpUtil calls exactly one of the two, on the main looper.
     */
    void onSuccess(T t);

    void onFailure(String msg);
}
