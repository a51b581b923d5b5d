/*
 * WebView subclass for the user center pages. It sets up a JavaScript bridge named UnionSDK,
 * cookies, DOM storage and the chrome client. Its WebViewClient hands tel:, weixin: and .apk links
 * to other apps through ACTION_VIEW. When a main-frame load fails, the view hides itself. If a
 * no-network image was set, it shows that image and a reload button, which reloads the failed URL.
 * The caller supplies the image and the button through the setters, and forwards activity results
 * to the chrome client through onActivityResult.
 */
package com.evdelix.plugin_core.user_center;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.utils.LogUtil;

public class BaseWebView extends WebView {

    private ImageView noNetIv;
    private Button reloadBtn;
    /**
     * URL of the last failed load; the reload button loads it again.
     */
    private String failingUrl;
    private UserCenterChromeClient userCenterChromeClient;
    private UnionUserInfo userInfo;

    public Button getReloadBtn() {
        return reloadBtn;
    }

    public void setReloadBtn(Button reloadBtn) {
        this.reloadBtn = reloadBtn;
    }

    public  ImageView getNoNetIv() {
        return noNetIv;
    }

    public void setNoNetIv(ImageView noNetIv) {
        this.noNetIv = noNetIv;
    }

    /**
     * Alias of getNoNetIv and setNoNetIv; both pairs read and write the same noNetIv field.
     */
    public ImageView getImageView() {
        return noNetIv;
    }

    public void setImageView(ImageView imageView) {
        noNetIv = imageView;
    }

    public BaseWebView(Context context) {
        super(context);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UnionUserInfo getUserInfo() {
        return userInfo;
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebview(){
        UserCenterJsInterface objectForJS = new UserCenterJsInterface();
        // Page scripts reach UserCenterJsInterface under the global name UnionSDK.
        addJavascriptInterface(objectForJS, "UnionSDK");
        WebSettings settings = getSettings();
        settings.setAppCacheEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        // File access stays on, but pages loaded from file URLs cannot read other file URLs.
        settings.setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote content debugging is turned on only for debuggable builds; the KITKAT gate
            // matches the API level that added setWebContentsDebuggingEnabled.
            boolean isDebug = (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ;
            if(isDebug) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Kept in a field so onActivityResult can forward results to this client.
        userCenterChromeClient = UserCenterChromeClient.getInstance(getContext());
        setWebChromeClient(userCenterChromeClient);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("shouldOverrideUrlLoading = " + url);

                boolean retValue = false;


                if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    retValue = true;
                }else if(url.startsWith("weixin:")){
                    // If no app handles the weixin: scheme, startActivity throws and a toast asks
                    // the user to install the app; the link is still treated as handled.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getContext(),"请先安装微信",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    retValue = true;
                }else if(url.endsWith(".apk")){
                    final Intent intent= new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    getContext().startActivity(intent);
                    retValue = true;
                }
                return retValue;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("shouldOverrideUrlLoading = " + request.getUrl().toString());
                    String url = request.getUrl().toString();

                    if(url.startsWith("tel:")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    }else if(url.startsWith("weixin:")){
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(),"请先安装微信",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        return true;
                    }else if(url.endsWith(".apk")){
                        final Intent intent= new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        getContext().startActivity(intent);
                        return true;
                    }else{
                        return false;
                    }
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("request++++++++++++++++++++" + request.getUrl());
                    // Failures of subresources such as images or scripts are ignored; only a
                    // main-frame failure switches to the error view.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    failingUrl = request.getUrl().toString();
                }
                setVisibility(View.GONE);

                // Only the image is null-checked, so a caller that sets the image must also set
                // the reload button before any error.
                if(getImageView() != null){
                    getImageView().setVisibility(View.VISIBLE);
                    getReloadBtn().setVisibility(View.VISIBLE);
                    // Sets the reload listener again on each error; each call replaces the one
                    // before.
                    initListener();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d("failingUrl++++++++++++++++++++" +failingUrl);
                BaseWebView.this.failingUrl = failingUrl;
                setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

    /**
     * On click it reloads failingUrl and shows the page again. INVISIBLE, unlike GONE, keeps the
     * image's and button's space in the layout.
     */
    private void initListener() {
        getReloadBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(failingUrl);
                setVisibility(View.VISIBLE);
                getImageView().setVisibility(View.INVISIBLE);
                getReloadBtn().setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        userCenterChromeClient.onActivityResult(requestCode, resultCode, intent);
    }
}
