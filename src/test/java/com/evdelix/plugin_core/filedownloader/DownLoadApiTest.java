/*
 * Robolectric tests drive the download API against a local HTTP server on a pool thread, covering
 * fetching, pausing and resuming, failure, non-resumable servers, permissions and installing. The
 * server serves one fixed 40000-byte payload, records every Range header it gets, and in slow mode
 * parks halfway on a latch the tests release. setUp resets the static download manager and the
 * provider cache so each test starts from a fresh application. Tests then poll files, preferences,
 * logs and recorded analytics calls, idling the main looper as they wait, and check the install
 * and launch intents that are started.
 */
package com.evdelix.plugin_core.filedownloader;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.evdelix.plugin_core.filedownloader.download.DownLoadApi;
import com.evdelix.plugin_core.filedownloader.download.DownLoadService;
import com.evdelix.plugin_core.filedownloader.download.dbcontrol.FileHelper;
import com.evdelix.plugin_core.filedownloader.download.install.InstallUtils;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownLoadApiTest {
    /**
     * Filled in setUp from a Random seeded with 7, so every run serves the same bytes and
     * downloaded files can be compared with it byte for byte; its half, 20000, is where slow mode
     * pauses.
     */
    private static final byte[] APK = new byte[40000];
    /**
     * Each Range header in arrival order, with "null" for a request that has none; written on
     * server threads and read by tests, hence the copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the tests set these flags while the handler reads them on pool threads.
     */
    private volatile boolean slow, noRanges;
    /**
     * Each request captures the latch current when it arrives, so replacing it only holds back
     * requests made after the replacement.
     */
    private volatile CountDownLatch gate = new CountDownLatch(1);
    /**
     * A cached pool lets a handler parked on the gate sit without blocking the next connection,
     * such as a resumed download.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private Application app;
    private Activity activity;
    private DownLoadApi api;
    private String dir;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(APK);
        // A game server; in slow mode it holds back the second half of the file until the gate opens.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
        // The manager and the provider's roots are static: make them for this test's app.
        Field manager = DownLoadService.class.getDeclaredField("downLoadManager");
        manager.setAccessible(true);
        // Clearing the static manager makes the service created below build a new one for this
        // test's application instead of reusing one tied to an earlier test.
        manager.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("rootsCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        api = DownLoadApi.getInstance();
        // The API object is a singleton that outlives each test, so its manager is dropped as
        // well.
        api.manager = null;
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(DownLoadService.class).create();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every downloaded, partial or planted file in these tests is looked up under this path.
        dir = FileHelper.getFileDefaultPath(app);
        MobclickAgent.clear();
    }

    @After
    public void tearDown() {
        // Releasing the gate lets any handler still waiting finish at once rather than after its
        // 10 second timeout, so stopping the server does not stall.
        gate.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) {
        CountDownLatch g = gate;
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        // A header "bytes=20000-" stripped of non-digits gives 20000; with no header, or with
        // noRanges set, the reply starts at 0 whatever the client asked for.
        int from = range == null || noRanges ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // In slow mode the first write ends at byte 20000, or sends nothing if the request already
        // starts there or later; otherwise all 40000 bytes go out before the gate wait.
        int held = slow ? Math.max(from, APK.length / 2) : APK.length;
        try (OutputStream out = ex.getResponseBody()) {
            // The Range was recorded before this check, so a request for the missing file still
            // adds "null" to ranges.
            if (ex.getRequestURI().getPath().endsWith("missing.apk")) {
                // A length of -1 tells the server there is no body.
                ex.sendResponseHeaders(404, -1);
                return;
            }
            // 206 with the remaining length for a partial reply, e.g. from 20000 declares 20000
            // bytes; 200 with 40000 for a full one.
            ex.sendResponseHeaders(from == 0 ? 200 : 206, APK.length - from);
            out.write(APK, from, held - from);
            out.flush();
            // Flushing first makes the first part reach the client while the handler waits for the
            // gate.
            g.await(10, TimeUnit.SECONDS);
            out.write(APK, held, APK.length - held);
        } catch (Exception e) {
            // the app hung up
        }
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/g/" + name;
    }

    @Test
    public void startDownLoadFetchesStoresAndInstalls() throws Exception {
        api.startDownLoad(activity, "m1", url("game.apk"));
        // The DOWNLOADED preference is the signal that the success path has finished.
        waitFor(() -> PreferenceUtil.getBoolean(app, "DOWNLOADED", false));
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "game.apk").toPath()));
        assertTrue(logged("downLoadManager 开始下载") && logged("更新进度 100") && logged("downLoadManager 下载成功"));
        assertTrue(MobclickAgent.getCalls().contains("onEvent download_success"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The installer gets a content URI from the provider authority rather than a file path.
        assertEquals("content://com.lz.fileprovider/external_files/download/game.apk", view.getDataString());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the installer reads the package through the provider
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(APK, in.readAllBytes());
        }
    }

    @Test
    public void startDownLoadAsksPermissionAndRefusesEmptyMd5() {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        api.startDownLoad(activity, "m2", url("a.apk"));
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With the permission denied the request is made and no task is created for m2.
        assertNull(DownLoadService.getDownLoadManager().getTaskInfo("m2"));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        api.startDownLoad(activity, "", url("a.apk"));
        assertEquals("获取下载任务失败，md5为空，请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(api.manager.getTaskInfo(""));
    }

    @Test
    public void getProgressStopAndResume() throws Exception {
        String url = url("slow.apk");
        // -1 for a task that has never been started.
        assertEquals(-1, api.getProgress(activity, "m3", "com.game.slow", url));
        slow = true;
        api.startDownLoad(activity, "m3", url);
        File part = new File(dir, "slow.apk.tmp");
        // Exactly 20000 bytes in the part file means the server is parked on the gate after the
        // first half.
        waitFor(() -> part.length() == APK.length / 2);
        api.stop("m3");
        // Opening the gate after stopping lets the first handler finish; its writes go to a closed
        // connection, and the part file must stay at 20000.
        gate.countDown();
        waitFor(() -> logged("downLoadManager 停止下载"));
        assertEquals(APK.length / 2, part.length());
        // The resumed request captures this new latch and parks before sending, so getProgress
        // sees 20000 of 40000 bytes, which is 50.
        gate = new CountDownLatch(1);
        // a known task that is not downloading starts again and tells its progress
        assertEquals(50, api.getProgress(activity, "m3", "com.game.slow", url));
        gate.countDown();
        File file = new File(dir, "slow.apk");
        waitFor(file::exists);
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        // One request without a Range and one resume from byte 20000, proving the second half was
        // not fetched again.
        assertEquals("[null, bytes=20000-]", ranges.toString());
        // 100 once the file is complete; after the package is installed below it becomes 101.
        assertEquals(100, api.getProgress(activity, "m3", "com.game.slow", url));
        installApp("com.game.slow", "Slow");
        assertEquals(101, api.getProgress(activity, "m3", "com.game.slow", url));
    }

    @Test
    public void failedDownloadAndServerWithoutRanges() throws Exception {
        api.startDownLoad(activity, "m5", url("missing.apk"));
        waitFor(() -> logged("downLoadManager 下载出错"));
        // A 404 ends the task without it being left as downloading.
        assertFalse(api.manager.getTaskInfo("m5").isOnDownloading());
        assertFalse(api.getDownloaded(app));
        // a partial file the server cannot resume: the whole file comes again and replaces it
        noRanges = true;
        Files.write(new File(dir, "b.apk.tmp").toPath(), new byte[100]);
        api.startDownLoad(activity, "m6", url("b.apk"));
        File file = new File(dir, "b.apk");
        waitFor(file::exists);
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
        // The null comes from missing.apk; b.apk asks from byte 100 because of the planted part
        // file, gets a 200 with the whole body, and the result equals APK rather than 100 zeros
        // followed by it.
        assertEquals("[null, bytes=100-]", ranges.toString());
    }

    @Test
    public void installReceiverOpenAppAndDownloaded() throws Exception {
        assertFalse(api.getDownloaded(app));
        File game = new File(dir, "g.apk");
        // This path resolves to the parent of the download directory.
        File outside = new File(dir, "../x.apk");
        Files.write(game.toPath(), APK);
        Files.write(outside.toPath(), APK);
        // A package file in the download directory is enough to count as downloaded.
        assertTrue(api.getDownloaded(app));
        assertTrue(InstallUtils.install("m4", "g.apk", app));
        // A name that leads out of the download directory is refused.
        assertFalse(InstallUtils.install("m4", "../x.apk", app));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")));
        idle();
        // The package-added broadcast deletes the downloaded package but leaves the file outside
        // the directory.
        assertFalse(game.exists());
        assertTrue(outside.exists());
        assertTrue(MobclickAgent.getCalls().contains("onEvent install_success"));

        ComponentName main = new ComponentName("com.game", "com.game.Main");
        ShadowPackageManager pm = installApp("com.game", "Game");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // openApp finds the package by its label "Game" and starts its launcher activity.
        InstallUtils.openApp(activity, "Game");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(main, open.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
    }

    /**
     * Registers a package under the given name and label with the shadow package manager and
     * returns it for adding activities.
     */
    private ShadowPackageManager installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        return pm;
    }

    private static boolean logged(String text) {
        // True when any log line under the tag "EvdelixSdk" contains the text.
        return ShadowLog.getLogsForTag("EvdelixSdk").stream().anyMatch(l -> l.msg.contains(text));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks every 10 ms for up to 10 seconds, idling the main looper each round so callbacks
        // posted there run, and fails the test if the condition never holds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }
}
