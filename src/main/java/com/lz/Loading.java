/*
 * Manages a single full-screen image, drawn from the "bg" drawable, that covers the game while it
 * loads. showLoadingView creates it on first use or moves the existing one to the end of
 * Global.rootLayout's children so it draws on top. hideLoadingView removes and releases it on the
 * UI thread, so the next show rebuilds it.
 */
package com.lz;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Loading {
    private static ImageView launchScreenImageView;
    private static FrameLayout.LayoutParams params;
    public static void showLoadingView() {
        MainActivity activity = Global.main;
        if (launchScreenImageView == null) {
            launchScreenImageView = new ImageView(activity);
            Resources resources = activity.getResources();
            Drawable launchScreenDrawable = resources.getDrawable(resources.getIdentifier("bg", "drawable", activity.getPackageName()));
            launchScreenImageView.setImageDrawable(launchScreenDrawable);
            launchScreenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            params
                    = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }else {
            // A view can belong to only one parent, so it is detached before being added again.
            FrameLayout parent = (FrameLayout)launchScreenImageView.getParent();
            if(parent!=null) {
                parent.removeView(launchScreenImageView);
            }
        }
        Global.rootLayout.addView(launchScreenImageView, params);
    }

    public static void hideLoadingView() {
        Global.main.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (launchScreenImageView == null)
                    return;
                Global.rootLayout.removeView(launchScreenImageView);
                Drawable drawable = launchScreenImageView.getDrawable();
                launchScreenImageView.setImageDrawable(null);
                // Clearing the drawable's callback drops its reference to the view, so the
                // discarded view can be collected.
                drawable.setCallback(null);
                launchScreenImageView = null;
            }
        });
    }
}
