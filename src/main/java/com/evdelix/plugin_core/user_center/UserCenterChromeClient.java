package com.evdelix.plugin_core.user_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdelix.plugin_core.utils.LogUtil;

/**
 * One chrome client shared by the user center pages: reports the loading progress and title to
 * the current page's callback and opens the system file picker for the page's file inputs.
 */
public class UserCenterChromeClient extends WebChromeClient {

    /**
     * The activity result reaches onActivityResult only with this code; any other code is ignored.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 10010;

    /**
     * One instance for the process: the progress callback and the waiting file callback belong to
     * whichever page set them last.
     */
    private static UserCenterChromeClient instance;
    private Context mContext;
    private IWebViewProgressCallback progressCallback;
    private ValueCallback<Uri[]> filePathCallback;

    private UserCenterChromeClient() {
    }

    /**
     * Keeps the latest context it is given (the activity of the page): the file picker starts from it.
     * EvdelixSdkApi.onActivityResult passes its stored activity, which is null until onCreate.
     */
    public static UserCenterChromeClient getInstance(Context context) {
        if (instance == null) {
            instance = new UserCenterChromeClient();
        }
        if (context != null) {
            // A null context keeps the previous one, so the picker can still start from an earlier
            // activity.
            instance.mContext = context;
        }
        return instance;
    }

    public void setProgressCallback(IWebViewProgressCallback callback) {
        progressCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Fires for every load that reaches 100, not once per page.
        if (newProgress == 100 && progressCallback != null) {
            progressCallback.onProgressFinish();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (progressCallback != null) {
            progressCallback.onPageFinished(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
        // A picker still open is cancelled, otherwise the page never gets an answer to it.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is offered; fileChooserParams is not read.
            intent.setType("*/*");
            ((Activity) mContext).startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
        } catch (Exception e) {
            // The picker did not start (mContext not an Activity, or no app takes the intent): the
            // callback is dropped and false tells the WebView no chooser is shown.
            e.printStackTrace();
            filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * Hands the chosen file (or null when cancelled) to the waiting page once; EvdelixSdkApi
     * delivers the same result twice (here and through the dialog), the second finds nothing waiting.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // A cancel or a missing intent gives null, which the page takes as no file. Only the one
        // Uri from getData is passed on.
        Uri uri = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
        LogUtil.d("选择文件结果：" + uri);
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        filePathCallback = null;
    }
}
