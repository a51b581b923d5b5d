/*
 * Robolectric tests cover the user-center dialog, its WebView and page interface, the logout and
 * tourist-tips dialogs, and a checkable list item. setUp fixes the device ID, clears static
 * dialogs and the SDK switch, launches the main activity, waits for the plugin to report user info
 * and installs a user with id "u1". Tests open the page through the proxy, act on views, clients
 * or the page interface, and then check dialog state, started intents, and the calls recorded by
 * UnionSdkInner and by the game's native bridge. Page-interface calls run on a separate thread
 * named JavaBridge, and the main looper is idled after them so work posted to the UI thread has
 * run.
 */
package com.evdelix.plugin_core.user_center;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.*;
import android.widget.*;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.core.Url;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.configs.SwitchXiyou;
import com.evdelix.plugin_core.proxy.ProxyImpl;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.evdelix.user_center.UserCenterCallbackInner;
import com.lz.Global;
import com.lz.MainActivity;
import com.lz.R;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Fixed device ID; the dialog's user id, the guest account name and the debug and device info
     * are all expected to carry it.
     */
    private static final String ID = "a1b2c3d4e5f60718";
    /**
     * The tests open and close the user center only through this proxy.
     */
    private final ProxyImpl proxy = new ProxyImpl();
    private Activity act;
    private UnionUserInfo user = new UnionUserInfo();

    @Before
    public void setUp() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, ID);
        // The same key goes into both Settings tables, so the ID is found whichever one is read.
        Settings.System.putString(cr, Settings.Secure.ANDROID_ID, ID);
        // statics left by an earlier test
        set(DialogManger.class, "userCenterDialog", null);
        set(DialogManger.class, "logoutDialog", null);
        set(HostSdkSwitchManager.class, "sdkSwitch", null);
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the plugin is loaded once UserCenterCallback reaches the stand-in through its loader
        waitFor(() -> UserCenterCallback.getUnionUserInfo() != null);
        // The id "u1" prefixes the play-time preference keys set in closingChecksPlayTime.
        user.setUnion_user_id("u1");
        EvdelixSdkApi.mUnionUserInfo = user;
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        // Writes a static field by reflection; passing null resets it.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper between checks;
        // the final assert fails the test on timeout.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** The WebView calls the page's interface on its own bridge thread. */
    private static <T> T bridge(Callable<T> call) throws Exception {
        // The call runs on its own thread named JavaBridge; a failure inside comes back as an
        // ExecutionException from get, and a hang as a timeout after 10 seconds.
        FutureTask<T> f = new FutureTask<>(call);
        new Thread(f, "JavaBridge").start();
        T result = f.get(10, TimeUnit.SECONDS);
        // Idling afterwards runs whatever the interface posted to the UI thread, so the caller can
        // assert on its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private UserCenterDialog open(String url) {
        // An empty url makes the page load USER_CENTER_URL; the returned dialog is the one
        // DialogManger holds as current.
        proxy.showUsercenter(act, user, "1.0", "arm64", url);
        return DialogManger.getUserCenterDialog();
    }

    private static UserCenterWebView web(Dialog d) {
        return d.findViewById(R.id.uc_webview);
    }

    private static int vis(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    private static List<String> callsSince(int n) {
        // A view of the calls recorded since the count n was taken.
        return UnionSdkInner.getCalls().subList(n, UnionSdkInner.getCalls().size());
    }

    private void assertViewed(String url) {
        Intent i = shadowOf(act).getNextStartedActivity();
        // Action and data are joined into one string so a failed assert shows both.
        assertEquals(Intent.ACTION_VIEW + " " + url, i.getAction() + " " + i.getDataString());
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The game logs in, so the stand-in has a user and the adapter's logout listener is set. */
    private void login() throws InterruptedException {
        Global.nativeAndroid.callNative("login", "{}");
        waitFor(() -> gameGot("loginSuccess"));
    }

    private static boolean gameGot(String name) {
        // Matches the call name, the first element of each recorded native call.
        return Global.nativeAndroid.getCalls().stream().anyMatch(c -> c[0].equals(name));
    }

    private static WebResourceRequest req(String url) {
        return req(url, true);
    }

    /**
     * A minimal GET request; mainFrame false stands for a subresource such as an image.
     */
    private static WebResourceRequest req(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void userCenterShowsLoadsAndCloses() throws Exception {
        UserCenterDialog d = open("");
        LayoutParams lp = d.getWindow().getAttributes();
        // The dialog window fills the screen and has the fullscreen flag.
        assertEquals(LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(LayoutParams.MATCH_PARENT, lp.height);
        assertNotEquals(0, lp.flags & LayoutParams.FLAG_FULLSCREEN);
        UserCenterWebView wv = web(d);
        ShadowWebView sw = shadowOf(wv);
        assertEquals(Url.USER_CENTER_URL, sw.getLastLoadedUrl());

        sw.setCanGoBack(true);
        // Progress 100 hides the loading text and bar and shows back, because the view can go
        // back.
        sw.getWebChromeClient().onProgressChanged(wv, 100);
        assertEquals(GONE, vis(d, R.id.tv_loading));
        assertEquals(GONE, vis(d, R.id.wb_progressbar));
        assertEquals(VISIBLE, vis(d, R.id.tv_back));
        d.findViewById(R.id.tv_back).performClick();
        assertEquals(1, sw.getGoBackInvocations());
        sw.setCanGoBack(false);
        // A new title checks canGoBack again, now false, which hides back.
        sw.getWebChromeClient().onReceivedTitle(wv, "t");
        assertEquals(GONE, vis(d, R.id.tv_back));

        TextView expand = d.findViewById(R.id.evdelix_uc_expansion);
        View box = d.findViewById(R.id.ll_uc_view_root);
        // The collapsed width is kept so that collapsing again can be checked to restore it.
        int width = box.getLayoutParams().width;
        expand.performClick();
        assertEquals("退出全屏", expand.getText().toString());
        assertEquals(LayoutParams.MATCH_PARENT, box.getLayoutParams().width);
        expand.performClick();
        assertEquals("全屏", expand.getText().toString());
        assertEquals(width, box.getLayoutParams().width);

        int n = UnionSdkInner.getCalls().size();
        // Tapping the root closes the page and shows the float window again.
        d.findViewById(R.id.ll_evdelix_usercenter_root).performClick();
        assertFalse(d.isShowing());
        assertTrue(callsSince(n).contains("showFloatWindow"));

        // A non-empty url is loaded as given.
        d = open("https://uc.example/pay");
        assertEquals("https://uc.example/pay", shadowOf(web(d)).getLastLoadedUrl());
        proxy.dismissUsercenter(act);
        assertFalse(d.isShowing());

        // before the plugin's loader is set there is no user info; the page opens all the same
        Field loader = UserCenterCallback.class.getDeclaredField("mDexClassLoader");
        loader.setAccessible(true);
        Object plugin = loader.get(null);
        try {
            // With no plugin loader there is no user info, yet the page still opens.
            UserCenterCallback.setDexClassLoader(null);
            assertTrue(open("").isShowing());
        } finally {
            // The loader is put back so later tests still reach the plugin.
            loader.set(null, plugin);
        }
    }

    // Landscape: closing the expanded page gives the game its orientation back
    @Test
    @Config(qualifiers = "land")
    public void closingExpandedPageRestoresLandscape() {
        UserCenterDialog d = open("");
        TextView expand = d.findViewById(R.id.evdelix_uc_expansion);
        expand.performClick();
        // On a landscape screen, expanding switches the activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        d.dismiss();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        // A shown-again dialog starts collapsed, so the first click expands it.
        d.show();
        expand = d.findViewById(R.id.evdelix_uc_expansion);
        expand.performClick();
        assertEquals("退出全屏", expand.getText().toString());
    }

    @Test
    public void closingChecksPlayTime() {
        int n = UnionSdkInner.getCalls().size();
        // With no play-time preferences, closing the addiction page opens no other dialog, so the
        // latest dialog is still d.
        UserCenterDialog d = open(Url.ADDICTION_URL);
        d.dismiss();
        assertSame(d, latest());

        // The key is the user id "u1" followed by the setting name.
        PreferenceUtil.putInt(act, "u1user_anti_type", 0);
        open(Url.ADDICTION_URL).dismiss();
        // Anti type 0 makes closing the addiction page show the tourist tips.
        assertTrue(latest() instanceof TouristTipsDialog && latest().isShowing());
        latest().dismiss();
        d = open("");
        d.dismiss();
        assertSame(d, latest());
        // Closing any other page with only anti type 0 neither shows tips nor logs out.
        assertFalse(callsSince(n).contains("logout"));

        // Zero play time left makes closing any page log out and show the tips.
        PreferenceUtil.putInt(act, "u1user_canplay_time", 0);
        open("").dismiss();
        assertTrue(callsSince(n).contains("logout"));
        assertTrue(latest() instanceof TouristTipsDialog);
    }

    @Test
    public void pageInterfaceReachesPlugin() throws Exception {
        login();
        UserCenterDialog d = open("");
        Field f = UserCenterDialog.class.getDeclaredField("userId");
        f.setAccessible(true);
        // The dialog takes its user id from the ANDROID_ID set in setUp.
        assertEquals(ID, f.get(d));
        // The page reaches this interface under the name "UnionSDK".
        UserCenterJsInterface js = (UserCenterJsInterface) shadowOf(web(d)).getJavascriptInterface("UnionSDK");
        assertEquals("guest_" + ID, new JSONObject(bridge(js::getUnionUserInfo)).getString("userAccount"));
        assertEquals(ID, new JSONObject(bridge(js::getDebugInfo)).getString("userId"));
        assertEquals(ID, new JSONObject(bridge(js::getDeviceInfo)).getString("androidId"));
        // These four calls run together on one bridge thread, and their effects are checked after
        // the idle.
        bridge(() -> {
            js.resetLoop(7);
            js.realNameCallback(1);
            js.jumpToBrowser("https://site.example/");
            js.invokeRealName();
            return null;
        });
        // resetLoop sets the login popup interval; realNameCallback sets the current user's
        // real-name type.
        assertEquals(7, UserCenterCallbackInner.getLoginPopupShowInterval());
        assertEquals(1, UnionSdkInner.getCurrentUser().getUnion_realname_type());
        assertViewed("https://site.example/");
        // invokeRealName closes the open dialog and opens a new user center on the addiction page.
        assertFalse(d.isShowing());
        assertEquals(Url.ADDICTION_URL, shadowOf(web(DialogManger.getUserCenterDialog())).getLastLoadedUrl());
        bridge(() -> { js.logout(); return null; });
        // logout from the page only asks for confirmation with a LogoutDialog.
        assertTrue(latest() instanceof LogoutDialog);
        // the game's side of a logout touches views, so it must come on the UI thread
        List<Boolean> onUi = new ArrayList<>();
        EvdelixSdkApi.setLogoutCallBack(new UnionCallBack() {
            public void onSuccess(Object o) { onUi.add(Looper.myLooper() == Looper.getMainLooper()); }
            public void onFailure(String msg) { }
        });
        bridge(() -> { js.backToLogin("expired"); return null; });
        assertNull(UnionSdkInner.getCurrentUser());
        // backToLogin clears the current user and calls the game's logout callback exactly once,
        // on the main looper.
        assertEquals("[true]", onUi.toString());
    }

    @Test
    public void logoutDialogConfirmAndCancel() throws Exception {
        login();
        UserCenterDialog d = open("");
        // The logo is shown by default.
        DialogManger.showLogoutDialog(new LogoutDialog(act));
        Dialog dlg = latest();
        assertEquals(VISIBLE, vis(dlg, R.id.evdelix_logo));
        dlg.findViewById(R.id.tv_cancel).performClick();
        // Cancel closes only the confirmation and leaves the user center open.
        assertFalse(dlg.isShowing());
        assertTrue(d.isShowing());

        DialogManger.showLogoutDialog(new LogoutDialog(act));
        dlg = latest();
        dlg.findViewById(R.id.tv_comfir).performClick();
        // Confirm closes both dialogs, clears the user and, later, makes the game reload.
        assertFalse(dlg.isShowing() || d.isShowing());
        assertNull(UnionSdkInner.getCurrentUser());
        waitFor(() -> gameGot("reload"));

        set(HostSdkSwitchManager.class, "sdkSwitch", new SwitchXiyou());
        new LogoutDialog(act).show();
        // With the SwitchXiyou switch set, the logo is made invisible.
        assertEquals(INVISIBLE, vis(latest(), R.id.evdelix_logo));
    }

    @Test
    public void touristTipsButtons() {
        TouristTipsDialog t = new TouristTipsDialog(act);
        t.show();
        t.findViewById(R.id.evdelix_tv_close_prevent).performClick();
        // The close button only dismisses the tips.
        assertFalse(t.isShowing());
        t = new TouristTipsDialog(act);
        t.show();
        // The confirm button dismisses the tips and opens the user center on the addiction page.
        t.findViewById(R.id.evdelix_tv_prevent_sure).performClick();
        assertFalse(t.isShowing());
        UserCenterDialog d = DialogManger.getUserCenterDialog();
        assertTrue(d.isShowing() && Url.ADDICTION_URL.equals(shadowOf(web(d)).getLastLoadedUrl()));
    }

    @Test
    public void webViewLinksAndLoadError() {
        UserCenterDialog d = open("");
        UserCenterWebView wv = web(d);
        WebViewClient c = shadowOf(wv).getWebViewClient();
        // tel: links and .apk downloads leave the WebView as VIEW intents and count as handled.
        assertTrue(c.shouldOverrideUrlLoading(wv, req("tel:10086")));
        assertViewed("tel:10086");
        assertTrue(c.shouldOverrideUrlLoading(wv, req("https://dl.example/game.apk")));
        assertViewed("https://dl.example/game.apk");
        // Ordinary https pages stay in the WebView.
        assertFalse(c.shouldOverrideUrlLoading(wv, req("https://uc.example/a")));
        // no app answers weixin: links
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(c.shouldOverrideUrlLoading(wv, req("weixin://dl/business")));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        ImageView noNet = new ImageView(act);
        Button reload = new Button(act);
        wv.setImageView(noNet);
        wv.setReloadBtn(reload);
        // Pages loaded from file URLs may not read other file URLs.
        assertFalse(wv.getSettings().getAllowFileAccessFromFileURLs());
        WebResourceError lookup = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // an image that fails to load leaves the page shown
        c.onReceivedError(wv, req("https://img.example/a.png", false), lookup);
        // The error is on a subresource, so the page stays shown.
        assertEquals(VISIBLE, wv.getVisibility());
        String bad = "https://uc.example/bad";
        // A main-frame error hides the page and shows the error text, the no-network image and the
        // reload button.
        c.onReceivedError(wv, req(bad), lookup);
        assertEquals(GONE, wv.getVisibility());
        assertEquals(VISIBLE, vis(d, R.id.tv_load_error));
        assertTrue(noNet.getVisibility() == VISIBLE && reload.getVisibility() == VISIBLE);
        // Reload loads the failed URL again and restores the page view.
        reload.performClick();
        assertEquals(bad, shadowOf(wv).getLastLoadedUrl());
        assertEquals(VISIBLE, wv.getVisibility());
        assertEquals(GONE, vis(d, R.id.tv_load_error));
        assertNotEquals(VISIBLE, noNet.getVisibility());
    }

    @Test
    public void checkableLayoutKeepsTextAndTriangleInStep() {
        CheckableRelativeLayout l = new CheckableRelativeLayout(act);
        CheckedTextView text = l.findViewById(R.id.evdelix_uc_item_ctv);
        CheckBox triangle = l.findViewById(R.id.evdelix_uc_item_cb_triangle);
        // Starting from checked, each round expects all three views to agree before toggling:
        // true, then false, then true.
        l.setChecked(true);
        for (boolean on : new boolean[]{true, false, true}) {
            assertEquals("" + on + on + on, "" + l.isChecked() + text.isChecked() + triangle.isChecked());
            l.toggle();
        }
    }
}
