/*
 * Tests AppActivity's SDK jobs (init, login, switch, logout, pay, role reports, exit, download
 * jump and lifecycle forwarding) against CommonSdk, which here records each forwarded call in its
 * calls list and accepts failNextInit and setPaid. A local account server is started once for the
 * class. reset() nulls the static singletons before every test, and inited() then launches the
 * activity and runs initSdk. Answers arrive from other threads, so until() and await() poll while
 * idling the main looper, and events() parses every message the game received.
 */
package com.normeren.petbeast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.common.sdk.m.CommonSdk;
import com.torvato.sdk.m.model.constant.MsdkConstant;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.account.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * PAY carries every key a pay request needs; a request with only money is refused before the
     * channel is called.
     */
    public static final String PAY = "{\"money\":\"6\",\"orderNo\":\"o1\",\"orderName\":\"gem\",\"orderExtra\":\"x\","
            + "\"roleId\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"1\",\"serverId\":\"s1\",\"serverName\":\"S1\"}";
    /**
     * Role data for userInit; playerName "Old" matches the old name later passed to
     * roleChangeName.
     */
    static final String ROLE = "{\"serverId\":\"s1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"playerName\":\"Old\","
            + "\"createTime\":\"1\",\"vipLevel\":\"0\",\"fightPower\":\"5\",\"roleLevel\":\"1\",\"oldName\":\"\","
            + "\"gender\":\"m\",\"balance\":\"0\",\"career\":\"c\",\"partyName\":\"p\",\"extra\":\"e\"}";
    static AccountServer server;

    @BeforeClass
    public static void up() {
        // Port 0 lets the server take a free port, and the chosen port goes into the
        // torvato.account_server property.
        server = AccountServer.start(0);
        System.setProperty("torvato.account_server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void down() {
        server.stop();
        // Clearing the property keeps other test classes from seeing the address of a stopped
        // server.
        System.clearProperty("torvato.account_server");
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /** Clears the game's messages and the SDK's and channel's singletons. */
    public static void reset() throws Exception {
        UnityPlayer.messages.clear();
        // Each class's static instance is nulled, so the next getInstance builds a fresh object;
        // without this, recorded calls, the paid flag and other state would carry over between
        // tests.
        for (String c : new String[] {"com.torvato.sdk.m.IFoxMsdk", "com.common.sdk.m.CommonSdk",
                "com.torvato.sdk.m.controller.PayOrderCache"}) {
            Field f = Class.forName(c).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static AppActivity inited() {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The empty argument is passed as is, and idling delivers the init callback before the
        // activity is returned.
        a.initSdk("");
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static List<String> calls() {
        // Each entry is a method name, then a space and its arguments, which is why count matches
        // prefixes and the lifecycle test splits on the first space.
        return CommonSdk.getInstance().calls;
    }

    static long count(String prefix) {
        return calls().stream().filter(c -> c.startsWith(prefix)).count();
    }

    public static List<JSONObject> events(String name) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String m : UnityPlayer.messages) {
            // A message is a prefix, one space, then JSON, so parsing starts after the first
            // space.
            JSONObject j = new JSONObject(m.substring(m.indexOf(' ') + 1));
            if (j.getString("event").equals(name)) out.add(j.getJSONObject("data"));
        }
        return out;
    }

    /** Runs the main looper (answers come from other threads) until done, at most about 5 s. */
    public static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On timeout, this final check fails the test with a plain assertion error.
        assertTrue(done.getAsBoolean());
    }

    public static JSONObject await(String name, int n) throws Exception {
        // Raw messages naming the event are counted until there are n, then the nth parsed data
        // object is returned; n is 1-based, so 2 waits for a second login.
        until(() -> UnityPlayer.messages.stream().filter(m -> m.contains("\"event\":\"" + name + "\"")).count() >= n);
        return events(name).get(n - 1);
    }

    @Test
    public void initSdkSucceeds() throws Exception {
        AppActivity a = inited();
        // A result of 1 means success, and the init state becomes 2; after a failure it is 0.
        assertEquals(1, events("event_platform_sdk_init").get(0).getInt("result"));
        assertEquals(2, a.getSDKInitState());
    }

    @Test
    public void failedInitIsReportedAndInitRunsAgain() throws Exception {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Only the next init fails, with "boom" as its reason.
        CommonSdk.getInstance().failNextInit("boom");
        a.initSdk("");
        a.initSdk(""); // in flight: refused
        // After the delayed task runs, the failure has been reported and doInit has run once: the
        // refused second call adds no channel call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // RetryInitTask
        JSONObject e = events("event_platform_sdk_init").get(0);
        assertEquals(0, e.getInt("result"));
        assertEquals("boom", e.getString("reason"));
        assertEquals("SDK初始化失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.getSDKInitState());
        assertEquals(1, count("doInit"));
        // A new call after the failure is accepted and succeeds, giving the second init event.
        a.initSdk("");
        assertEquals(1, events("event_platform_sdk_init").get(1).getInt("result"));
        assertEquals(2, a.getSDKInitState());
    }

    @Test
    public void userLoginIsCheckedByAccountServer() throws Exception {
        inited().userLogin();
        JSONObject e = await("event_platform_sdk_login", 1);
        assertEquals(1, e.getInt("result"));
        String token = e.getString("token");
        // The nickname is "player_" followed by the first 8 characters of the token, and the
        // avatar URL ends with the token and ".png".
        assertEquals("player_" + token.substring(0, 8), e.getString("nickname"));
        assertTrue(e.getString("headurl").endsWith(token + ".png"));
    }

    @Test
    public void userSwitchRelogsInOrLogsOutThenIn() throws Exception {
        AppActivity a = inited();
        // The first switch, made while signed out, sends a relogin event; the second, made while
        // signed in, sends logout and then a fresh login.
        a.userSwitch();
        JSONObject e = await("event_platform_sdk_relogin", 1);
        assertEquals(1, e.getInt("result"));
        assertFalse(e.getString("token").isEmpty());
        a.userSwitch(); // signed in now
        assertEquals(1, events("event_platform_sdk_logout").get(0).getInt("result"));
        assertEquals(1, await("event_platform_sdk_login", 1).getInt("result"));
    }

    @Test
    public void userLogoutReportsAndOpensLoginAgain() throws Exception {
        AppActivity a = inited();
        a.userLogin();
        await("event_platform_sdk_login", 1);
        // A logout reports its result and opens login again, so a second login event arrives and
        // userLogin is recorded twice.
        a.userLogout();
        assertEquals(1, events("event_platform_sdk_logout").get(0).getInt("result"));
        assertEquals(1, await("event_platform_sdk_login", 2).getInt("result"));
        assertEquals(2, count("userLogin"));
    }

    @Test
    public void userPayUnpaidPaidAndMissingKey() throws Exception {
        AppActivity a = inited();
        // Missing keys stop the request before the channel, so nothing is recorded.
        a.userPay("{\"money\":\"6\"}");
        assertEquals(0, count("userPay"));
        a.userPay(PAY);
        JSONObject e = events("event_platform_sdk_pay").get(0);
        // An unpaid order returns result 0 with CALLBACK_PAY_FAIL as its reason and shows a
        // failure toast.
        assertEquals(0, e.getInt("result"));
        assertEquals(MsdkConstant.CALLBACK_PAY_FAIL, e.getString("reason"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Once paid is set, the next request succeeds; the count of 2 shows both full requests
        // reached the channel.
        CommonSdk.getInstance().setPaid(true);
        a.userPay(PAY);
        assertEquals(1, events("event_platform_sdk_pay").get(1).getInt("result"));
        assertEquals(2, count("userPay"));
    }

    @Test
    public void roleReportsReachChannel() throws Exception {
        AppActivity a = inited();
        // userInit stores the role data that the four reports reuse: entries 0 to 3 are create,
        // enter, level up to 9, and rename to "New".
        a.userInit(ROLE);
        a.roleCreate();
        a.roleEnterGame();
        a.roleLevelUp("9");
        a.roleChangeName("New", "Old");
        // submitRoleData's hidden types are all "": each report takes its first branch
        List<String> r = calls().stream().filter(c -> c.startsWith("roleCreate ")).collect(Collectors.toList());
        assertEquals(4, r.size());
        assertTrue(r.get(0).contains("submit_role_id=r1") && r.get(0).contains("submit_server_name=S1"));
        assertTrue(r.get(2).contains("submit_role_level=9") && r.get(3).contains("submit_role_name=New"));
    }

    @Test
    public void doExitGameFinishesAndExits() throws Exception {
        AppActivity a = inited();
        SecurityManager old = System.getSecurityManager();
        int[] status = {-1};
        // status starts at -1, so a run that never calls exit fails; doExitGame is expected to
        // exit with status 1, unlike SystemUtils.exitGame's 0.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) {}
            @Override public void checkExit(int s) { status[0] = s; throw new SecurityException("exit"); }
        });
        try {
            a.doExitGame();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(1, status[0]);
        assertTrue(a.isFinishing());
    }

    @Test
    public void jumpToDownloadAnswersCode2() throws Exception {
        inited().jumpToDownload();
        // The failure shows only as this log line under the AppActivity tag.
        assertTrue(ShadowLog.getLogsForTag("AppActivity").stream()
                .anyMatch(l -> l.msg.equals("======JumpToDownload======= failed !")));
    }

    @Test
    public void lifecycleReachesChannelAndEarlyStartResumeWaitForInit() throws Exception {
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity a = c.get();
        // Setup has already run onStart and onResume before initSdk, yet the expected list has
        // them only after doInit, so early start and resume calls are held until init.
        a.initSdk("");
        c.pause().stop().restart().resume();
        a.onNewIntent(new Intent("x"));
        a.onConfigurationChanged(new Configuration(a.getResources().getConfiguration()));
        // Direct calls with arbitrary arguments are expected to reach the channel in the order
        // they are made.
        a.onActivityResult(1, 2, null);
        a.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        c.pause().stop().destroy();
        assertEquals(List.of("onCreate", "doInit", "onStart", "onResume", "onPause", "onStop", "onRestart",
                "onStart", "onResume", "onNewIntent", "onConfigurationChanged", "onActivityResult",
                "onRequestPermissionsResult", "onPause", "onStop", "onDestroy"),
                calls().stream().map(s -> s.split(" ")[0]).collect(Collectors.toList()));
    }
}
