/*
 * Robolectric tests play the game's side. game() hands a function name and JSON to
 * Global.nativeAndroid.callNative, and the checks read what the app sent back to the game through
 * sent(), what the host recorded in UnionSdkInner.getCalls() through called(), log lines, dialogs
 * and static fields. Most tests call start(), which builds MainActivity, takes it to visible and
 * waits until the adapter reports hasInit; the first test stops earlier to see calls made before
 * init. setUp clears the static plugin, user and call state so one test's plugin does not carry
 * into the next, and await idles the main looper for up to 10 seconds while a condition is false.
 */
package com.evdelix.union;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.evdelix.core.UnionSdkInner;
import com.evdelix.core.common.bean.UnionUserInfo;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.callback.PluginInitCallback;
import com.evdelix.plugin_core.user_center.UserCenterCallback;
import com.evdelix.union.dl_base.utils.IPermissionCallback;
import com.evdelix.union.dl_base.utils.PermissionTools;
import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.common.SwitchDomainManager;
import com.evdelix.union.dl_common.utils.SPUtil;
import com.lz.Global;
import com.lz.LocalServer;
import com.lz.MainActivity;
import com.lz.SDK;
import com.lz.sdk.EvdelixSDKAdapter;
import com.lz.sdk.EvdelixSDKAdapter1;
import com.pgyersdk.feedback.PgyerFeedbackManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The game's calls through the adapters and ChannelInterface to the SDK host and the plugin stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelInterfaceTest {
    /**
     * Written as ANDROID_ID in setUp; login answers carry it as uid, and an empty value makes
     * login ask for a reload instead.
     */
    private static final String ID = "a1b2c3d4e5f60718";
    /**
     * j turns the single quotes into double quotes; product_count and real_pay_money reach PayInfo
     * as product_amount 3 and total_charge 648, and 648 becomes total_amount=6.48 in the order
     * info, so the amount is counted in hundredths.
     */
    private static final String CHARGE = j("{'order_id':'o1','role_uid':'ru','role_name':'rn','role_level':'9','server_id':'s1',"
            + "'server_name':'sn','product_name':'Gems','product_id':'p1','pay_info':'pi','product_count':3,"
            + "'real_pay_money':648,'notify_url':'https://n.example/cb','extra_data':'x'}");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Read by reflection from the static adapter field of SDK once onCreate has run.
     */
    private EvdelixSDKAdapter1 adapter;
    private LocalServer server;

    @Before
    public void setUp() {
        // The host's statics outlive a test: each test starts with no plugin loaded.
        EvdelixSdkApi.pluginInitCallback = new PluginInitCallback();
        EvdelixSdkApi.setDexClassLoader(null);
        EvdelixSdkApi.mUnionUserInfo = null;
        // Cleared so that called() sees only the calls made during this test.
        UnionSdkInner.getCalls().clear();
        // Restores the id that loginAnswersGameOrReloadsWithLoadingView blanks.
        setAndroidId(ID);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void initLoadsAssetPluginThenRunsEarlyLoginOnly() throws Exception {
        create();
        // Step the main looper until the plugin is loaded: its queued initSdk has not run yet.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // runOneTask is used instead of idle because idling would also run the queued init;
        // sleeping while the looper is idle gives the background load time to set the class
        // loader.
        while (ReflectionHelpers.getStaticField(EvdelixSdkApi.class, "mDexClassLoader") == null) {
            assertTrue(System.currentTimeMillis() < end);
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        }
        assertFalse(adapter.hasInit);
        // Each call made before init still returns true, yet only the login is held, as
        // waitForLogin shows.
        game("login", "{}");
        game("charge", CHARGE);
        game("reportRole", j("{'server_id':'s1'}"));
        game("onLoginRsp", j("{'union_user_id':'u1'}"));
        assertTrue(adapter.waitForLogin);
        // Making the activity visible lets init run, after which the held login is answered
        // exactly once.
        controller.start().resume().visible();
        await(() -> adapter.hasInit);
        assertFalse(adapter.waitForLogin);
        assertEquals(1, sent("loginSuccess").size());
        // The charge, role report and login response sent before init are dropped rather than
        // replayed, and no user info is stored.
        assertFalse(called("pay") || called("uploadUserData") || called("onLoginRsp"));
        assertNull(EvdelixSdkApi.mUnionUserInfo);
        // Offline: the asset plugin was copied to the cache and loaded from there.
        File cached = new File(activity.getCacheDir(), "evdelix/evdelix_app_plugin.apk");
        // Compares the asset and the cached copy byte for byte.
        try (InputStream in = activity.getAssets().open("evdelix_sdk.apk")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(cached.toPath()));
        }
        assertTrue(UnionSdkInner.getCalls().contains("setPackageName com.evdelix.core"));
        // The trailing space limits the match to a call named init followed by its argument, not
        // another name that starts with init.
        assertTrue(called("init "));
    }

    @Test
    public void loginAnswersGameOrReloadsWithLoadingView() throws Exception {
        start();
        setAndroidId("");
        // With no loading view present, hideLoading leaves the root layout empty.
        game("hideLoading", "");
        assertEquals(0, Global.rootLayout.getChildCount());
        // An empty ANDROID_ID makes login send reload once, add the loading image at index 0 and
        // send no loginSuccess.
        game("login", "{}");
        assertEquals(1, sent("reload").size());
        assertTrue(Global.rootLayout.getChildAt(0) instanceof ImageView);
        assertTrue(sent("loginSuccess").isEmpty());
        setAndroidId(ID);
        game("login", "{}");
        // Compared as a string, so the key order game_id, channel_id, game_name, game_ver,
        // game_channel_id, session_id, uid must stay as written; session_id comes from the host's
        // current user and uid from ANDROID_ID.
        assertEquals(j("{'game_id':'1001','channel_id':'3001','game_name':'H5 Game','game_ver':'1.0.0','game_channel_id':'4001','session_id':'"
                + UnionSdkInner.getCurrentUser().getSession_id() + "','uid':'" + ID + "'}"), sent("loginSuccess").get(0));
    }

    @Test
    public void logoutAndSdkAccountLogoutReload() throws Exception {
        start();
        game("login", "{}");
        // The game's logout sends one reload and clears the host's current user.
        game("logout", "{}");
        assertEquals(1, sent("reload").size());
        assertNull(UnionSdkInner.getCurrentUser());
        game("login", "{}");
        // A logout from the user center, after a fresh login, gives the same reload and empty
        // user, taking the reload count to 2.
        UserCenterCallback.logout(activity, "切换账号");
        assertEquals(2, sent("reload").size());
        assertNull(UnionSdkInner.getCurrentUser());
    }

    @Test
    public void chargeGoesToAlipayWhichAnswersUnpaid() throws Exception {
        start();
        game("charge", CHARGE);
        // The game's charge fields reach the host pay call as a PayInfo; the exact toString text
        // is compared, so field names and their order matter.
        assertTrue(UnionSdkInner.getCalls().contains("pay PayInfo{order_id=o1, role_uid=ru, role_name=rn, role_level=9, server_id=s1, "
                + "server_name=sn, product_name=Gems, product_id=p1, pay_info=pi, product_amount=3, total_charge=648, "
                + "notify_url=https://n.example/cb, extra_data=x}"));
        // The payment answer arrives later, so the test waits for the failure log with a null
        // reason before checking that no success line was logged.
        await(() -> logged("evdelix_union", "支付失败: null"));
        assertEquals("out_trade_no=o1&subject=Gems&total_amount=6.48", PayTask.getLastOrderInfo());
        assertTrue(logged(EvdelixSDKAdapter1.TAG, "充值接口调用成功"));
        assertFalse(logged("evdelix_union", "支付成功"));
    }

    @Test
    public void reportRoleRenamesKeysForPlugin() throws Exception {
        start();
        // Game keys are renamed or kept and role_update_time is added empty: server_id becomes
        // serverID, role_level becomes roleLevel, role_create_time stays as it is.
        game("reportRole", j("{'action':'levelUp','server_id':'s1','server_name':'sn','role_id':'r1','role_name':'rn','role_level':'9',"
                + "'vip_level':'2','balance':'100','party_name':'pt','role_create_time':'t1'}"));
        JSONObject want = new JSONObject(j("{'action':'levelUp','serverID':'s1','serverName':'sn','roleID':'r1','roleName':'rn',"
                + "'roleLevel':'9','vipLevel':'2','balance':'100','partyName':'pt','role_create_time':'t1','role_update_time':''}"));
        JSONObject got = UnionSdkInner.getUserData();
        // Equal sizes plus the per-key comparison mean the plugin gets no extra or missing keys.
        assertEquals(want.length(), got.length());
        for (Iterator<String> keys = want.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, want.get(key), got.get(key));
        }
    }

    @Test
    public void loginRspReachesHostPluginAndFeedback() throws Exception {
        start();
        // union_realname_type is a number in the game JSON, and it is read back along with the
        // string fields.
        game("onLoginRsp", j("{'union_user_id':'u42','union_user_account':'acc','union_realname_type':2,'session_id':'s9'}"));
        UnionUserInfo u = EvdelixSdkApi.mUnionUserInfo;
        // The user object stored on EvdelixSdkApi is the very instance the host received.
        assertSame(u, UnionSdkInner.getLoginRspUser());
        assertEquals("u42 acc 2 s9", u.getUnion_user_id() + " " + u.getUnion_user_account() + " "
                + u.getUnion_realname_type() + " " + u.getSession_id());
        // The feedback manager's last registration carries the union user id among its extra
        // params.
        assertEquals("u42", PgyerFeedbackManager.getLastRegistered().getMoreParams().get("用户uid"));
    }

    @Test
    public void backKeyWithoutSdkExitUiAsksAndContinueDismisses() throws Exception {
        start();
        // Without an SDK exit UI the app shows its own confirmation dialog, whose negative button
        // exits and positive button continues.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Button stay = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("继续游戏", stay.getText().toString());
        stay.performClick();
        // Idling runs the tasks the click queued on the main looper before the dialog state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Continuing sends no onExitGame to the game and leaves the activity running.
        assertTrue(sent("onExitGame").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void olderAdapterSendsWholeLoginResultAndReloadsOnLogout() throws Exception {
        start();
        // Resetting the init callback and the recorded calls lets the second init, with the older
        // adapter, be observed on its own.
        EvdelixSdkApi.pluginInitCallback = new PluginInitCallback();
        UnionSdkInner.getCalls().clear();
        SDK.init(new EvdelixSDKAdapter());
        await(() -> called("init "));
        game("login", "{}");
        // The older adapter sends only uid and session_id, in that order, rather than the full id
        // set.
        assertEquals(j("{'uid':'" + ID + "','session_id':'" + UnionSdkInner.getCurrentUser().getSession_id() + "'}"),
                sent("loginSuccess").get(0));
        game("logout", "{}");
        assertEquals(1, sent("reload").size());
    }

    @Test
    public void lifecycleReachesHostAndLoadedPluginAndPermissionTools() throws Exception {
        create();
        controller.start().resume();
        // Start and resume already set the SDK context, but the host receives no calls until the
        // activity is visible.
        assertSame(activity, EvdelixSdkApi.getContext());
        assertTrue(UnionSdkInner.getCalls().isEmpty());
        controller.visible();
        await(() -> adapter.hasInit);
        boolean[] granted = {false};
        PermissionTools.getInstance().requestReadPhonePermission(activity, new IPermissionCallback() {
            public void onPermissionSuccess() {
                granted[0] = true;
            }

            public void onPermissionFail() {
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result delivered to the activity reaches both PermissionTools, which answers the
        // callback, and the host, which records the request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted[0]);
        assertTrue(called("onRequestPermissionsResult " + request.requestCode));
        controller.pause().stop().destroy();
        // Pause, stop and destroy are each forwarded to the host.
        assertTrue(UnionSdkInner.getCalls().containsAll(Arrays.asList("onPause", "onStop", "onDestroy")));
    }

    @Test
    public void domainAnswerRestoredAndSaved() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String key = "evdelix_agent_domain_key";
        // A saved answer with switch false and one pay domain is in place before the manager
        // starts.
        SPUtil.putString(ctx, key, j("{'switch':false,'domain':[{'url':'https://pay1.example/','host':'pay1.example'}]}"));
        // Clearing the singleton makes getInstance build a new manager for this test.
        ReflectionHelpers.setStaticField(SwitchDomainManager.class, "sInstance", null);
        // Set to true first, so the false read after initDomain shows the saved switch overwrote
        // it.
        SwitchDomainManager.multipleDomainSwitch = true;
        SwitchDomainManager m = SwitchDomainManager.getInstance();
        m.initDomain(ctx);
        assertFalse(SwitchDomainManager.multipleDomainSwitch);
        assertEquals("[https://pay1.example/ pay1.example]", domains(m));
        String answer = j("{'switch':true,'domain':[{'url':'https://pay2.example/'}]}");
        // The server answers with switch true and a single domain that has no host.
        server = new LocalServer().on("/v1/multipleDomain", 200, answer).route();
        m.requestMultipleUrl(ctx);
        await(() -> SPUtil.getString(ctx, key).contains("pay2"));
        // The stored text equals the answer after a JSONObject round trip, and the domain list is
        // replaced by the new entry, whose missing host reads as null.
        assertEquals(new JSONObject(answer).toString(), SPUtil.getString(ctx, key));
        assertTrue(SwitchDomainManager.multipleDomainSwitch);
        assertEquals("[https://pay2.example/ null]", domains(m));
    }

    private void create() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        adapter = ReflectionHelpers.getStaticField(SDK.class, "adapter");
    }

    private void start() throws Exception {
        create();
        controller.start().resume().visible();
        await(() -> adapter.hasInit);
    }

    /**
     * Idles before each check, so a condition made true by a queued main-thread task is seen in
     * the same round; fails after 10 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Lets JSON be written with single quotes; every apostrophe becomes a double quote, so values
     * must not contain one.
     */
    private static String j(String s) {
        return s.replace('\'', '"');
    }

    private static void setAndroidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static void game(String name, String json) {
        // A false return, meaning the app did not accept the call, fails the test at once.
        assertTrue(Global.nativeAndroid.callNative(name, json));
    }

    /** The values of the app's calls to the game's function name. */
    private static List<String> sent(String name) {
        List<String> values = new ArrayList<>();
        // Each recorded call is a pair of function name and value.
        for (String[] call : Global.nativeAndroid.getCalls()) if (call[0].equals(name)) values.add(call[1]);
        return values;
    }

    private static boolean called(String prefix) {
        for (String call : UnionSdkInner.getCalls()) if (call.startsWith(prefix)) return true;
        return false;
    }

    private static boolean logged(String tag, String msg) {
        // Requires an exact message match under the given tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (msg.equals(item.msg)) return true;
        return false;
    }

    private static String domains(SwitchDomainManager m) {
        List<String> out = new ArrayList<>();
        // Reads the private payDomainList by reflection and prints each entry as its url and host
        // separated by a space.
        for (DomainBean d : ReflectionHelpers.<List<DomainBean>>getField(m, "payDomainList")) out.add(d.getUrl() + " " + d.getHost());
        return out.toString();
    }
}
