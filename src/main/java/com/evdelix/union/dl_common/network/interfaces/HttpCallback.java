/*
 * Result callback; RequestManager passes the HTTP status or -1 to onFail.
 */
package com.evdelix.union.dl_common.network.interfaces;

public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String error);
}
