/*
 * Drives the host application, ProxyImpl, the crash handler, the analytics protocols and the
 * feedback manager under Robolectric. Each test asserts on what the library classes record:
 * GDTAction actions, AppLog events, MobclickAgent calls, toasts and preferences. JUnit makes a new
 * instance per test, so proxy, gdt and the activity are fresh each time, while static recorders
 * are cleared first or read relative to a starting count. Asynchronous results are awaited with
 * PluginLoadTest.waitFor, and manifest switches are flipped through metaData() before the code
 * that reads them runs again.
 */
package com.evdelix.plugin_core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;

import com.alipay.sdk.app.PayTask;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bytedance.applog.AppLog;
import com.evdelix.core.common.bean.*;
import com.evdelix.dynamicload.DLProxyActivity;
import com.evdelix.plugin_common_classes.protocol.*;
import com.evdelix.plugin_core.common.analysis.*;
import com.evdelix.plugin_core.filedownloader.download.DownLoadService;
import com.evdelix.plugin_core.proxy.ProxyImpl;
import com.evdelix.plugin_core.test.*;
import com.evdelix.plugin_core.utils.PreferenceUtil;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.lz.LocalServer;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyerFeedbackManager;
import com.qq.gdt.action.*;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.time.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Application start, crash hook, ProxyImpl, analytics, Pgyer feedback. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
    /**
     * Shared start of the expected purchase action for payInfo(): total charge 600 as value and
     * product name gem. Each use closes it with } or adds outer_action_id first.
     */
    private static final String PURCHASE = "PURCHASE {\"value\":600,\"name\":\"gem\"";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ProxyImpl proxy = new ProxyImpl();
    private final IHostAnalysisProtocol gdt = proxy.getHostAnalysisProtocol();
    private final Activity activity = Robolectric.setupActivity(DLProxyActivity.class);

    @Test
    public void applicationStartSetsUpHost() {
        // Robolectric has made UnionApplication from the manifest
        ShadowApplication shadow = shadowOf(app);
        // getNextStartedService returns the first service started, so DownLoadService must be the
        // first one the application started.
        assertEquals(DownLoadService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertTrue(shadow.hasReceiverForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x"))));
        assertEquals("umeng-placeholder-key", UMConfigure.getAppkey());
        GDTAction.clear();
        // Clears GDT state and queues an oaid, so the values read afterwards come from
        // onApplicationCreate alone.
        MdidSdkHelper.setNextOaid("oaid-42");
        EvdelixSdkApi.onApplicationCreate(app);
        assertEquals("oaid-42", PreferenceUtil.getString(app, "oaid"));
        assertEquals("oaid-42", proxy.getOaid(app));
        assertEquals("placeholder-action-set", GDTAction.getUserActionSetId());
        assertNotNull(g_2.mInstance);
    }

    @Test
    public void crashFinishesActivitiesAndHandsOn() {
        // The default handler is process-wide, so the old one is put back in finally and the
        // capturing lambda does not reach other tests.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
            // init runs after the lambda is set, so seen holding boom shows that the SDK handler
            // passes the throwable on to the handler that was in place before it.
            SdkCrashHandler.getInstance().init();
            Activity b = Robolectric.setupActivity(DLProxyActivity.class);
            RuntimeException boom = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertTrue(activity.isFinishing() && b.isFinishing());
            assertEquals(List.of(boom), seen);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void alipayAnswerDecidesCallback() throws Exception {
        // Only status 9000 gives onSuccess; 8000, 6001 and 4000 each give onFailure.
        assertEquals("ok", alipay("9000"));
        for (String status : new String[] {"8000", "6001", "4000"}) {
            assertEquals(status, "fail", alipay(status));
        }
    }

    @Test
    public void ipaynowFlowsAndEmptyPayInfo() {
        // A result is queued before each plugin call; the third call has none queued and, as its
        // comment says, counts as cancelled.
        IpaynowPlugin.setNextResult("01", "PE007", "未安装");
        proxy.startMiniProgram(activity, "mini", null);
        assertEquals("请先安装微信", toast());
        IpaynowPlugin.setNextResult("01", "PE007", "未安装");
        proxy.startNowpayAlipay(activity, "ali", null);
        assertEquals("请先安装支付宝", toast());
        // Counts toasts instead of reading the latest text, because that text would still be the
        // previous toast if no new one is shown.
        int shown = ShadowToast.shownToastCount();
        proxy.startMiniProgram(activity, "mini", null); // cancelled: no toast
        toast();
        assertEquals(shown, ShadowToast.shownToastCount());
        // Empty pay info gives the failure toast from both entry points, with no plugin result
        // queued.
        proxy.startMiniProgram(activity, "", null);
        assertEquals("支付失败", toast());
        proxy.startNowpayAlipay(activity, "", null);
        assertEquals("支付失败", toast());
    }

    @Test
    public void analyticsAndRealName() throws Exception {
        // aid and unionChannel reach AppLog's init config, so aid 321 and channel ch7 read back as
        // "321 ch7".
        proxy.initAnalysis(app, new JSONObject("{\"appName\":\"g\",\"unionChannel\":\"ch7\",\"aid\":321}"));
        assertEquals("321 ch7", AppLog.getInitConfig().getAid() + " " + AppLog.getInitConfig().getChannel());
        int n = AppLog.getEvents().size();
        proxy.register("phone");
        proxy.login("wechat");
        proxy.payComplete(new JSONObject("{\"payType\":\"alipay\"}"), payInfo());
        // The purchase event is derived from PayInfo and the pay result: total_charge 600 becomes
        // currency_amount 6, product_amount 2 becomes content_num 2, and payType becomes
        // payment_channel.
        assertEquals("[register {\"method\":\"phone\",\"is_success\":true}, log_in {\"method\":\"wechat\",\"is_success\":true},"
                + " purchase {\"content_type\":\"gem\",\"content_name\":\"gem\",\"content_id\":\"p1\",\"content_num\":2,\"payment_channel\""
                + ":\"alipay\",\"currency\":\"¥\",\"is_success\":true,\"currency_amount\":6}]", AppLog.getEvents().subList(n, n + 3).toString());
        List<Integer> told = new ArrayList<>();
        EvdelixSdkApi.mUnionUserInfo = new UnionUserInfo();
        EvdelixSdkApi.setmRealNameCallback(told::add);
        // One call both stores type 2 on the user info and reports it once to the callback.
        proxy.setUserRealNameType(2);
        assertEquals(2, EvdelixSdkApi.mUnionUserInfo.getUnion_realname_type());
        assertEquals(List.of(2), told);
    }

    @Test
    public void clickEventIsPostedWithCommonParamsAndSignIsSorted() throws Exception {
        // The local server answers the click endpoint with an empty JSON object and keeps each
        // request as text.
        LocalServer server = new LocalServer().route().on("/v1/getClickData", 200, "{}");
        HostAnalysisManager.onEvent(app, "dl_sdk_start_load_plugin");
        PluginLoadTest.waitFor(() -> !server.requests.isEmpty());
        String post = server.requests.get(0);
        server.stop();
        // Only fragments are matched; values such as the time zone and the device fields are not
        // fixed by the test.
        for (String part : new String[] {"\"click\":[{\"", "\"event\":\"dl_sdk_start_load_plugin\"", "\"other\":{\"", "\"client_time_zone\":",
                "\"ad_id\":\"evdelix_default\"", "\"device\":{\"", "\"game\":{\"", "\"game_id\":\"2001\""}) {
            assertTrue(part, post.contains(part));
        }
        // A HashMap iterates in no set order, yet the expected MD5 input lists the keys sorted as
        // key=value joined by &, then a fixed suffix with no separator.
        Map<String, Object> params = new HashMap<>(Map.of("sdk_type", 1, "game_id", "g", "zone", "z"));
        assertEquals(PluginLoadTest.md5("game_id=g&sdk_type=1&zone=zplaceholder-app-key".getBytes()), ServiceInfo.getSign(app, params));
    }

    @Test
    public void gdtReportsEventsAndUpgradeCommands() {
        PayInfo pay = payInfo();
        GDTAction.clear();
        gdt.init(app);
        gdt.active(app);
        gdt.register("u1");
        // Only the payment made with a user adds outer_action_id, here u1.
        gdt.payComplete(pay, user("acc1"));
        gdt.payComplete(pay, null);
        assertEquals(Arrays.asList("START_APP", "REGISTER", PURCHASE + ",\"outer_action_id\":\"u1\"}", PURCHASE + "}"),
                GDTAction.getActions());
        EvdelixSdkApi.onCreate(Robolectric.setupActivity(Activity.class), null);
        // Nine codes are sent, and the assertion then fixes the whole call list of g_2.mInstance
        // in order.
        for (int code : new int[] {-17040455, -17040456, -17040454, -17040453, -17040452, -17040451, -17040450, -17040449, 3}) {
            gdt.upgrade(code);
        }
        assertEquals("[setA 1, setB 1, foreground, background, PAUSE com.evdelix.dynamicload.DLProxyActivity, RESUME com.evdelix"
                + ".dynamicload.DLProxyActivity, PAUSE android.app.Activity, RESUME android.app.Activity]", g_2.mInstance.getCalls().toString());
        // with the percent-event switch, GDT starts only once upgrade sent the init flag
        metaData().putBoolean("GDT_PERCENT_EVENT_SWITCH", true);
        GDTAction.clear();
        GdtHostPartners partners = new GdtHostPartners();
        partners.init(app);
        assertNull(GDTAction.getUserActionSetId());
        partners.upgrade(-17040448);
        partners.init(app);
        assertEquals("placeholder-action-set", GDTAction.getUserActionSetId());
    }

    @Test
    public void cartIsReportedOnceForAnAccountRegisteredToday() {
        metaData().putBoolean("GDT_SPECIAL_SWITCH", true);
        gdt.init(app);
        // Aligns Robolectric's clock with the wall clock before today is computed in GMT+8, the
        // zone of the stored date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        String today = LocalDate.now(ZoneId.of("GMT+8")).toString();
        PreferenceUtil.putString(app, "RIGISTER_DATE", "");
        // Two registrations on one day; as the assertion after the first payment shows, the record
        // afterwards holds only the later account.
        gdt.register("acc1");
        gdt.register("acc2");
        PayInfo pay = payInfo();
        GDTAction.clear();
        gdt.payComplete(pay, user("acc1"));
        assertEquals("acc2=" + today, PreferenceUtil.getString(app, "RIGISTER_DATE"));
        gdt.payComplete(pay, user("acc1"));
        // A record with a past date: the next payment clears it to empty.
        PreferenceUtil.putString(app, "RIGISTER_DATE", "acc1=2001-01-01");
        gdt.payComplete(pay, user("acc1"));
        assertEquals("", PreferenceUtil.getString(app, "RIGISTER_DATE"));
        // ADD_TO_CART appears once among the actions of the three payments, and the last payment
        // adds only a purchase.
        assertEquals(Arrays.asList(PURCHASE + "}", "ADD_TO_CART", PURCHASE + "}", PURCHASE + "}"), GDTAction.getActions());
    }

    @Test
    public void umengSendsEventsOnlyWithAppKey() {
        IUmengProtocol umeng = proxy.getUmengAnalysisProtocol();
        MobclickAgent.clear();
        umeng.onEvent(app, "e1", null);
        // e1 was sent while the manifest key was present; once the key is removed and init runs
        // again, e2 is not sent.
        metaData().remove("umeng_appkey");
        umeng.init(app);
        umeng.onEvent(app, "e2", null);
        assertEquals(List.of("onEvent e1"), MobclickAgent.getCalls());
    }

    @Test
    public void feedbackCarriesGameFactsAndSwitch() {
        int crashes = PgyCrashManager.getRegisterCount();
        proxy.pgyFeedbackReigster(app);
        assertEquals(crashes + 1, PgyCrashManager.getRegisterCount());
        // Registering from the proxy carries no user uid; feebackByActivity adds the uid it is
        // given.
        assertFalse(PgyerFeedbackManager.getLastRegistered().getMoreParams().containsKey("用户uid"));
        PgyFeebackManager.getInstance().feebackByActivity(activity, "u9");
        PgyerFeedbackManager fb = PgyerFeedbackManager.getLastRegistered();
        // The whole params map in its order, ending with the uid passed in; the shaking threshold
        // is then 1000.
        assertEquals("{sdk版本号=1.2.0, 游戏名称=H5 Game, 游戏包名=com.lz, 游戏版本号=1, 网盟标识=evdelix_default, 映射app_id=2001, 用户uid=u9}",
                fb.getMoreParams().toString());
        assertEquals(1000, fb.getShakingThreshold());
        PgyFeebackManager.getInstance().feebackSwitch(false);
        fb = PgyerFeedbackManager.getLastRegistered();
        // Switching off registers again with threshold 95000 and stores false under
        // SHAKE_SWITCH_KEY.
        assertEquals(95000, fb.getShakingThreshold());
        assertFalse(PreferenceUtil.getBoolean(app, PgyFeebackManager.SHAKE_SWITCH_KEY, true));
        // switched off: a later login registers no feedback
        PgyFeebackManager.getInstance().feebackByActivity(activity, "u9");
        assertSame(fb, PgyerFeedbackManager.getLastRegistered());
    }

    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private static UnionUserInfo user(String account) {
        UnionUserInfo user = new UnionUserInfo();
        user.setUnion_user_id("u1");
        user.setUnion_user_account(account);
        return user;
    }

    /**
     * Queues a PayTask answer with the given resultStatus, starts the payment and waits up to 10 s
     * for ok or fail.
     */
    private String alipay(String status) throws Exception {
        PayTask.setNextResult("resultStatus={" + status + "};result={r};memo={m}");
        PluginLoadTest.Answer got = new PluginLoadTest.Answer();
        proxy.startAlipay(activity, "order-1", got);
        PluginLoadTest.waitFor(() -> got.get() != null);
        return got.get();
    }

    private static String toast() {
        // Runs the tasks posted to the main looper first, so a toast posted by the code under test
        // is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static PayInfo payInfo() {
        PayInfo pay = new PayInfo();
        pay.setProduct_name("gem");
        pay.setProduct_id("p1");
        pay.setProduct_amount(2);
        pay.setTotal_charge(600);
        return pay;
    }
}
