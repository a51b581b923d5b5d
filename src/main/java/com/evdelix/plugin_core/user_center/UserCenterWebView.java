package com.evdelix.plugin_core.user_center;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The user center page. BaseWebView hides the page (GONE) on a load error and shows it again when
 * its reload button is clicked; the load-error text given by setTextView follows that: shown while
 * the page is hidden, hidden while the page is visible.
 */
public class UserCenterWebView extends BaseWebView {

    private TextView loadErrorText;

    public UserCenterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The chrome client is shared (getInstance), so the callback of the page now shown is handed to it.
     */
    public void setProgressCallback(IWebViewProgressCallback callback) {
        // getContext() also becomes the context the shared client starts the file picker from.
        UserCenterChromeClient.getInstance(getContext()).setProgressCallback(callback);
    }

    public void setTextView(TextView textView) {
        loadErrorText = textView;
    }

    @Override
    public void setVisibility(int visibility) {
        // Every visibility change is mirrored, not only BaseWebView's: INVISIBLE also shows the
        // error text.
        super.setVisibility(visibility);
        if (loadErrorText != null) {
            loadErrorText.setVisibility(visibility == VISIBLE ? GONE : VISIBLE);
        }
    }
}
