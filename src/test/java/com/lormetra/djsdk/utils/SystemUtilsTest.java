/*
 * Exercises the static SystemUtils helpers with AppActivity launched before each test. Each test
 * sets Robolectric shadow state for one area (files and assets, zip extraction, app and device
 * info, clipboard, signals, vibration, brightness, started intents, location, orientation, restart
 * and exit) and compares the helper's answer with what the framework reports. Permission-gated
 * getters are checked before and after grant(), which shows both the fallback and the granted
 * value. Calls that reach System.exit run under ExitTrap, which records the status and throws, so
 * the test JVM keeps running.
 */
package com.lormetra.djsdk.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.*;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.Surface;

import androidx.core.content.FileProvider;

import com.lormetra.djsdk.zip.DecompressListener;
import com.normeren.petbeast.AppActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** SystemUtils as the game calls it, AppActivity being the current activity. */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
    private AppActivity activity;

    @Before
    public void launch() {
        // UnityPlayer.messages is static, so it is cleared before each launch so the orientation
        // test counts only its own events.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Idling lets work posted during launch finish before a test reads any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(String... permissions) {
        // Permissions stay denied until a test calls this, which is how the fallback values are
        // observed first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private Intent next() {
        // Each started intent is handed out once; null means nothing was started, which
        // leavingRules relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void filesAndAssets() throws Exception {
        String dir = activity.getFilesDir() + "/a/b";
        assertFalse(SystemUtils.isPathExist(dir));
        // A single call creates both the a and b levels of the nested path.
        assertTrue(SystemUtils.createPath(dir));
        assertTrue(SystemUtils.isPathExist(dir) && new File(dir).isDirectory());
        assertTrue(SystemUtils.isFileInAssets("torvato_msdk.properties"));
        assertFalse(SystemUtils.isFileInAssets("none.txt"));
        // The asset bytes are returned raw and decoded here as UTF-8; a missing asset gives null
        // rather than an exception.
        assertTrue(new String(SystemUtils.getAssetsFileData("torvato_msdk.properties"), UTF_8).contains("account_server"));
        assertNull(SystemUtils.getAssetsFileData("none.txt"));
        assertEquals(activity.getFilesDir().getPath(), SystemUtils.getFilesDir());
        assertEquals(activity.getCacheDir().getPath(), SystemUtils.getCacheDir());
        assertEquals(activity.getExternalFilesDir(null).getPath(), SystemUtils.getExternalFilesDir());
        assertEquals(activity.getExternalCacheDir().getPath(), SystemUtils.getExternalCacheDir());
        // The SD card directory is expected to be the same as the external files directory.
        assertEquals(SystemUtils.getExternalFilesDir(), SystemUtils.getSdCardDir());
    }

    @Test
    public void filePathRules() throws Exception {
        // The expected results keep only the part before the last '/': "a/b/c.txt" gives "a/b".
        // "/c.txt" and "c.txt" both give "", and a backslash does not count as a separator.
        assertEquals("a/b", SystemUtils.getFilePath("a/b/c.txt"));
        assertEquals("", SystemUtils.getFilePath("/c.txt"));
        assertEquals("", SystemUtils.getFilePath("c.txt"));
        assertEquals("", SystemUtils.getFilePath("a\\c.txt"));
        File file = new File(activity.getFilesDir(), "plain");
        Files.write(file.toPath(), new byte[1]);
        // createPath reports false when a regular file already occupies the path, but true when
        // the directory already exists.
        assertFalse(SystemUtils.createPath(file.getPath()));
        assertTrue(SystemUtils.createPath(activity.getFilesDir().getPath()));
    }

    /**
     * Callbacks are recorded as strings in the order they arrive, so one list comparison checks
     * the whole sequence.
     */
    static class Heard implements DecompressListener {
        final List<String> calls = new ArrayList<>();
        public void onStart() { calls.add("start"); }
        public void onProgress(int percent) { calls.add("" + percent); }
        public void onSuccess(String targetPath) { calls.add("success " + targetPath); }
        public void onError(String message) { calls.add("error"); }
    }

    @Test
    public void decompressUnpacksFoldersAndFiles() throws Exception {
        File zip = new File(activity.getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry with no data, followed by two file entries, gives the archive
            // three entries in all.
            out.putNextEntry(new ZipEntry("res/"));
            out.putNextEntry(new ZipEntry("res/a.txt"));
            out.write("alpha".getBytes(UTF_8));
            out.putNextEntry(new ZipEntry("b/c.txt"));
            out.write("beta".getBytes(UTF_8));
        }
        String target = activity.getFilesDir() + "/out";
        Heard heard = new Heard();
        SystemUtils.decompress(zip.getPath(), target, heard);
        // Progress counts every entry, including the directory: 1, 2 and 3 of 3 entries give 33,
        // 66 and 100, with the fractions dropped.
        assertEquals(List.of("start", "33", "66", "100", "success " + target), heard.calls);
        assertEquals("alpha", new String(Files.readAllBytes(new File(target, "res/a.txt").toPath()), UTF_8));
        // "b/" has no directory entry in the archive, so its parent directory must be created when
        // the file is extracted.
        assertEquals("beta", new String(Files.readAllBytes(new File(target, "b/c.txt").toPath()), UTF_8));
    }

    @Test
    public void decompressReportsWhatIsNoZip() throws Exception {
        File bad = new File(activity.getCacheDir(), "bad.zip");
        Files.write(bad.toPath(), "not a zip".getBytes(UTF_8));
        Heard heard = new Heard();
        SystemUtils.decompress(bad.getPath(), activity.getFilesDir() + "/bad", heard);
        // A file that is not a zip reports start and then error, with no progress and no success.
        assertEquals(List.of("start", "error"), heard.calls);
    }

    @Test
    public void appInfo() {
        assertEquals("com.yc.pet", SystemUtils.getPackageName());
        assertEquals("Pet Beast", SystemUtils.getAppName());
        assertEquals("1.7.0", SystemUtils.getVersionName());
        assertEquals(1, SystemUtils.getVersionCode());
        // A missing key and a null key both give "" rather than null; the "1" stored under
        // IsNoBundle is what makes isNoBundle true.
        assertEquals("1", SystemUtils.getMetaValue("IsNoBundle"));
        assertEquals("", SystemUtils.getMetaValue("Missing"));
        assertEquals("", SystemUtils.getMetaValue(null));
        assertTrue(SystemUtils.isNoBundle());
        assertFalse(SystemUtils.isDebug(activity));
    }

    @Test
    public void deviceInfo() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Telephony values set here are only returned after READ_PHONE_STATE is granted below.
        shadowOf(tm).setSimOperatorName("Carrier");
        shadowOf(tm).setLine1Number("5550100");
        shadowOf(tm).setDeviceId("867530900000001");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2_000_000_000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Robolectric's StatFs uses 4096-byte blocks, and the sizes use total and available
        // blocks: 1000 by 4096 gives 4096000 and 300 by 4096 gives 1228800, while the free-block
        // count of 400 is not used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 900, 800);

        assertEquals(Build.MODEL, SystemUtils.getDeviceModel());
        assertEquals(Build.BRAND.toLowerCase(), SystemUtils.getDeviceBrand());
        assertEquals(Build.MANUFACTURER.toLowerCase(), SystemUtils.getDeviceManufacturer());
        assertEquals(Build.VERSION.RELEASE, SystemUtils.getOSVersion());
        // The MAC address must be six upper-case hex pairs joined by colons.
        assertTrue(SystemUtils.getMacAddress().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        // Without READ_PHONE_STATE, the device id falls back to ANDROID_ID and the phone number to
        // "unknown".
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), SystemUtils.getDeviceId());
        assertEquals("unknown", SystemUtils.getTelNumber());
        grant(Manifest.permission.READ_PHONE_STATE);
        assertEquals("867530900000001", SystemUtils.getDeviceId());
        assertEquals("5550100", SystemUtils.getTelNumber());
        assertTrue(SystemUtils.getDeviceRam().matches("\\d+"));
        // Free memory comes back formatted for display, unlike the storage sizes below, which are
        // plain byte counts.
        assertEquals(android.text.format.Formatter.formatFileSize(activity, 2_000_000_000L), SystemUtils.getAvailMemory());
        assertEquals("4096000", SystemUtils.getInSDTotalSize());
        assertEquals("1228800", SystemUtils.getInSDAvailableSize());
        assertEquals("8192000", SystemUtils.getExSDTotalSize());
        assertEquals("3276800", SystemUtils.getExSDAvailableSize());
        assertEquals("Carrier", SystemUtils.getSimOperatorName());
        assertFalse(SystemUtils.isDeviceRoot());
        Locale locale = Locale.getDefault();
        // The language is language and country joined by a dash, for example "en-US".
        assertEquals(locale.getLanguage() + "-" + locale.getCountry(), SystemUtils.getSystemLanguage());
    }

    @Test
    public void clipboardCopiesAndReadsPlainText() {
        // An empty clipboard yields "" rather than null.
        assertEquals("", SystemUtils.getTextFromClipboard());
        SystemUtils.onCopy("code 42");
        assertEquals("code 42", SystemUtils.getTextFromClipboard());
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip that holds only a Uri has no plain text, so the getter returns "".
        cm.setPrimaryClip(ClipData.newRawUri("u", Uri.parse("content://x/1")));
        assertEquals("", SystemUtils.getTextFromClipboard());
    }

    @Test
    public void signalStrengths() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-50);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // An RSSI of -50 dBm is expected to map to level 4.
        assertEquals(4, SystemUtils.getWifiSignalStrength());

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        CellInfo lte = CellInfoLteBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build();
        shadowOf(tm).setAllCellInfo(Collections.singletonList(lte));
        // Without coarse location the mobile signal is -1; once it is granted, the LTE cell's RSRP
        // of -95 is returned.
        assertEquals(-1, SystemUtils.getMobileSignalStrength());
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(-95, SystemUtils.getMobileSignalStrength());
    }

    @Test
    public void vibrateForSeconds() {
        // The duration is in seconds: 0.5 times 1000 gives the 500 ms checked below.
        SystemUtils.deviceVibrate(0.5);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void brightnessAndModeAreSetAndRead() {
        // Mode 1 is automatic and 0 is manual in Settings.System; the double argument is cast, so
        // 127.9 becomes 127 by truncation, not rounding.
        SystemUtils.setScreenBrightnessMode(1.0);
        assertEquals(1, SystemUtils.getScreenBrightnessMode());
        SystemUtils.setScreenBrightness(127.9);
        assertEquals(127, SystemUtils.getScreenBrightness());
        SystemUtils.setScreenBrightnessMode(0);
        assertEquals(0, SystemUtils.getScreenBrightnessMode());
    }

    @Test
    public void urlSettingsAndInstallStartTheirActivities() throws Exception {
        SystemUtils.openUrl("https://example.com/a");
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());

        SystemUtils.openUrlWithSelectBrowser("https://example.com/b", "Open with");
        intent = next();
        // The browser choice wraps the VIEW intent in a chooser whose EXTRA_TITLE is the given
        // prompt.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("Open with", intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("https://example.com/b", ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // The method returns true when an activity starts, and a true second argument adds
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(SystemUtils.startActivityWithUrl("petbeast://shop", true));
        intent = next();
        assertEquals("petbeast://shop", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SystemUtils.openSettings();
        intent = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page is opened for this app through a "package:" Uri.
        assertEquals("package:com.yc.pet", intent.getDataString());

        // FileProvider keeps path strategies per authority in a static cache. Clearing it makes
        // the Uri below come from this test's application rather than from a strategy cached
        // earlier in the same JVM.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1});
        SystemUtils.installApk(apk.getPath());
        intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The content Uri is the authority, the "files" path name and the file name; the read
        // grant lets the receiving installer open it.
        assertEquals("content://com.dj.slg.fileprovider/files/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void leavingRules() {
        // An apk path with no file behind it starts nothing.
        SystemUtils.installApk(activity.getFilesDir() + "/missing.apk");
        assertNull(next());
        // With activity checks on, starting an intent that no activity resolves throws, and
        // startActivityWithUrl is expected to turn that into false; the finally block turns the
        // checks off again for later code.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            assertFalse(SystemUtils.startActivityWithUrl("nothing://here", false));
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    private void fix(double latitude, double longitude) {
        // Enables the network provider and sets its last known location, which is where the
        // location lookup reads the fix.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    @Test
    public void locationNeedsAPermissionAndANearbyPlace() throws Exception {
        // The geocoder is the stand-in of robolectric.properties: the nearest place within 100 km.
        fix(31.2, 121.5);
        // Without ACCESS_FINE_LOCATION the result is an empty JSON object even though a fix
        // exists.
        assertEquals("{}", SystemUtils.getLocation());
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject near = new JSONObject(SystemUtils.getLocation());
        assertEquals(31.2, near.getDouble("latitude"), 0);
        assertEquals(121.5, near.getDouble("longitude"), 0);
        assertEquals("China", near.getString("country"));
        assertEquals("Shanghai", near.getString("locality"));
        // The address lines come back as a JSON array of strings.
        assertEquals("[\"People's Square, Huangpu, Shanghai, China\"]", near.getJSONArray("line").toString());
        fix(0, 0);
        // With no place found for (0, 0), the answer is an empty object, not the bare coordinates.
        assertEquals("{}", SystemUtils.getLocation());
    }

    @Test
    public void orientationEventsOnRotationChange() throws Exception {
        // mDeviceDirection is static and outlives earlier tests; resetting it to 0 makes the later
        // rotation to 90 count as a change.
        Field direction = SystemUtils.class.getDeclaredField("mDeviceDirection");
        direction.setAccessible(true);
        direction.setInt(null, 0);
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer has to exist for the listener to register, and exactly one listener is
        // expected once it starts.
        shadowOf(sm).addSensor(accelerometer);
        assertEquals(Surface.ROTATION_0, SystemUtils.getDeviceDirection());

        SystemUtils.startDeviceOrientationListener();
        assertEquals(1, shadowOf(sm).getListeners().size());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // getDeviceDirection reads the display rotation directly, without waiting for a sensor
        // event.
        assertEquals(Surface.ROTATION_90, SystemUtils.getDeviceDirection());
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[3]).build();
        // Two identical events yield a single orientation message, because the second finds the
        // rotation already stored; its data carries 1, the value of Surface.ROTATION_90.
        shadowOf(sm).sendSensorEventToListeners(event);
        shadowOf(sm).sendSensorEventToListeners(event);
        assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.contains("event_platform_device_orientation")).count());
        assertTrue(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).contains("{\"direction\":1}"));

        SystemUtils.stopDeviceOrientationListener();
        // Stopping the listener unregisters it from the SensorManager.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    /**
     * checkPermission is empty so every other check passes, including restoring the old manager.
     * checkExit records the status and throws, so System.exit never ends the JVM.
     */
    private static class ExitTrap extends SecurityManager {
        Integer status;
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * The SecurityException thrown on exit is swallowed and the previous manager is restored in
     * finally. status stays null if nothing calls exit.
     */
    private ExitTrap trapExit(Runnable run) {
        SecurityManager old = System.getSecurityManager();
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            run.run();
        } catch (SecurityException trapped) {
        } finally {
            System.setSecurityManager(old);
        }
        return trap;
    }

    @Test
    public void restartStartsTheLauncherAndKillsTheProcess() throws Exception {
        // Clearing killed processes keeps a kill from an earlier test from satisfying the poll
        // below.
        ShadowProcess.clearKilledProcesses();
        SystemUtils.restartGame();
        assertTrue(activity.isFinishing());
        int pid = android.os.Process.myPid();
        // The kill arrives later than restartGame's return, so the test polls for up to 500 times
        // 10 ms, about 5 s.
        for (int i = 0; i < 500 && !ShadowProcess.wasKilled(pid); i++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(pid));
        Intent intent = next();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        // The relaunch intent names AppActivity and carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void exitGameFinishesAndExits() {
        ExitTrap trap = trapExit(SystemUtils::exitGame);
        // exitGame is expected to exit with status 0 and to finish the activity.
        assertEquals(Integer.valueOf(0), trap.status);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogConfirmExits() {
        SystemUtils.showExitDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出游戏", shadowOf(dialog).getTitle());
        assertEquals("您确定要退出游戏吗？", shadowOf(dialog).getMessage());
        // The neutral button only dismisses the dialog; the activity keeps running.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        SystemUtils.showExitDialog();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button in a fresh dialog exits with status 0; the looper is idled inside
        // the trap because the exit may run from posted work.
        ExitTrap trap = trapExit(() -> {
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(Integer.valueOf(0), trap.status);
        assertTrue(activity.isFinishing());
    }
}
