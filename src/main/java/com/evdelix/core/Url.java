package com.evdelix.core;

/**
 * Addresses of the SDK's services.
 */
public class Url {
    /** Asks whether a newly installed plugin version must be recalled. */
    public static final String RECALL_URL = "https://sdk-host.example/v1/game/sdkRecall";
    /** Default page of the user center dialog. */
    public static final String USER_CENTER_URL = "https://user-center.example/index.html";
    /** Anti-addiction (real-name) page of the user center. */
    public static final String ADDICTION_URL = "https://user-center.example/addiction.html";
}
