package com.evdelix.union.dl_base.adapter;

/**
 * Account events the SDK reports on its own; override the ones of interest.
 */
public class ActionListenerAdapter {
    /** The player logged out inside the SDK's own UI. */
    public void onAccountLogout() {
    }
}
