/*
 * Builds the app's custom tips dialogs and a centered toast from layouts and ids looked up by name
 * at runtime in the host app's resources, so those resources must exist in that package.
 * showDialog shows a title, message, button and extra text. showDialog2 replaces the text with a
 * WebView that loads a URL. Both pass click and dismiss handling to listeners supplied by the
 * caller and clear the window background so only the inflated layout is drawn.
 */
package com.evdelix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class TipsUtil {

    public static void showDialog(Activity activity, String title, String msg, String button, String extra, boolean cancelable, View.OnClickListener buttonClickListener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // getIdentifier resolves names at runtime, so the layout "tips_dialog" and the ids title,
        // msg, button and extra must be defined in the app; it returns 0 for a name it cannot
        // find.
        View view = activity.getLayoutInflater().inflate(activity.getResources().getIdentifier("tips_dialog", "layout", activity.getPackageName()), null);
        TextView tv_title = view.findViewById(activity.getResources().getIdentifier("title", "id", activity.getPackageName()));
        TextView tv_msg = view.findViewById(activity.getResources().getIdentifier("msg", "id", activity.getPackageName()));
        TextView tv_button = view.findViewById(activity.getResources().getIdentifier("button", "id", activity.getPackageName()));
        TextView tv_extra = view.findViewById(activity.getResources().getIdentifier("extra", "id", activity.getPackageName()));
        // title, msg and button must be non-null because isEmpty is called on each; an empty one
        // hides its view instead of leaving a blank gap.
        if (!title.isEmpty()) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        if (!msg.isEmpty()) {
            tv_msg.setText(msg);
        } else {
            tv_msg.setVisibility(View.GONE);
        }
        if (!button.isEmpty()) {
            tv_button.setText(button);
        } else {
            tv_button.setVisibility(View.GONE);
        }
        // extra is set without an empty check, so its view stays visible even when the text is
        // blank.
        tv_extra.setText(extra);
        builder.setView(view);
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        // The listener is attached to the button view itself, so a click does not close the dialog
        // unless the listener dismisses it.
        tv_button.setOnClickListener(buttonClickListener);
        // getWindow is available after create; a transparent window background lets the layout's
        // own shape show through.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    public static void showDialog2(Activity activity, String url, String button, String extra, boolean cancelable, View.OnClickListener buttonClickListener, DialogInterface.OnDismissListener dismissListener) {
        // Uses the app style named inputDialog as the dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, activity.getResources().getIdentifier("inputDialog", "style", activity.getPackageName()));
        View view = activity.getLayoutInflater().inflate(activity.getResources().getIdentifier("tips_dialog_web", "layout", activity.getPackageName()), null);
        WebView webView = view.findViewById(activity.getResources().getIdentifier("page", "id", activity.getPackageName()));
        TextView tv_button = view.findViewById(activity.getResources().getIdentifier("button", "id", activity.getPackageName()));
        TextView tv_extra = view.findViewById(activity.getResources().getIdentifier("extra", "id", activity.getPackageName()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        // A wide viewport together with overview mode scales the page down to fit the width of the
        // view.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Returning false from both overloads keeps link navigation inside this WebView instead of
        // handing it to another app; the String overload serves older API levels.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Loading starts before the dialog is shown, so the page may already be rendering when it
        // appears.
        webView.loadUrl(url);
        if (!button.isEmpty()) {
            tv_button.setText(button);
        } else {
            tv_button.setVisibility(View.GONE);
        }
        tv_extra.setText(extra);
        builder.setView(view);
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        tv_button.setOnClickListener(buttonClickListener);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    public static void showToastCenter(Activity activity, String msg) {
        Toast toast = new Toast(activity);
        // The root of the "tips_toast" layout must be a TextView, or this cast throws
        // ClassCastException.
        TextView tv = (TextView) activity.getLayoutInflater().inflate(activity.getResources().getIdentifier("tips_toast", "layout", activity.getPackageName()), null);
        tv.setText(msg);
        toast.setView(tv);
        // Centered on screen with zero offsets, and shown for LENGTH_LONG.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
