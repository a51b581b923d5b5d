/*
 * Robolectric tests of plugin loading against a local HTTP server. A replace plan can bring a
 * downloaded plugin, which is kept only when its MD5 matches. A positive recall, a file that is
 * not a package, or a cached game versionCode or SDK version below the current one makes the
 * loader fall back to the evdelix_sdk.apk asset. The last test checks that EvdelixSdkApi holds
 * calls until init has loaded the plugin and then forwards them to UnionSdkInner in order.
 */
package com.evdelix.plugin_core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.core.common.bean.*;
import com.evdelix.core.interfaces.*;
import com.evdelix.dynamicload.DLProxyActivity;
import com.evdelix.plugin_core.callback.PluginInitCallback;
import com.evdelix.plugin_core.test.PluginManager;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.lz.LocalServer;

import java.io.*;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Plugin update, recall, override; EvdelixSdkApi's queue and forwarding. */
@RunWith(RobolectricTestRunner.class)
public class PluginLoadTest {
    /**
     * Preference key for the old and new SDK versions, stored as "old&new", e.g. "1.2.0&1.3.0".
     * The fallback tests expect it cleared to "".
     */
    private static final String VERSIONS = PluginManager.EVDELIX_SDK_PLUGIN_VERSION_OLD_AND_NEW;
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private File plugin, update;
    private byte[] asset, other;
    private Answer loaded;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().route();
        plugin = new File(app.getCacheDir(), "evdelix/evdelix_app_plugin.apk");
        update = new File(app.getCacheDir(), "evdelix/evdelix_update_plugin.apk");
        asset = app.getAssets().open("evdelix_sdk.apk").readAllBytes();
        // another readable package: the asset with a one-byte zip comment
        other = Arrays.copyOf(asset, asset.length + 1);
        // The last two bytes of a zip without a comment hold its comment length, little-endian;
        // setting the low byte to 1 and appending a zero byte turns that into a valid one-byte
        // comment.
        other[asset.length - 2] = 1;
        // pluginInitCallback is static, so each load gets a new one and loaded turns ok only for
        // that load.
        reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void updateIsDownloadedCheckedAndSynced() throws Exception {
        // The plan names the download path, its MD5 and SDK version 1.3.0; here the MD5 matches
        // other, so the download is accepted.
        server.on("/new.apk", 200, other).on("/v1/game/sdkReplacePlan", 200, plan(md5(other)));
        Answer inited = new Answer();
        // initSdk is called before load, and its callback must also turn ok once the plugin is in.
        EvdelixSdkApi.initSdk(app, inited);
        load();
        waitFor(inited::ok);
        // Both update and plugin end up holding the verified download, and the stored versions
        // become old 1.2.0 and new 1.3.0.
        assertArrayEquals(other, read(update));
        assertArrayEquals(other, read(plugin));
        assertEquals("1.2.0&1.3.0", PreferenceUtil.getString(app, VERSIONS));
        String post = server.requests.get(0);
        assertTrue(post, post.startsWith("POST /v1/game/sdkReplacePlan {") && post.contains("\"sign\":\"") && post.contains("\"game\":{"));
        assertEquals("GET /new.apk", server.requests.get(1));
    }

    @Test
    public void wrongMd5DeletesUpdateAndUsesAssetPlugin() throws Exception {
        // An MD5 that does not match other: the file is still fetched (two requests), then
        // deleted, and the asset plugin is used.
        server.on("/new.apk", 200, other).on("/v1/game/sdkReplacePlan", 200, plan("0123456789abcdef0123456789abcdef"));
        load();
        assertEquals(2, server.requests.size());
        assertFalse(update.exists());
        assertArrayEquals(asset, read(plugin));
        assertEquals("", PreferenceUtil.getString(app, VERSIONS));
    }

    @Test
    public void recallClearsPluginsAndUsesAssetPlugin() throws Exception {
        server.on("/v1/game/sdkRecall", 200, "{\"ret\":1,\"content\":{\"status\":true}}");
        cache(1, "1.2.0", other);
        Files.write(update.toPath(), other);
        PreferenceUtil.putString(app, VERSIONS, "1.2.0&1.3.0");
        load();
        // A GET carrying the new and old halves of the stored pair as sdk_version and
        // old_sdk_version, plus game_id and sdk_type.
        assertEquals("GET /v1/game/sdkRecall?sdk_version=1.3.0&old_sdk_version=1.2.0&game_id=2001&sdk_type=1", server.requests.get(0));
        assertFalse(update.exists());
        assertArrayEquals(asset, read(plugin));
        assertEquals("", PreferenceUtil.getString(app, VERSIONS));
        // not recalled: the cached plugin stays
        server.stop();
        server = new LocalServer().route().on("/v1/game/sdkRecall", 200, "{\"ret\":1,\"content\":{\"status\":false}}");
        reset();
        cache(1, "1.2.0", other);
        PreferenceUtil.putString(app, VERSIONS, "1.2.0&1.3.0");
        load();
        assertArrayEquals(other, read(plugin));
        assertEquals("1.2.0&1.3.0", PreferenceUtil.getString(app, VERSIONS));
    }

