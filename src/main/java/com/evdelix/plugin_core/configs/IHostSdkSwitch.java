/*
 * Covers each point where host SDK variants differ: titles, URLs, the SDK type code and how the
 * logout page logo is shown.
 */
package com.evdelix.plugin_core.configs;

import android.view.View;

/**
 * 解决sdk之间不同的switch逻辑
 */
public interface IHostSdkSwitch {

    /**
     * Implementations return the given URL, or a default when it is empty.
     */
    String getUserCenterDialogUrl(String url);

    int getSdkType();

    String getUserCenterWebViewDefaultTitle();

    void showLogoInLogoutPage(View logOutDialogLogo);

    String getPluginUpdateUrl();

    String getAnalysisUrl();

    String getPluginRecallUrl();
}
