/*
 * Robolectric tests of how the SDK layer handles channel callbacks before the game sees them: init
 * failures, pay tips, paid-order caching and retries, and login failures. Class setup and teardown
 * are shared with SdkJobsTest, and reset runs before each test so one test's state does not leak
 * into the next. Two tests drive a CoreCallbackWrapper directly and read what reached the game
 * from told. The other two go through AppActivity against the CommonSdk stub and check reported
 * events, the looper's schedule, toasts and SharedPreferences.
 */
package com.torvato.sdk.m.controller;

import static com.normeren.petbeast.SdkJobsTest.await;
import static com.normeren.petbeast.SdkJobsTest.events;
import static com.normeren.petbeast.SdkJobsTest.inited;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.common.sdk.m.CommonSdk;
import com.common.sdk.m.model.constant.MsdkConstant;
import com.normeren.petbeast.AppActivity;
import com.normeren.petbeast.SdkJobsTest;
import com.torvato.sdk.confuse.pay.PayTipChecker;
import com.torvato.sdk.m.IFoxMsdkCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * Filled by the proxy game callback; JUnit makes a new instance for each test, so it starts
     * empty every time.
     */
    private final List<String> told = new ArrayList<>();

    @BeforeClass
    public static void up() {
        SdkJobsTest.up();
    }

    @AfterClass
    public static void down() {
        SdkJobsTest.down();
    }

    @Before
    public void setUp() throws Exception {
        SdkJobsTest.reset();
    }

    /** A wrapper whose game callback records each call it gets. */
    private CoreCallbackWrapper wrapper(Context context) {
        GameSdkController core = new GameSdkController();
        // The context decides what the wrapper can show: the application context in the init test,
        // a started Activity in the pay test, where an alert dialog is expected.
        core.context = context;
        return new CoreCallbackWrapper(core, (IFoxMsdkCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IFoxMsdkCallback.class}, (p, m, a) -> {
                    // Records the method name and its first argument, the form the assertions
                    // compare, such as "onInitFail e0".
                    told.add(m.getName() + " " + a[0]);
                    return null;
                }));
    }

    @Test
    public void everyInitFailureReachesTheGameThroughRetryInitTask() {
        CoreCallbackWrapper w = wrapper(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 6; i++) { // within 10 s: the counters' shared key never lets the stop rule fire
            w.onInitFail("e" + i);
            // Nothing reaches the game during the call itself: delivery is posted to the main
            // looper, so told still holds only the i earlier entries.
            assertEquals(i, told.size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertEquals("onInitFail e" + i, told.get(i));
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void payTipShowsTipsForItsMessagesAndPassesOthersOn() throws Exception {
        // payTipEnabled is a private static flag, set through reflection to turn tips on for this
        // test only.
        Field f = PayTipChecker.class.getDeclaredField("payTipEnabled");
        f.setAccessible(true);
        f.set(null, true);
        try {
            // A real Activity taken through its lifecycle, since an alert dialog needs one.
            CoreCallbackWrapper w = wrapper(Robolectric.buildActivity(Activity.class).setup().get());
            w.onPayFail("");
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
            // A message that gets a tip is swallowed: the game is not told.
            assertTrue(told.isEmpty());
            w.onPayFail("x");
            // A message the checker does not take is passed to the game unchanged.
            assertEquals(List.of("onPayFail x"), told);
        } finally {
            // Turned off even if an assertion fails, since the static flag would otherwise stay on
            // for later tests.
            f.set(null, false);
        }
    }

    @Test
    public void paidOrderIsKeptOnceConfirmedAndRetriedDoublingUntilExpiry() throws Exception {
        AppActivity a = inited();
        CommonSdk.getInstance().setPaid(true);
        long t0 = SystemClock.uptimeMillis();
        a.userPay(SdkJobsTest.PAY);
        a.userPay(SdkJobsTest.PAY); // a duplicate: the game is told, no second retry chain
        // Both calls are reported, the duplicate included.
        assertEquals(2, events("event_platform_sdk_pay").size());
        PayOrderCache cache = PayOrderCache.getInstance();
        SharedPreferences sp = a.getSharedPreferences(cache.spName, 0);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(1));
        // the order's hidden key is "": the order kept is ""; the first retry has the server confirm it
        SdkJobsTest.until(() -> sp.getString("", "").contains("\"confirmed\":true"));
        // Retry gaps double: the next try is 2 s after the first second already idled, at t0 +
        // 3000.
        assertEquals(t0 + 3000, looper.getNextScheduledTaskTime().toMillis());
        looper.runOneTask();
        // Running that try schedules the next one 4 s later, at t0 + 7000.
        assertEquals(t0 + 7000, looper.getNextScheduledTaskTime().toMillis());
        JSONObject kept = new JSONObject(sp.getString("", ""));
        // the SDK reads the JVM's clock, which the looper does not move: age the order past expiry
        kept.put("", kept.getLong("") - cache.expireMillis - 1);
        // commit writes at once, so the next retry reads the aged entry.
        sp.edit().putString("", kept.toString()).commit();
        looper.runOneTask();
        // Once the order is past expiry, the retry schedules nothing more: Duration.ZERO means the
        // looper has no task left.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    @Test
    public void loginCancelIsRenamedWithoutToastOtherFailuresToast() throws Exception {
        AppActivity a = inited();
        CommonSdk.getInstance().failNextLogin(MsdkConstant.CALLBACK_LOGIN_CANCEL);
        a.userLogin();
        // The cancel code reaches the game as "cancelLogin", and no toast is shown.
        assertEquals("cancelLogin", events("event_platform_sdk_login").get(0).getString("reason"));
        assertEquals(0, ShadowToast.shownToastCount());
        CommonSdk.getInstance().failNextLogin("net");
        a.userLogin();
        // Any other failure keeps its text as the reason and also shows it in a toast.
        assertEquals("net", events("event_platform_sdk_login").get(1).getString("reason"));
        assertEquals("登录失败:\nnet", ShadowToast.getTextOfLatestToast());
        CommonSdk.getInstance().failNextLoginCheck();
        a.userLogin();
        // This answer comes from the account server rather than the SDK callback, so the test
        // waits for the event with await instead of reading the list at once.
        JSONObject e = await("event_platform_sdk_login", 3);
        // A result of 0 marks the login as failed.
        assertEquals(0, e.getInt("result"));
        assertEquals("invalid token", e.getString("reason"));
    }
}