    @Test
    public void newerGameOrSdkVersionOrBadFileClearsCachedPlugin() throws Exception {
        // first, as Robolectric keeps each path's first readable package for the whole run
        cache(1, "1.2.0", "not a package".getBytes());
        load();
        assertArrayEquals(asset, read(plugin));
        // cached versionCode and SDK_VERSION (now 1 and 1.2.0), cleared?
        Object[][] cases = {{0, "1.2.0", true}, {1, "1.1.9", true}, {1, "0.9.0", true}, {1, "1.2.5", false}, {1, "1.2.0", false}};
        for (Object[] c : cases) {
            // Each case rewrites the cached file as other with new cached versions. versionCode 0,
            // or SDK 1.1.9 or 0.9.0, is below the current 1 and 1.2.0 and clears it, so asset is
            // expected; 1.2.5 and 1.2.0 keep other.
            cache((Integer) c[0], (String) c[1], other);
            reset();
            load();
            assertArrayEquals(Arrays.toString(c), (Boolean) c[2] ? asset : other, read(plugin));
            // The stored versionCode is 1 after every load, including the case that cached 0.
            assertEquals(1, PreferenceUtil.getInt(app, "evdelix_app_cache_version_code"));
        }
    }

    @Test
    public void sdkApiQueuesUntilLoadedThenForwards() throws Exception {
        // Records of UnionSdkInner calls; only those after n count, so calls from earlier tests do
        // not matter.
        List<String> calls = UnionSdkInner.getCalls();
        int n = calls.size();
        Answer inited = new Answer(), logout = new Answer();
        EvdelixSdkApi.initSdk(app, inited);
        EvdelixSdkApi.setLogoutCallBack(logout);
        // Even after the main looper has drained, nothing has reached UnionSdkInner, because both
        // calls wait for init.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, calls.size());
        EvdelixSdkApi.init(app);
        waitFor(inited::ok);
        // The queued logout callback is passed on as the same object.
        assertSame(logout, UnionSdkInner.getLogoutCallBack());
        // Built but not created; each lifecycle method is then called directly on EvdelixSdkApi
        // through reflection.
        Activity a = Robolectric.buildActivity(DLProxyActivity.class).get();
        EvdelixSdkApi.onCreate(a, null);
        for (String m : "onStart onResume onPause onStop onRestart onDestroy".split(" ")) {
            EvdelixSdkApi.class.getMethod(m, Activity.class).invoke(null, a);
        }
        EvdelixSdkApi.login(a, logout);
        EvdelixSdkApi.logout(a, logout);
        EvdelixSdkApi.pay(a, new PayInfo(), logout);
        EvdelixSdkApi.exit(a, new ExitCallBack() {
            public void onContinueGame() {}
            public void onExitGame() {}
            public void onNoExitUi() {}
        });
        EvdelixSdkApi.uploadUserData(a, new JSONObject());
        EvdelixSdkApi.onLoginRsp(a, new UnionUserInfo());
        EvdelixSdkApi.showFloatWindow();
        String names = "";
        for (String call : calls.subList(n, calls.size())) {
            names += call.split(" ")[0] + " ";
        }
        // The forwarded names in order: first the queued setup calls made by init, then each API
        // call as it was made.
        assertEquals("setPackageName setLogoutCallBack registerSdkProtocol setSdkConfig init onCreate onStart onResume onPause onStop"
                + " onRestart onDestroy login logout pay exit uploadUserData onLoginRsp showFloatWindow ", names);
    }

    private void cache(int gameVersion, String sdkVersion, byte[] bytes) throws IOException {
        plugin.getParentFile().mkdirs();
        Files.write(plugin.toPath(), bytes);
        PreferenceUtil.putInt(app, "evdelix_app_cache_version_code", gameVersion);
        PreferenceUtil.putString(app, "evdelix_sdk_cache_version_code", sdkVersion);
    }

    private void reset() {
        EvdelixSdkApi.pluginInitCallback = new PluginInitCallback();
        EvdelixSdkApi.pluginInitCallback.addUnionCallBack(loaded = new Answer());
    }

    private void load() throws Exception {
        PluginManager.loadPluginApk(app);
        waitFor(loaded::ok);
    }

    private static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    private static String plan(String md5) {
        return "{\"ret\":1,\"content\":{\"url\":\"https://cdn.example/new.apk\",\"file_md5\":\"" + md5 + "\",\"sdk_version\":\"1.3.0\"}}";
    }

    static String md5(byte[] bytes) throws Exception {
        // %032x keeps leading zeros, giving 32 lower-case hex digits even when the digest starts
        // with a zero byte.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** Keeps "ok" or "fail". */
    static class Answer extends AtomicReference<String> implements UnionCallBack {
        public void onSuccess(Object o) {
            set("ok");
        }

        public void onFailure(String s) {
            set("fail");
        }

        boolean ok() {
            return "ok".equals(get());
        }
    }

    /** Runs the main looper until condition holds, for up to 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Tasks posted to the main looper are run here on the test thread, between 20 ms
            // sleeps.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
