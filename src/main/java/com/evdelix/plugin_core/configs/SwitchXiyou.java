/*
 * Host switch variant that reports SDK type 2. It shows a generic game-center title and hides the
 * logout page logo. The user-center URL falls back to the default when empty, and the plugin
 * update, analysis and recall URLs match the other variant.
 */
package com.evdelix.plugin_core.configs;

import android.text.TextUtils;
import android.view.View;

import com.evdelix.core.Url;

/**
 * 实现多个不同游戏的switch开关逻辑
 */
public class SwitchXiyou implements IHostSdkSwitch {
    @Override
    public String getUserCenterDialogUrl(String url) {
        // A null or empty url both fall back to Url.USER_CENTER_URL.
        return TextUtils.isEmpty(url) ? Url.USER_CENTER_URL : url;
    }

    @Override
    public int getSdkType() {
        // Type 2, where SwitchEvdelix reports 1.
        return 2;
    }

    @Override
    public String getUserCenterWebViewDefaultTitle() {
        return "游戏中心";
    }

    @Override
    public void showLogoInLogoutPage(View logo) {
        //不显示logo
        if (logo != null && logo.getVisibility() == View.VISIBLE) {
            // INVISIBLE hides the logo but keeps its space in the layout, so the rest of the
            // logout page does not shift. A null logo is skipped.
            logo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getPluginUpdateUrl() {
        //TODO 这个地址是否放到Url里面
        return "https://api.example/v1/game/sdkReplacePlan";
    }

    @Override
    public String getAnalysisUrl() {
        //TODO 这个地址是否放到Url里面
        return "https://api.example/v1/getClickData";
    }

    @Override
    public String getPluginRecallUrl() {
        return Url.RECALL_URL;
    }
}
