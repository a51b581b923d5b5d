/*
 * Two no-argument callbacks for permission success and failure.
 */
package com.evdelix.union.dl_base.utils;

public interface IPermissionCallback {
    void onPermissionSuccess();

    void onPermissionFail();
}
