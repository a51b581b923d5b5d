/*
 * Robolectric tests drive utility classes from plugin_core, dl_base and utils against fakes built
 * for each test. Zip files written to a temporary folder act as the APK or the asset store,
 * LocalServer and a JDK HttpServer answer HTTP calls, and shadow objects set permissions, build
 * values and network state. Asynchronous answers land in the concurrent map got through cb, and
 * poll idles the main looper until the expected entries appear. Tests that touch static caches,
 * such as the SDK switch singleton, clear them by reflection before and after use.
 */
package com.evdelix.plugin_core.utils;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.configs.HostSdkSwitchManager;
import com.evdelix.plugin_core.test.DeviceInfoUtil;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.utils.IPermissionCallback;
import com.evdelix.union.dl_base.utils.PermissionTools;
import com.evdelix.utils.PackageInfoUtil;
import com.lz.LocalServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Channel, config, meta-data, HTTP, device info, package version, SDK switch, permissions. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Gives each test a fresh directory, removed afterwards, which holds the generated zip files
     * and the download targets.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Set only by the HTTP tests; tearDown stops it so its port does not outlive the test.
     */
    private LocalServer server;
    /**
     * Concurrent because callbacks from cb may write on a worker or the main thread while the test
     * thread reads it inside poll; keys are the labels passed to cb.
     */
    private final Map<String, String> got = new ConcurrentHashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Writes name/content pairs to a new zip in the temporary folder and returns its path;
     * zip("a", "x", "b", "") gives entry a holding "x" and an empty entry b, and an odd argument
     * count fails at entries[i + 1].
     */
    private String zip(String... entries) throws Exception {
        File f = tmp.newFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        return f.getPath();
    }

    /** The app with its assets replaced by a sdk_config.json of the given text (none when null). */
    private Context withConfig(String json) throws Exception {
        AssetManager am = AssetManager.class.newInstance();
        // With no JSON the zip still gets one unrelated entry, so the asset path is a real archive
        // that simply lacks sdk_config.json.
        am.addAssetPath(json == null ? zip("x", "") : zip("assets/evdelix_chameleon/sdk_config.json", json));
        // Reuses the app's display metrics and configuration so that only the assets differ from
        // the real resources.
        Resources res = new Resources(am, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // Every call other than getAssets and getResources goes to app, so package name,
        // preferences and settings match the real application.
        return new ContextWrapper(app) {
            public AssetManager getAssets() { return am; }
            public Resources getResources() { return res; }
        };
    }

    /**
     * Checks the condition first and fails once 10 seconds have passed; each round idles the main
     * looper so callbacks posted there run, then sleeps 10 ms so worker threads can progress.
     */
    private static void poll(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records the answer under key as "ok:…" or "fail:…". */
    private UnionCallBack<Object> cb(String key) {
        // A null answer is recorded as "ok:null", which httpErrors relies on.
        return new UnionCallBack<Object>() {
            public void onSuccess(Object o) { got.put(key, "ok:" + o); }
            public void onFailure(String msg) { got.put(key, "fail:" + msg); }
        };
    }

    @Test
    public void channelFromCacheThenApkEntryThenDefault() throws Exception {
        // The channel is expected to be the part of the entry name after evdelix_channel_, here
        // abc.
        app.getApplicationInfo().sourceDir = zip("META-INF/MANIFEST.MF", "", "META-INF/evdelix_channel_abc", "");
        assertEquals("abc", ChannelUtils.getChannal(app));
        // The settings key is cache_channel followed by the package name com.lz; without
        // WRITE_SETTINGS the stored value is ignored and the APK entry still wins.
        Settings.System.putString(app.getContentResolver(), "cache_channelcom.lz", "set");
        assertEquals("abc", ChannelUtils.getChannal(app));
        // Once the permission is granted, the settings value takes precedence over the APK entry.
        shadowOf(app).grantPermissions(WRITE_SETTINGS);
        assertEquals("set", ChannelUtils.getChannal(app));
        // A non-empty preference wins over both the settings value and the APK entry.
        PreferenceUtil.putString(app, "cache_channel", "pref");
        assertEquals("pref", ChannelUtils.getChannal(app));
        // An empty preference counts as unset, and with the permission denied and no channel entry
        // in the APK every source is empty.
        PreferenceUtil.putString(app, "cache_channel", "");
        shadowOf(app).denyPermissions(WRITE_SETTINGS);
        app.getApplicationInfo().sourceDir = zip("META-INF/MANIFEST.MF", "");
        assertEquals("evdelix_default", ChannelUtils.getChannal(app));
        // The fallback is also kept in the static ChannelUtils.channel field.
        assertEquals("evdelix_default", ChannelUtils.channel);
    }

    @Test
    public void configJsonAndSdkSwitch() throws Exception {
        // The app's bundled assets hold an sdk_config.json whose SDK_VERSION is 1.2.0.
        assertEquals("1.2.0", ConfigUtils.getConfigJson(app).getString("SDK_VERSION"));
        // A missing file and malformed JSON both give null instead of throwing.
        assertNull(ConfigUtils.getConfigJson(withConfig(null)));
        assertNull(ConfigUtils.getConfigJson(withConfig("{bad")));
        // An object without SDK_SWITCH is not treated as the XiYou switch.
        assertFalse(ConfigUtils.isSdkSwitchXiyou(new JSONObject()));
        // The static sdkSwitch field is cleared before each lookup so the call builds its answer
        // from the context given, and once more at the end so later tests start empty.
        Field f = HostSdkSwitchManager.class.getDeclaredField("sdkSwitch");
        f.setAccessible(true);
        f.set(null, null);
        // The app's own config yields type 1, while SDK_SWITCH set to XiYou yields type 2.
        assertEquals(1, HostSdkSwitchManager.getSdkSwitchInstance(app).getSdkType());
        f.set(null, null);
        assertEquals(2, HostSdkSwitchManager.getSdkSwitchInstance(withConfig("{\"SDK_SWITCH\":\"XiYou\"}")).getSdkType());
        f.set(null, null);
    }

    @Test
    public void metaDataIdsAndNewPackageCheck() throws Exception {
        // Reads the manifest meta-data value for the key; a missing key gives an empty string and
        // a missing boolean gives false.
        assertEquals("placeholder-secret", XmlUtils.getXmlTagWithKey(app, "APP_SECRET_KEY"));
        assertEquals("", XmlUtils.getXmlTagWithKey(app, "NONE"));
        assertFalse(XmlUtils.getBooleanMetaData(app, "NONE"));
        // Adds boolean meta-data B at run time through the shadow package manager, so the lookup
        // must read the live package info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.lz").applicationInfo.metaData.putBoolean("B", true);
        assertTrue(XmlUtils.getBooleanMetaData(app, "B"));
        // The expected order is game, app, package and channel id, so the package id 4001 comes
        // before the channel id 3001.
        assertEquals(Arrays.asList("1001", "2001", "4001", "3001"), Arrays.asList(PackageInfoUtil.getEvdelixGameId(app),
                PackageInfoUtil.getEvdelixAppId(app), PackageInfoUtil.getEvdelixPkgId(app), PackageInfoUtil.getEvdelixChannelId(app)));
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        // With false the callback runs before checkNewPackage returns, since answers is checked
        // without waiting: 1.0.0 answers false and 1.1.0 answers true.
        PackageInfoUtil.checkNewPackage(app, false, "1.0.0", answers::add);
        PackageInfoUtil.checkNewPackage(app, false, "1.1.0", answers::add);
        assertEquals(Arrays.asList(false, true), answers);
        // Each row holds a context, a version and the expected answer; the last row uses a context
        // with no sdk_config.json and expects true.
        for (Object[] c : new Object[][]{{app, "1.2.0", false}, {app, "1.0.0", true}, {withConfig(null), "1.2.0", true}}) {
            AtomicReference<Object> r = new AtomicReference<>();
            // With true the answer arrives later, so the loop polls until the reference is set; a
            // null answer would leave it unset and end in the timeout.
            PackageInfoUtil.checkNewPackage((Context) c[0], true, (String) c[1], r::set);
            poll(() -> r.get() != null);
            assertEquals(c[2], r.get());
        }
    }

    @Test
    public void httpAnswersAndFile() throws Exception {
        server = new LocalServer().on("/t", 200, "hi\nthere");
        // The blocking get drops line breaks, so hi\nthere comes back as hithere.
        assertEquals("hithere", HttpUtil.get(server.url("/t")));
        // The activity is only built, not created, and serves as the target of the getAsyn
        // overload that takes an activity.
        Activity a = Robolectric.buildActivity(Activity.class).get();
        HttpUtil.getAsyn(server.url("/t"), cb("getAsyn"));
        HttpUtil.getAsyn(a, server.url("/t"), cb("getAsynUi"));
        HttpUtil.post(server.url("/t"), "a=1", cb("post"));
        File file = new File(tmp.getRoot(), "d/x.apk");
        // The parent directory d does not exist yet, so download has to create it before writing.
        HttpUtil.download(server.url("/t"), file, cb("download"));
        // All four requests are in flight together, and the wait ends when each has recorded an
        // answer.
        poll(() -> got.size() == 4);
        assertEquals("ok:hithere", got.get("getAsyn"));
        assertEquals("ok:hithere", got.get("getAsynUi"));
        // Unlike the get calls, post keeps the line break in the body.
        assertEquals("ok:hi\nthere", got.get("post"));
        // LocalServer records each request as method, path and body separated by spaces.
        assertTrue(server.requests.contains("POST /t a=1"));
        // A finished download answers success with an empty string, and the file holds the body
        // bytes unchanged.
        assertEquals("ok:", got.get("download"));
        assertEquals("hi\nthere", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // a server that honours the gzip request: the file holds the content, not the gzip bytes
        HttpServer gz = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gz.createContext("/z", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(body)) {
                zip.write("zipped".getBytes("UTF-8"));
            }
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            // The declared length is the compressed size, matching the bytes written next.
            ex.sendResponseHeaders(200, body.size());
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body.toByteArray());
            }
        });
        gz.start();
        // Writes to the same file as before, so the final check also shows the earlier content was
        // replaced.
        HttpUtil.download("http://127.0.0.1:" + gz.getAddress().getPort() + "/z", file, cb("gzip"));
        poll(() -> got.containsKey("gzip"));
        // Stops at once, with no delay for open exchanges.
        gz.stop(0);
        assertEquals("zipped", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void httpErrors() throws Exception {
        server = new LocalServer().on("/no", 404, "x");
        // The URL is taken before the server stops, giving an address where nothing listens.
        LocalServer closed = new LocalServer();
        String dead = closed.url("/t");
        closed.stop();
        // The blocking get returns null both for a 404 and for a refused connection.
        assertNull(HttpUtil.get(server.url("/no")));
        assertNull(HttpUtil.get(dead));
        // getAsyn reports a refused connection as success with a null value, not as a failure.
        HttpUtil.getAsyn(dead, cb("getAsyn"));
        HttpUtil.post(server.url("/no"), "", cb("post404"));
        HttpUtil.post(dead, "", cb("postDead"));
        File file = new File(tmp.getRoot(), "x.apk");
        HttpUtil.download(server.url("/no"), file, cb("download404"));
        HttpUtil.download(dead, file, cb("downloadDead"));
        poll(() -> got.size() == 5);
        assertEquals("ok:null", got.get("getAsyn"));
        // post and download give one failure message for a 404 answer and a different one when no
        // connection is made.
        assertEquals("fail:网络异常", got.get("post404"));
        assertEquals("fail:数据异常", got.get("postDead"));
        assertEquals("fail:网络异常", got.get("download404"));
        assertEquals("fail:数据异常", got.get("downloadDead"));
        // Neither failed download leaves a file at the target.
        assertFalse(file.exists());
    }

    @Test
    public void deviceInfoJson() throws Exception {
        // The manufacturer is lower case; device_name capitalises it and puts it before the model.
        ShadowBuild.setManufacturer("xiaomi");
        ShadowBuild.setModel("Mi 10");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject j = new JSONObject(new DeviceInfoUtil(app).toString());
        // is_root is 0 under the test runtime, and os_ver is reported as a string.
        assertEquals(0, j.getInt("is_root"));
        assertEquals("Xiaomi Mi 10", j.getString("device_name"));
        assertEquals("Mi 10", j.getString("model"));
        assertEquals("xiaomi", j.getString("brand"));
        assertEquals("35", j.getString("os_ver"));
        assertEquals("wifi", j.getString("net_type"));
        assertEquals("com.lz", j.getString("package_name"));
        // A model that already begins with the manufacturer name is not prefixed twice, only
        // capitalised.
        ShadowBuild.setModel("xiaomi 12");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        j = new JSONObject(new DeviceInfoUtil(app).toString());
        assertEquals("Xiaomi 12", j.getString("device_name"));
        assertEquals("mobile", j.getString("net_type"));
        // With no active network, net_type is none.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", new JSONObject(new DeviceInfoUtil(app).toString()).getString("net_type"));
    }

    @Test
    public void permissionsAnswerAtOnceOrAfterResult() {
        // Built but not created, which is enough for the shadow to record permission requests.
        Activity a = Robolectric.buildActivity(Activity.class).get();
        List<String> answers = new ArrayList<>();
        IPermissionCallback cb = new IPermissionCallback() {
            public void onPermissionSuccess() { answers.add("ok"); }
            public void onPermissionFail() { answers.add("fail"); }
        };
        // A single shared instance, so both requests and their pending callbacks live in the same
        // object.
        PermissionTools tools = PermissionTools.getInstance();
        tools.requestReadPhonePermission(a, cb);
        PermissionsRequest phone = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_PHONE_STATE}, phone.requestedPermissions);
        // Fine location is already granted, yet the GPS request still asks for two permissions.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        tools.requestGpsPermission(a, cb);
        PermissionsRequest gps = shadowOf(a).getLastRequestedPermission();
        assertEquals(2, gps.requestedPermissions.length);
        // Neither request answers until its result comes back.
        assertTrue(answers.isEmpty());
        // Results come back in reverse order; 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED,
        // and each result reaches the callback of its own request code, giving ok then fail.
        ChannelInterface.onRequestPermissionsResult(a, gps.requestCode, gps.requestedPermissions, new int[]{0, 0});
        ChannelInterface.onRequestPermissionsResult(a, phone.requestCode, phone.requestedPermissions, new int[]{-1});
        assertEquals(Arrays.asList("ok", "fail"), answers);
        // With every needed permission granted, both calls answer at once and no new request is
        // recorded, as the assertSame on the last request shows.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, ACCESS_COARSE_LOCATION);
        tools.requestReadPhonePermission(a, cb);
        tools.requestGpsPermission(a, cb);
        assertEquals(Arrays.asList("ok", "fail", "ok", "ok"), answers);
        assertSame(gps, shadowOf(a).getLastRequestedPermission());
    }
}
