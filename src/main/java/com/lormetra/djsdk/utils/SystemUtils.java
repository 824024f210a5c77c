/*
 * Static helpers that let a Unity-hosted Android game reach platform features, almost all through
 * the activity held in UnityPlayer.currentActivity, so most of them need that activity to be set
 * before they are called. They cover manifest metadata, app file paths and assets, app install,
 * restart and exit, clipboard, network signal, storage and memory figures, device identifiers,
 * screen brightness settings, contact export and location lookup. Results go back as plain
 * strings, numbers or JSON text, with fixed fallback values when a lookup fails. The only shared
 * state is a group of notch values that callers store and read back, and the orientation listener
 * fields: a start call registers a sensor listener that dispatches rotation changes through
 * UnityEventManager, and a stop call unregisters it.
 */
package com.lormetra.djsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lormetra.djsdk.common.UnityEventManager;
import com.lormetra.djsdk.zip.DecompressListener;
import com.lormetra.djsdk.zip.ZipUtils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the notch fields and the orientation listener fields declared near
 * the end are the only state, and they live as long as the process.
 */
public class SystemUtils {

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags, so the result reflects whether the
     * installed package is marked debuggable, not which build variant was chosen. A null
     * ApplicationInfo gives false. Example: flags with that bit set give a nonzero AND result, so
     * the method returns true.
     */
    public static boolean isDebug(Context context) {
        return context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Reads the integer meta-data entry "IsNoBundle" from the application manifest and returns
     * true only for the value 1; any other value, including 2 or -1, gives false. Only a missing
     * package is caught here; any other exception reaches the caller.
     */
    public static boolean isNoBundle() {
        int value = 0;
        try {
            Activity activity = UnityPlayer.currentActivity;
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.getInt returns 0 for an absent key, so a manifest without this entry yields
            // false rather than an error.
            value = metaData.getInt("IsNoBundle");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value == 1;
    }

    /**
     * Hands an APK file to the system installer. A path that does not exist returns silently with
     * no result for the caller to check. The intent carries the package-archive MIME type so the
     * system routes it to the installer.
     */
    public static void installApk(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // android7.0以上
            // The authority string must match a provider declared in the manifest, and the file
            // must lie under one of that provider's configured paths; otherwise getUriForFile
            // throws IllegalArgumentException, which is not caught here.
            Uri contentUri = FileProvider.getUriForFile(activity, "com.dj.slg.fileprovider", file);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The installer runs in another process and can only open the content URI because this
            // flag grants it temporary read access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Both branches add FLAG_ACTIVITY_NEW_TASK, so the installer opens in its own task
            // rather than on the game's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    /**
     * 创建一个目录（及其父目录）
     *
     * @param path String 路径
     * @return boolean
     */
    public static boolean createPath(String path) {
        // Returns true when the path is already a directory or mkdirs created it together with any
        // missing parents. It returns false when the path exists as a regular file or creation
        // fails, so callers can treat false as "not usable as a directory".
        File file = new File(path);
        return file.isDirectory() || file.mkdirs();
    }

    // 判断路径是否存在
    public static boolean isPathExist(String path) {
        // True for both files and directories; it does not tell them apart.
        File file = new File(path);
        return file.exists();
    }

    // 返回文件所在目录
    public static String getFilePath(String path) {
        // Splits on the last forward slash only. Examples: "a/b/c.txt" gives "a/b", "a/b/" gives
        // "a/b", "/x" gives "" (the index is 0), and "name.txt" with no slash also gives "".
        // Backslashes are not treated as separators.
        int separatorIndex = path.lastIndexOf("/");
        if (separatorIndex != -1) {
            return path.substring(0, separatorIndex);
        }
        return "";
    }

    // 判断文件是否存在于Assets中
    public static boolean isFileInAssets(String path) {
        // Probes for an asset by opening it and closing the stream at once; any exception, such as
        // a missing file, becomes false. The path is relative to the assets root.
        try {
            Activity activity = UnityPlayer.currentActivity;
            AssetManager assetManager = activity.getResources().getAssets();
            assetManager.open(path).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 获取Assets文件数据
    public static byte[] getAssetsFileData(String path) {
        // Reads a whole asset into memory and returns null after printing the stack trace if
        // anything fails, for example a missing asset or no current activity.
        try {
            Activity activity = UnityPlayer.currentActivity;
            AssetManager assetManager = activity.getResources().getAssets();
            InputStream inputStream = assetManager.open(path);
            // The buffer is sized from available() and filled by a single read() call, so the
            // returned array is exactly available() bytes long.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得内置存储路径()
     */
    public static String getFilesDir() {
        try {
            // Returns the app's private internal files directory path, or null if any exception
            // occurs, for example when no current activity is set yet.
            return UnityPlayer.currentActivity.getFilesDir().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得内置缓存路径
     */
    public static String getCacheDir() {
        try {
            // Returns the private internal cache directory path, or null on any exception, like
            // the files-directory lookup above.
            return UnityPlayer.currentActivity.getCacheDir().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得外置存储路径()
     */
    public static String getExternalFilesDir() {
        try {
            // Passing null asks for the root of the app-specific external files directory. The
            // platform can return null when external storage is not available, which is mapped to
            // a null result instead of an exception.
            final File result = UnityPlayer.currentActivity.getExternalFilesDir(null);
            return result != null ? result.getPath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得外置缓存路径
     */
    public static String getExternalCacheDir() {
        try {
            // Same null handling as the external files lookup: an unavailable external cache
            // becomes a null return.
            final File result = UnityPlayer.currentActivity.getExternalCacheDir();
            return result != null ? result.getPath() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得SD卡根目录
     */
    public static String getSdCardDir() {
        try {
            // Logs the SDK level on every call, which shows which branch below was taken.
            Log.i("AppActivity","============= getSdCardDir: Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            // From Android 10 the method returns the app-specific external files directory instead
            // of the shared storage root, so callers get a different kind of path depending on the
            // OS version. If that directory is unavailable, getPath on null throws and the catch
            // turns it into null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return UnityPlayer.currentActivity.getExternalFilesDir(null).getPath();
            }

            return Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 重启游戏
     */
    public static void restartGame() {
        // The activity is captured before finish() so that the background thread still has a
        // Context to build and start the launch intent.
        final Activity activity = UnityPlayer.currentActivity;
        // The thread and finish() run concurrently: the UI side finishes the activity while the
        // thread starts a fresh launch and then kills this process.
        new Thread() {
            @Override
            public void run() {
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (null != intent) {
                    // CLEAR_TOP makes the launch drop any activities above the launcher activity
                    // in the task instead of stacking a second copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
                // The new launch is requested before the kill, so the system already holds the
                // start request when this process dies and brings the app up in a new process. If
                // the package has no launch intent, the process is still killed and nothing
                // relaunches.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        activity.finish();
    }

    /**
     * 离开游戏
     */
    public static void exitGame() {
        // finish() alone would close the activity but leave the process and the Unity runtime
        // alive; System.exit(0) then ends the whole VM with status 0.
        UnityPlayer.currentActivity.finish();
        System.exit(0);
    }

    /**
     * 弹出退出游戏框
     */
    public static void showExitDialog() {
        // Shows a confirmation dialog with fixed Chinese title, message and button labels. Only
        // the positive button does anything; it calls exitGame.
        Activity unityActivity = UnityPlayer.currentActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(unityActivity);
        builder.setTitle("退出游戏");
        builder.setMessage("您确定要退出游戏吗？");
        // Being cancelable lets the back key dismiss the dialog without exiting.
        builder.setCancelable(true);

        //设置取消按钮点击监听
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        //设置弹框确定按钮点击事件监听
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                exitGame();
            }
        });

        builder.show();
    }

    /**
     * Puts content on the clipboard as a plain-text clip with a null label. When the clipboard
     * service is unavailable the call does nothing and reports nothing.
     */
    public static void onCopy(String content) {
        ClipboardManager clipboard =
                (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, content);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    public static String getTextFromClipboard() {
        String str = "";
        // Returns "" unless there is a primary clip whose description lists the text/plain MIME
        // type. Clips of other types, such as a URI clip, are ignored.
        ClipboardManager cm = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && cm.hasPrimaryClip() && cm.getPrimaryClipDescription() != null &&
                cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

            // Only the first item of the clip is read; any further items are ignored.
            ClipData cdText = cm.getPrimaryClip();
            if (cdText != null) {
                //此处是TEXT文本信息
                str = cdText.getItemAt(0).getText().toString();
            }
        }
        return str;
    }

    public static int getWifiSignalStrength() {
        // WifiManager is taken from the application context, not the activity, so the service is
        // not tied to the activity's lifetime.
        WifiManager wm = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return 0;
        }
        WifiInfo info = wm.getConnectionInfo();
        int signalStrength = 0;
        try {
            // calculateSignalLevel maps the current RSSI onto 5 levels, so the result is in 0..4.
            // A null service or any exception gives 0, which is indistinguishable from the weakest
            // level.
            signalStrength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signalStrength;
    }

    public static int getMobileSignalStrength() {
        // Starts at -1, which is also the result when there is no telephony service, the coarse
        // location permission is missing, the OS is older than 4.2, or no cell entries are
        // reported.
        int dbm = -1;
        Activity activity = UnityPlayer.currentActivity;
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return dbm;
        }
        // getAllCellInfo and the CellInfo classes exist only from API 17, so older systems fall
        // straight through to the -1 default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // ActivityCompat#requestPermissions
                // here to request the missing permissions, and then overriding
                //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                //                                          int[] grantResults)
                // to handle the case where the user grants the permission. See the documentation
                // for ActivityCompat#requestPermissions for more details.
                return dbm;
            }
            // Each entry of a known type overwrites dbm, so the value of the last matching entry
            // in the list is returned, not the strongest or the serving cell. Example: a list of
            // an LTE cell at -95 followed by a GSM cell at -80 returns -80.
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo instanceof CellInfoGsm) {
                        CellSignalStrengthGsm gsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        dbm = gsm.getDbm();
                    } else if (cellInfo instanceof CellInfoCdma) {
                        CellSignalStrengthCdma cdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                        dbm = cdma.getDbm();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
                        CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                        dbm = wcdma.getDbm();
                    } else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte lte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        dbm = lte.getDbm();
                    }
                }
            }
        }
        return dbm;
    }

    /**
     * Vibrates once for the given number of seconds. A missing vibrator service makes the call do
     * nothing.
     */
    public static void deviceVibrate(double duration) {
        Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // 秒转换为毫秒
            long t = (long) (duration * 1000L);
            vibrator.vibrate(t);
        }
    }

    public static void openSettings() {
        Activity activity = UnityPlayer.currentActivity;
        // Builds a package: URI from this app's own package name so the settings screen opens on
        // this app's details page.
        Uri packageURI = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(packageURI);
        // If no activity can handle the settings action, startActivity throws
        // ActivityNotFoundException, which this method does not catch.
        activity.startActivity(intent);
    }

    public static String getPackageName() {
        // Returns "unknown" only when the lookup throws; on success the value comes from
        // PackageInfo and equals the activity's own package name.
        String packageName = "unknown";
        try {
            Activity activity = UnityPlayer.currentActivity;
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static String getAppName() {
        // Reads the label resource id from ApplicationInfo and resolves it through the activity's
        // resources. When the manifest label is a literal string rather than a resource, labelRes
        // is 0, getString throws, and the method returns "unknown".
        String appName = "unknown";
        try {
            Activity activity = UnityPlayer.currentActivity;
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            int res = packageInfo.applicationInfo.labelRes;
            appName = activity.getResources().getString(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String getVersionName() {
        // Returns whatever versionName the installed PackageInfo holds; "unknown" means the lookup
        // itself threw.
        String versionName = "unknown";
        try {
            Activity activity = UnityPlayer.currentActivity;
            //获取包管理器
            PackageManager packageManager = activity.getPackageManager();
            //获取包信息
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (Exception e) {
            Log.e("getVersionName", "Exception", e);
        }
        return versionName;
    }

    public static int getVersionCode() {
        // Uses the int versionCode field of PackageInfo; a failed lookup yields 0, which callers
        // can check for.
        int versionCode = 0;
        try {
            Activity activity = UnityPlayer.currentActivity;
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("getVersionCode", "Exception", e);
        }
        return versionCode;
    }

    public static String getInSDTotalSize() {
        // Measures the internal data partition rather than external storage. The result is the
        // size in bytes as a decimal string.
        File file = Environment.getDataDirectory();
        StatFs stat = new StatFs(file.getPath());
        // From API 18 the long getters are used so large block counts cannot overflow int; older
        // systems fall back to the int getters.
        long blockSize = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong() : stat.getBlockSize();
        // blockSize is reused to hold the product of block size and block count. Example:
        // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, returned as "4096000000".
        blockSize *= android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockCountLong() : stat.getBlockCount();
        return String.valueOf(blockSize);
    }

    public static String getInSDAvailableSize() {
        // Free space on the data partition in bytes, as a decimal string; there is no try block,
        // so StatFs errors reach the caller.
        File file = Environment.getDataDirectory();
        StatFs stat = new StatFs(file.getPath());
        long blockSize = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong() : stat.getBlockSize();
        // Available blocks counts only blocks usable by ordinary apps, so this is usually smaller
        // than the free block count.
        long availableBlocks = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
        return String.valueOf(blockSize * availableBlocks);
    }

    public static String getExSDTotalSize() {
        // Same calculation as the internal total but on the external storage root; there is no try
        // block, so StatFs errors reach the caller.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong() : stat.getBlockSize();
        long totalBlocks = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockCountLong() : stat.getBlockCount();
        long size = blockSize * totalBlocks;
        return String.valueOf(size);
    }

    public static String getExSDAvailableSize() {
        // Free bytes on the external storage root as a decimal string: block size times available
        // blocks.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong() : stat.getBlockSize();
        long availableBlocks = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();
        return String.valueOf(blockSize * availableBlocks);
    }

    public static String getSimOperatorName() {
        // Returns the SIM operator name reported by TelephonyManager; "unknown" appears only when
        // the service is missing or the call throws.
        String name = "unknown";
        try {
            TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                name = tm.getSimOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getDeviceModel() {
        // The device model string comes straight from Build.MODEL with no formatting.
        return Build.MODEL;
    }

    /**
     * Looks for the interface named wlan0 and returns its hardware address in colon-separated
     * uppercase hex. Any other interface name is skipped.
     */
    public static String getMacAddress() {
        try {
            // Collections.list copies the enumeration into a List so the loop can use the for-each
            // form.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Null entries and interfaces without a name are skipped before the name test so
                // that the name comparison never sees null.
                if (nif == null || TextUtils.isEmpty(nif.getName())) {
                    continue;
                } else if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length <= 0) {
                    continue;
                }
                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon; for a Byte argument
                    // the %X conversion treats negative values as unsigned. Example: bytes 0x02,
                    // 0x1A, 0xFF give "02:1A:FF:" before the trailing colon is removed.
                    macAddress.append(String.format("%02X:", b));
                }
                if (macAddress.length() > 0) {
                    // Removes the final colon so "02:1A:FF:" becomes "02:1A:FF".
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // The fixed fallback string is returned when no wlan0 address is found or listing the
        // interfaces throws SocketException, so callers cannot tell "absent" from "failed" by the
        // value alone.
        return "00:00:00:00:00:00";
    }

    public static String getDeviceId() {
        // The fixed default is returned when the telephony service is missing or either lookup
        // below throws.
        String deviceId = "000000000000000";

        try {
            Activity activity = UnityPlayer.currentActivity;
            TelephonyManager phoneMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneMgr != null) {
                // Without READ_PHONE_STATE the method returns Settings.Secure.ANDROID_ID instead
                // of the telephony device id, so the kind of identifier returned depends on that
                // permission.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    deviceId = phoneMgr.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getDeviceRam() {
        // Returns the total RAM figure from /proc/meminfo as text, or null if the file cannot be
        // read or parsed.
        String memory = null;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            // 第一行的第二个字段为系统总内存
            memory = bufferedReader.readLine().split("\\s+")[1];
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memory;
    }

    public static String getAvailMemory() {
        // Returns null when the memory query throws.
        String strMem = null;
        try {
            Activity activity = UnityPlayer.currentActivity;
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // mi.availMem; 当前系统的可用内存
            strMem = Formatter.formatFileSize(activity, mi.availMem);// 将获取的内存大小规格化
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMem;
    }

    public static String getOSVersion() {
        // Returns the user-visible Android release string.
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        // Lowercased with the default locale, so callers can compare brands without worrying about
        // case.
        return android.os.Build.BRAND.toLowerCase();
    }

    public static String getDeviceManufacturer() {
        // Lowercased in the same way as the brand.
        return android.os.Build.MANUFACTURER.toLowerCase();
    }

    public static void setScreenBrightnessMode(double mode) {
        // Writes the system-wide brightness mode setting. Writing system settings needs the
        // WRITE_SETTINGS permission granted by the user; a refused write throws, and the exception
        // is only printed.
        try {
            Activity activity = UnityPlayer.currentActivity;
            // The double is truncated to int before writing, so 1.9 becomes 1.
            int screenMode = (int) mode;
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, screenMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenBrightnessMode() {
        int mode = 0;
        try {
            final Activity activity = UnityPlayer.currentActivity;
            // Returns 0 when the setting cannot be read, which is the same number as a valid mode
            // value, so the fallback is not distinguishable.
            mode = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    public static void setScreenBrightness(double brightness) {
        // Writes the system-wide brightness value, not just this window's brightness. Failures
        // such as a missing WRITE_SETTINGS grant are only printed.
        try {
            Activity activity = UnityPlayer.currentActivity;
            // Truncation drops the fraction: 127.9 is written as 127.
            int value = (int) brightness;
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenBrightness() {
        // Reads the current system brightness; any failure returns 255 instead.
        try {
            Activity activity = UnityPlayer.currentActivity;
            int brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            return brightness;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 255;
    }

    public static void openUrl(String url) {
        // Opens the URL in whatever app handles ACTION_VIEW for it; if no handler exists,
        // ActivityNotFoundException reaches the caller.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void openUrlWithSelectBrowser(String url, String title) {
        // Wraps the view intent in a chooser titled with title, so the user picks the handling app
        // each time instead of a stored default.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        Intent chooser = Intent.createChooser(intent, title);
        UnityPlayer.currentActivity.startActivity(chooser);
    }

    public static String getMetaValue(String key) {
        // A null key returns "" at once; so does an absent entry, so callers cannot tell a missing
        // key from an empty value.
        String metaValue = "";
        if (key == null) {
            return metaValue;
        }
        try {
            final Activity activity = UnityPlayer.currentActivity;
            // GET_META_DATA is required for ApplicationInfo.metaData to be filled; without it the
            // bundle would not be loaded.
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (app != null) {
                // Strings are returned as-is; an Integer and every other type end up as their
                // string form. Example: an integer entry 42 gives "42", and a boolean entry gives
                // "true".
                Object value = app.metaData.get(key);
                if (value == null) {
                    metaValue = "";
                } else if (value instanceof String) {
                    metaValue = (String) value;
                } else if (value instanceof Integer) {
                    metaValue = value + "";
                } else {
                    metaValue = String.valueOf(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    public static boolean isDeviceRoot() {
        // Reports true when an su binary exists at either of the two fixed system paths; it only
        // checks those two files.
        boolean root = false;
        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                root = false;
            } else {
                root = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    public static String getTelNumber() {
        // Returns "unknown" when the service is missing, the number is null, the lookup throws, or
        // none of the three permissions below is granted.
        String telNumber = "unknown";
        try {
            Activity activity = UnityPlayer.currentActivity;
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // All three checks must fail for the early return; any single granted permission
                // lets the lookup proceed.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return telNumber;
                }
                String tel = manager.getLine1Number();
                if (tel != null) {
                    telNumber = tel;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return telNumber;
    }

    public static String getSimpleContactList() {
        // Builds a JSON array of objects with "displayName" and "phoneList" keys, for example
        // [{"displayName":"A","phoneList":["123","456"]}], and returns it as text.
        JSONArray contactList = new JSONArray();
        Activity activity = UnityPlayer.currentActivity;
        ContentResolver contentResolver = activity.getContentResolver();
        // This first query runs outside the try block, so an exception it throws, such as a
        // SecurityException when contact access is not granted, reaches the caller.
        Cursor contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if (contactCursor != null) {
            try {
                while (contactCursor.moveToNext()) {
                    JSONObject obj = new JSONObject();
                    // 获得联系人的名字
                    int inName = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String name = contactCursor.getString(inName);
                    obj.put("displayName", name);
                    // 获得联系人ID号
                    int inId = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
                    String contactId = "";
                    if (inId >= 0) {
                        contactId = contactCursor.getString(inId);
                    } else {
                        // A contact row without an _ID column is skipped entirely, so its partly
                        // filled object is never added to the result.
                        continue;
                    }
                    // 查找手机号数据集
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                    JSONArray list = new JSONArray();
                    if (phoneCursor != null) {
                        while (phoneCursor.moveToNext()) {
                            int ph = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            if (ph >= 0) {
                                String phone = phoneCursor.getString(ph);
                                list.put(phone);
                            }
                        }
                        // The phone cursor is closed once its rows are read, before moving to the
                        // next contact.
                        phoneCursor.close();
                    }
                    obj.put("phoneList", list);
                    contactList.put(obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 关闭 contactCursor 释放内存
            contactCursor.close();
        }
        return contactList.toString();
    }

    public static String getDetailContactList() {
        // Exports every row of the contacts Data table as JSON objects, one per raw contact. Each
        // row's MIME type chooses which columns become which keys.
        JSONArray contactList = new JSONArray();

        Activity activity = UnityPlayer.currentActivity;
        ContentResolver contentResolver = activity.getContentResolver();

        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                null, null, null, "raw_contact_id");
        if (cursor == null) {
            return contactList.toString();
        }
        // -1 lets the first row always start a new object, because the row ids compared against it
        // are taken from the provider.
        int lastRawId = -1;
        JSONObject obj = null;
        try {
            while (cursor.moveToNext()) {
                // 原始联系人ID
                int rawContactIndex = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
                if (rawContactIndex<0) {
                    continue;
                }
                int rawContactId = cursor.getInt(rawContactIndex);
                // Rows arrive sorted by raw_contact_id, so the rows of one raw contact sit next to
                // each other: the first row of each raw contact starts its object, and every row
                // fills it.
                if (lastRawId!=rawContactId){
                    obj = new JSONObject();
                    contactList.put(obj);
                }

                // Each MIME type block below fills keys on the current object. A later row of the
                // same kind overwrites an earlier value, so a contact with two mobile numbers
                // keeps only the last one.
                String mimetype = "";
                int mimetypeIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                if (mimetypeIndex >= 0) {
                    mimetype = cursor.getString(mimetypeIndex);
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) { //vnd.android.cursor.item/name
                        // 姓名
                        int nameIndex = cursor.getColumnIndex(StructuredName.DISPLAY_NAME);
                        if (nameIndex >= 0) {
                            String name = cursor.getString(nameIndex);
                            obj.put("displayName", name);
                        }
                        // 前缀
                        int prefixIndex = cursor.getColumnIndex(StructuredName.PREFIX);
                        if (prefixIndex >= 0) {
                            String prefix = cursor.getString(prefixIndex);
                            obj.put("prefix", prefix);
                        }
                        // 姓氏
                        int firstnameIndex = cursor.getColumnIndex(StructuredName.FAMILY_NAME);
                        if (firstnameIndex >= 0) {
                            String firstname = cursor.getString(firstnameIndex);
                            obj.put("firstName", firstname);
                        }
                        // 中间名字
                        int middleNameIndex = cursor.getColumnIndex(StructuredName.MIDDLE_NAME);
                        if (middleNameIndex >= 0) {
                            String middleName = cursor.getString(middleNameIndex);
                            obj.put("middleName", middleName);
                        }
                        // 名
                        int lastnameIndex = cursor.getColumnIndex(StructuredName.GIVEN_NAME);
                        if (lastnameIndex >= 0) {
                            String lastname = cursor.getString(lastnameIndex);
                            obj.put("lastname", lastname);
                        }
                        // 后缀
                        int suffixIndex = cursor.getColumnIndex(StructuredName.SUFFIX);
                        if (suffixIndex >= 0) {
                            String suffix = cursor.getString(suffixIndex);
                            obj.put("suffix", suffix);
                        }
                        // 姓氏音标
                        int phoneticFamilyNameIndex = cursor.getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME);
                        if (phoneticFamilyNameIndex >= 0) {
                            String phoneticFamilyName = cursor.getString(phoneticFamilyNameIndex);
                            obj.put("phoneticFirstName", phoneticFamilyName);
                        }
                        // 中间名音标
                        int phoneticMiddleNameIndex = cursor.getColumnIndex(StructuredName.PHONETIC_MIDDLE_NAME);
                        if (phoneticMiddleNameIndex >= 0) {
                            String phoneticMiddleName = cursor.getString(phoneticMiddleNameIndex);
                            obj.put("phoneticMiddleName", phoneticMiddleName);
                        }
                        // 名字音标
                        int phoneticGivenNameIndex = cursor.getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME);
                        if (phoneticGivenNameIndex >= 0) {
                            String phoneticGivenName = cursor.getString(phoneticGivenNameIndex);
                            obj.put("phoneticLastName", phoneticGivenName);
                        }
                    }
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) { //vnd.android.cursor.item/phone_v2
                        // 电话
                        int phoneTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                        if (phoneTypeIndex >= 0) {
                            int phoneType = cursor.getInt(phoneTypeIndex);
                            // The phone type is one value, so at most one of the following
                            // comparisons matches. Types not listed here, such as TYPE_OTHER or
                            // TYPE_CUSTOM, add nothing to the object.
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {// 手机
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("mobile", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {// 家庭
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("homeNum", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) { // 单位
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("jobNum", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {// 传真
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("workFax", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) {// 住家传真
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("homeFax", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_PAGER) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("pager", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("quickNum", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("jobTel", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CAR) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("carNum", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_ISDN) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("isdn", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("tel", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_RADIO) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("wirelessDev", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_TELEX) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("telegram", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("tty_tdd", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("jobMobile", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("jobPager", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("assistantNum", phoneNum);
                                }
                            }
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MMS) {
                                int phoneNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                if (phoneNumIndex >= 0) {
                                    String phoneNum = cursor.getString(phoneNumIndex);
                                    obj.put("mms", phoneNum);
                                }
                            }
                        }
                    }
                    if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimetype)) { //vnd.android.cursor.item/contact_event
                        // 事件（生日、纪念日）
                        int eventTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE);
                        if (eventTypeIndex >= 0) {
                            int eventType = cursor.getInt(eventTypeIndex);
                            // Only birthday and anniversary events are kept; the START_DATE text
                            // is stored exactly as the provider returns it.
                            if (eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {// 生日
                                int startDateIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
                                if (startDateIndex >= 0) {
                                    String startDate = cursor.getString(startDateIndex);
                                    obj.put("birthday", startDate);
                                }
                            }
                            if (eventType == ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY) {// 纪念日
                                int startDateIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
                                if (startDateIndex >= 0) {
                                    String startDate = cursor.getString(startDateIndex);
                                    obj.put("anniversary", startDate);
                                }
                            }
                        }
                    }
                    if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimetype)) { // vnd.android.cursor.item/im
                        //IM 协议
                        int IMTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL);
                        if (IMTypeIndex >= 0) {
                            int IMType = cursor.getInt(IMTypeIndex);
                            //AIM / MSN
                            if (IMType == ContactsContract.CommonDataKinds.Im.PROTOCOL_AIM) {
                                int IMNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
                                if (IMNumIndex >= 0) {
                                    String IMNum = cursor.getString(IMNumIndex);
                                    obj.put("workMsg", IMNum);
                                }
                            } else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN == IMType) {
                                int IMNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
                                if (IMNumIndex >= 0) {
                                    String IMNum = cursor.getString(IMNumIndex);
                                    obj.put("workMsg", IMNum);
                                }
                            }
                            //QQ
                            if (ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ == IMType) {
                                int IMNumIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
                                if (IMNumIndex >= 0) {
                                    String IMNum = cursor.getString(IMNumIndex);
                                    obj.put("instantsMsg", IMNum);
                                }
                            }
                        }
                    }
                    if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimetype)) { // vnd.android.cursor.item/note
                        // 获取备注信息
                        int noteIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE);
                        if (noteIndex >= 0) {
                            String note = cursor.getString(noteIndex);
                            obj.put("remark", note);
                        }
                    }
                    if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) { // vnd.android.cursor.item/nickname
                        // 获取昵称
                        int nickNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME);
                        if (nickNameIndex >= 0) {
                            String nickName = cursor.getString(nickNameIndex);
                            obj.put("nickName", nickName);
                        }
                    }
                    if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimetype)) { // vnd.android.cursor.item/organization
                        int organizationTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE);
                        // Only organization rows whose TYPE is TYPE_CUSTOM contribute company,
                        // title and department; rows of other organization types are ignored.
                        if (organizationTypeIndex >= 0 && ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM == cursor.getInt(organizationTypeIndex)) {
                            // 获取公司名字
                            int companyNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY);
                            if (companyNameIndex >= 0) {
                                String companyName = cursor.getString(companyNameIndex);
                                obj.put("company", companyName);
                            }
                            // 获取职位
                            int jobTitleIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE);
                            if (jobTitleIndex >= 0) {
                                String jobTitle = cursor.getString(jobTitleIndex);
                                obj.put("jobTitle", jobTitle);
                            }
                            // 获取部门
                            int departmentIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
                            if (departmentIndex >= 0) {
                                String department = cursor.getString(departmentIndex);
                                obj.put("department", department);
                            }
                        }
                    }
                    if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimetype)) {// vnd.android.cursor.item/website
                        // 网址
                        int websiteTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE);
                        if (websiteTypeIndex >= 0) {
                            int websiteType = cursor.getInt(websiteTypeIndex);
                            // Custom and home website rows both write "home", so whichever comes
                            // later wins; homepage and work rows get their own keys.
                            if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM) {
                                int websiteIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
                                if (websiteIndex >= 0) {
                                    String website = cursor.getString(websiteIndex);
                                    obj.put("home", website);
                                }
                            } else if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_HOME) {
                                int websiteIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
                                if (websiteIndex >= 0) {
                                    String website = cursor.getString(websiteIndex);
                                    obj.put("home", website);
                                }
                            }
                            if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE) {// 主页
                                int websiteIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
                                if (websiteIndex >= 0) {
                                    String website = cursor.getString(websiteIndex);
                                    obj.put("homePage", website);
                                }
                            }
                            if (websiteType == ContactsContract.CommonDataKinds.Website.TYPE_WORK) {
                                int websiteIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL);
                                if (websiteIndex >= 0) {
                                    String website = cursor.getString(websiteIndex);
                                    obj.put("workPage", website);
                                }
                            }
                        }
                    }
                    if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) { // vnd.android.cursor.item/postal-address_v2
                        int addressTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
                        if (addressTypeIndex >= 0) {
                            int addressType = cursor.getInt(addressTypeIndex);
                            // Work addresses use the unprefixed keys (including "ciry" for the
                            // city), home addresses use "home"-prefixed keys and other addresses
                            // use "other"-prefixed keys, so the three kinds can sit side by side
                            // in one object.
                            if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK) {// 单位
                                int streetIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                                if (streetIndex >= 0) {
                                    String street = cursor.getString(streetIndex);
                                    obj.put("street", street);
                                }
                                int cityIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                                if (cityIndex >= 0) {
                                    String city = cursor.getString(cityIndex);
                                    obj.put("ciry", city);
                                }
                                int pobIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
                                if (pobIndex >= 0) {
                                    String pob = cursor.getString(pobIndex);
                                    obj.put("box", pob);
                                }
                                int areaIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD);
                                if (areaIndex >= 0) {
                                    String area = cursor.getString(areaIndex);
                                    obj.put("area", area);
                                }
                                int stateIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
                                if (stateIndex >= 0) {
                                    String state = cursor.getString(stateIndex);
                                    obj.put("state", state);
                                }
                                int zipIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                                if (zipIndex >= 0) {
                                    String zip = cursor.getString(zipIndex);
                                    obj.put("zip", zip);
                                }
                                int countryIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
                                if (countryIndex >= 0) {
                                    String country = cursor.getString(countryIndex);
                                    obj.put("country", country);
                                }
                            }
                            if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME) {// 家庭
                                int streetIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                                if (streetIndex >= 0) {
                                    String street = cursor.getString(streetIndex);
                                    obj.put("homeStreet", street);
                                }
                                int cityIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                                if (cityIndex >= 0) {
                                    String city = cursor.getString(cityIndex);
                                    obj.put("homeCity", city);
                                }
                                int pobIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
                                if (pobIndex >= 0) {
                                    String pob = cursor.getString(pobIndex);
                                    obj.put("homeBox", pob);
                                }
                                int areaIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD);
                                if (areaIndex >= 0) {
                                    String area = cursor.getString(areaIndex);
                                    obj.put("homeArea", area);
                                }
                                int stateIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
                                if (stateIndex >= 0) {
                                    String state = cursor.getString(stateIndex);
                                    obj.put("homeState", state);
                                }
                                int zipIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                                if (zipIndex >= 0) {
                                    String zip = cursor.getString(zipIndex);
                                    obj.put("homeZip", zip);
                                }
                                int countryIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
                                if (countryIndex >= 0) {
                                    String country = cursor.getString(countryIndex);
                                    obj.put("homeCountry", country);
                                }
                            }
                            if (addressType == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER) {// 其他
                                int streetIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                                if (streetIndex >= 0) {
                                    String street = cursor.getString(streetIndex);
                                    obj.put("otherStreet", street);
                                }
                                int cityIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                                if (cityIndex >= 0) {
                                    String city = cursor.getString(cityIndex);
                                    obj.put("otherCity", city);
                                }
                                int pobIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
                                if (pobIndex >= 0) {
                                    String pob = cursor.getString(pobIndex);
                                    obj.put("otherBox", pob);
                                }
                                int areaIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD);
                                if (areaIndex >= 0) {
                                    String area = cursor.getString(areaIndex);
                                    obj.put("otherArea", area);
                                }
                                int stateIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
                                if (stateIndex >= 0) {
                                    String state = cursor.getString(stateIndex);
                                    obj.put("otherState", state);
                                }
                                int zipIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                                if (zipIndex >= 0) {
                                    String zip = cursor.getString(zipIndex);
                                    obj.put("otherZip", zip);
                                }
                                int countryIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
                                if (countryIndex >= 0) {
                                    String country = cursor.getString(countryIndex);
                                    obj.put("otherCountry", country);
                                }
                            }
                        }

                    }
                }
                // Rows skipped by the continue above (no raw_contact_id column) leave it unchanged.
                lastRawId = rawContactId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cursor is closed after the catch, so it is closed whether or not the loop finished;
        // the partial array is still returned.
        cursor.close();
        return contactList.toString();
    }

    public static String getLocation() {
        // Returns a JSON object with latitude, longitude, country, locality and address lines, or
        // "{}" when no location service, no enabled provider, no location permission or any
        // failure occurs.
        Activity activity = UnityPlayer.currentActivity;
        JSONObject obj = new JSONObject();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return obj.toString();
        }

        // 优先使用网络定位，其次GPS
        String provider = null;
        // getProviders(true) lists only enabled providers, so a disabled network provider makes
        // the method fall back to GPS.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider != null) {
            try {
                // Either fine or coarse permission is enough; only when both are missing does the
                // method return the empty object.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                    // TODO: Consider calling
                    //    ActivityCompat#requestPermissions
                    // here to request the missing permissions, and then overriding
                    //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                    //                                          int[] grantResults)
                    // to handle the case where the user grants the permission. See the documentation
                    // for ActivityCompat#requestPermissions for more details.
                    return obj.toString();
                }
                // Only the cached last-known fix is read; no new location request is made, so the
                // result can be stale or absent.
                Location location = locationManager.getLastKnownLocation(provider);
                double latitude = location.getLatitude(); // 纬度
                double longitude = location.getLongitude();  // 经度
                Geocoder gc = new Geocoder(activity, Locale.getDefault());
                // Reverse-geocodes with the default locale and at most one result, so place names
                // come back in the device language.
                List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
                Address receiver = addresses.get(0);

                String country = receiver.getCountryName();
                String locality = receiver.getLocality();
                JSONArray addressline = new JSONArray();
                int i = 0;
                // getAddressLine returns null past the last line, which ends the loop. Example: an
                // address with two lines yields a JSON array of those two strings.
                while (receiver.getAddressLine(i) != null) {
                    addressline.put(receiver.getAddressLine(i));
                    i++;
                }
                // All keys are written only after every lookup succeeded, so a failure anywhere
                // above leaves the object empty rather than partly filled.
                obj.put("latitude", latitude);
                obj.put("longitude", longitude);
                obj.put("country", country);
                obj.put("locality", locality);
                obj.put("line", addressline);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj.toString();
    }

    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        // Joins language and country with a hyphen, for example "zh-CN" or "en-US"; a locale with
        // no country gives a trailing hyphen such as "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static void decompress(String sourcePath, String targetPath, DecompressListener listener) {
        // Passes the application context rather than the activity to ZipUtils, together with the
        // caller's paths and listener unchanged.
        ZipUtils.decompress(UnityPlayer.currentActivity.getApplicationContext(), sourcePath, targetPath, listener);
    }

    /**
     * The notch values are only stored and returned by this class; they start as false and 0 until
     * a caller sets them, and nothing here computes them.
     */
    private static boolean mNotchEnable = false;
    private static int mNotchWidth = 0;
    private static int mNotchHeight = 0;

    // 设置刘海屏对象
    public static void setNotchEnable(boolean enable) {
        mNotchEnable = enable;
    }

    public static boolean isNotchEnable() {
        return mNotchEnable;
    }

    // 设置刘海宽度
    public static void setNotchWidth(int width) {
        mNotchWidth = width;
    }

    public static int getNotchWidth() {
        return mNotchWidth;
    }

    // 设置刘海高度
    public static void setNotchHeight(int height) {
        mNotchHeight = height;
    }

    public static int getNotchHeight() {
        return mNotchHeight;
    }

    public static boolean canOpenSettings() {
        // Always returns true; no check is made.
        return true;
    }

    // 获取设备方向
    public static int getDeviceDirection() {
        Activity activity = UnityPlayer.currentActivity;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Returns the display rotation constant, 0 to 3 for 0, 90, 180 and 270 degrees.
        return wm.getDefaultDisplay().getRotation(); // Surface.ROTATION_0 ~ ROTATION_270
    }

    /**
     * The last rotation dispatched by the listener; it starts at 0, so a first reading of 0 is not
     * dispatched.
     */
    private static int mDeviceDirection = 0;
    /**
     * The listener currently registered by start, kept so that a later start or stop can
     * unregister the same instance.
     */
    private static SensorEventListener mSensorEventCallback = null;

    public static void startDeviceOrientationListener() {
        // Both start and stop do nothing below API 24, so no events are dispatched on older
        // systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity activity = UnityPlayer.currentActivity;
            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            // A listener that an earlier start registered is removed first, so that stop removes
            // the only one.
            if (mSensorEventCallback != null) {
                sensorManager.unregisterListener(mSensorEventCallback);
            }
            // The accelerometer is used only as a steady tick: each sample triggers a fresh read
            // of the display rotation, and the sensor values themselves are ignored.
            mSensorEventCallback = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    try {
                        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        int rotation = wm.getDefaultDisplay().getRotation();
                        // Dispatches only when the rotation differs from the last one sent.
                        // Example: moving from 0 to 1 sends {"direction":1} once, and further
                        // samples at 1 send nothing.
                        if (rotation != mDeviceDirection) {
                            mDeviceDirection = rotation;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("direction", rotation);
                            UnityEventManager.dispatchEvent("event_platform_device_orientation", jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            // SENSOR_DELAY_GAME sets how often the rotation is checked; a faster rate means
            // quicker change events at more CPU cost.
            sensorManager.registerListener(mSensorEventCallback, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static void stopDeviceOrientationListener() {
        // Unregisters the listener but keeps the reference and the last rotation, so after a
        // restart, change detection continues from the last value sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity activity = UnityPlayer.currentActivity;
            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorEventCallback != null) {
                sensorManager.unregisterListener(mSensorEventCallback);
            }
        }
    }

    public static boolean startActivityWithUrl(String url, boolean asNewTask) {
        // Builds an intent carrying only the parsed URI as its data and lets the system resolve
        // it.
        Intent intent = new Intent();
        Uri url_uri = Uri.parse(url);
        intent.setData(url_uri);
        // With asNewTask true, the target opens in its own task rather than on top of the game's
        // task.
        if (asNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            UnityPlayer.currentActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
