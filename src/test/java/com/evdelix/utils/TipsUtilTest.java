/*
 * One test opens the TipsUtil dialogs and toast on a set-up activity and reads the resulting
 * views. showDialog hides each of the title, message and button views whose text is empty, shows
 * the extra text, honours the cancelable flag, and routes the button to the click listener and
 * dismissal to the dismiss listener. showDialog2 loads a URL into the page WebView, and
 * showToastCenter shows a long toast centred on screen.
 */
package com.evdelix.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.lz.R;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TipsUtilTest {
    @Test
    public void dialogsAndToastShowWhatTheyAreGiven() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        View.OnClickListener click = v -> events.add("click");

        // Every text but the extra one is empty, so those views are gone.
        TipsUtil.showDialog(act, "", "", "", "附加", true, click, null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.msg).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.button).getVisibility());
        TextView extra = d.findViewById(R.id.extra);
        assertEquals(View.VISIBLE, extra.getVisibility());
        assertEquals("附加", extra.getText().toString());

        TipsUtil.showDialog(act, "标题", "内容", "好的", "", false, click, x -> events.add("dismiss"));
        d = ShadowDialog.getLatestDialog();
        assertEquals("标题", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals("内容", ((TextView) d.findViewById(R.id.msg)).getText().toString());
        TextView button = d.findViewById(R.id.button);
        assertEquals("好的", button.getText().toString());
        // Passing false makes the dialog not cancelable.
        assertFalse(shadowOf(d).isCancelable());
        button.performClick();
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The button click and the dismiss listener fire in that order.
        assertEquals("[click, dismiss]", events.toString());

        String url = "https://page.example/notice.html";
        TipsUtil.showDialog2(act, url, "知道了", "", true, click, null);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(url, shadowOf((WebView) d.findViewById(R.id.page)).getLastLoadedUrl());
        d.findViewById(R.id.button).performClick();
        // The button click adds one more event, for three in all.
        assertEquals(3, events.size());

        TipsUtil.showToastCenter(act, "网络异常");
        Toast t = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, t.getGravity());
        assertEquals(Toast.LENGTH_LONG, t.getDuration());
        // The toast's view is a TextView holding the message.
        assertEquals("网络异常", ((TextView) t.getView()).getText().toString());
    }
}
