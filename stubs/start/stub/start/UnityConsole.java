/*
 * Stand-in for the Unity player host and the game's C# calls: the start (stubs/start/run.sh; not a
 * test, JUnitCore runs it). It launches AppActivity under Robolectric with the account server
 * stand-in, then reads lines from standard input:
 *   call METHOD ARGS...: a public method of UnityPlayer.currentActivity (AppActivity)
 *   static CLASS METHOD ARGS...: a static method; CLASS fully qualified or a simple name in
 *     com.lormetra.djsdk.{utils,photo,audio,battery}
 *   key back: back key down and up on the activity
 *   dialog N: click button N of the latest AlertDialog (-1 positive, -2 negative, -3 neutral)
 *   result CODE [FILE]: answer the last activity started for a result
 *   battery LEVEL STATUS: the sticky battery broadcast (status: BatteryManager's numbers)
 *   rotate N: the display turns to rotation N (0-3) and the accelerometer reports once
 *   grant PERMISSION: the player grants the app that runtime permission
 *   fix LAT LON: the network provider is on and its last known fix is LAT, LON
 *   contacts FILE: the contacts store (ContactsStore) holds FILE's rows
 *   wait SECONDS: let that much app time pass (delayed posts)
 *   quit: end (as does the end of input)
 * ARGS split at spaces, the last taking the rest of the line. The method is the one of that name
 * with the most parameters that the words fill and convert to: String ("" is empty), int, long,
 * double, boolean; a Context takes any word (say "activity") as currentActivity, an interface any
 * word (say "listener") as one that prints its calls. Then the main looper runs till all is quiet.
 * Any file that the media player is given is a sound of 1 s; the player's states, the vibrator's
 * start, each image published to the album (AlbumStore) and the app's kill of its process are
 * printed. The device has this machine's disk space and available memory, and a new ANDROID_ID.
 */
package stub.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;

import com.normeren.petbeast.AppActivity;

import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import stub.account.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class UnityConsole {
    private static boolean running = true;
    private AppActivity a;
    private Set<Thread> before;
    private int toasts;
    private Object dialog;
    private ContactsStore contacts;
    private AlbumStore album;
    private final Set<Uri> albumShown = new HashSet<>();
    private Sensor accelerometer;
    private final Map<ShadowMediaPlayer, ShadowMediaPlayer.State> sounds = new LinkedHashMap<>();
    private boolean vibrating;
    private long vibrated;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        System.setProperty("torvato.account_server", "http://127.0.0.1:" + AccountServer.start(0).port());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (running) System.out.println("[console] the app ended the process");
        }));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.put(shadow, null));
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
        a = Robolectric.buildActivity(AppActivity.class).setup().get();
        contacts = Robolectric.buildContentProvider(ContactsStore.class).create("com.android.contacts").get();
        album = Robolectric.buildContentProvider(AlbumStore.class).create("media").get();
        device();
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        settle();
        System.out.println("[console] ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !(line = line.trim()).equals("quit"); ) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            before = new HashSet<>(Thread.getAllStackTraces().keySet());
            try {
                act(line.split(" ", 3));
            } catch (Exception e) {
                System.out.println("!! " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            settle();
        }
        running = false;
    }

    private void act(String[] w) throws Exception {
        String rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "call": invoke(a.getClass(), a, w[1], rest); break;
            case "static": String[] s = (w[1] + " " + rest).split(" ", 3);
                invoke(type(s[0]), null, s[1], s.length > 2 ? s[2] : ""); break;
            case "key": a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); break;
            case "dialog": ShadowAlertDialog.getLatestAlertDialog().getButton(Integer.parseInt(w[1])).performClick(); break;
            case "result": result(Integer.parseInt(w[1]), rest); break;
            case "battery": a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(w[1])).putExtra(BatteryManager.EXTRA_STATUS, Integer.parseInt(rest))); break;
            case "rotate": shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Integer.parseInt(w[1]));
                shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[3]).build()); break;
            case "grant": shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(w[1]); break;
            case "fix": fix(Double.parseDouble(w[1]), Double.parseDouble(rest)); break;
            case "contacts": contacts.load(Files.readAllLines(Paths.get(w[1]))); break;
            case "wait": shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.round(Double.parseDouble(w[1]) * 1000))); break;
            default: System.out.println("?? call|static|key|dialog|result|battery|rotate|grant|fix|contacts|wait|quit");
        }
    }

    /** Gives the device this machine's disk space and available memory, and a new ANDROID_ID. */
    private void device() throws IOException {
        storage(Environment.getDataDirectory(), a.getFilesDir());
        storage(Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemAvailable:")) memory.availMem = Long.parseLong(line.split("\\s+")[1]) * 1024;
        }
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
    }

    /** PATH's figures, in StatFs blocks, are those of the disk that holds the folder DISK. */
    private static void storage(File path, File disk) {
        disk.mkdirs();
        int block = ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(path, (int) (disk.getTotalSpace() / block), (int) (disk.getFreeSpace() / block),
                (int) (disk.getUsableSpace() / block));
    }

    private void fix(double latitude, double longitude) {
        ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /**
     * Where the intent names an "output" Uri (camera: MediaStore.EXTRA_OUTPUT; crop), FILE, or else
     * the image it hands over (the crop's data), is written there; else (gallery) FILE's Uri is the
     * result's data. Code 0 (cancel) writes nothing.
     */
    private void result(int code, String file) throws Exception {
        var r = shadowOf(a).getNextStartedActivityForResult();
        while (r != null && r.requestCode < 0) r = shadowOf(a).getNextStartedActivityForResult();
        if (r == null) { System.out.println("?? nothing waits for a result"); return; }
        Intent data = null;
        Uri out = r.intent.getParcelableExtra("output");
        if (code != 0 && out != null) {
            Path src = Paths.get(file.isEmpty() ? r.intent.getData().getPath() : file);
            Files.copy(src, Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
        } else if (!file.isEmpty()) {
            data = new Intent().setData(Uri.fromFile(new File(file)));
        }
        shadowOf(a).receiveResult(r.intent, code, data);
    }

    private void invoke(Class<?> c, Object target, String name, String args) throws Exception {
        Method[] ms = c.getMethods();
        Arrays.sort(ms, Comparator.comparingInt(m -> -m.getParameterCount()));
        for (Method m : ms) {
            Class<?>[] p = m.getParameterTypes();
            String[] w = args.isEmpty() ? new String[0] : args.split(" ", p.length);
            if (!m.getName().equals(name) || w.length != p.length) continue;
            Object[] v = new Object[p.length];
            try {
                for (int i = 0; i < p.length; i++) v[i] = value(w[i], p[i]);
            } catch (IllegalArgumentException e) { continue; }
            Object r = m.invoke(target, v);
            System.out.println("=> " + (m.getReturnType() == void.class ? "void"
                    : r instanceof byte[] ? "byte[" + ((byte[]) r).length + "]" : r));
            return;
        }
        System.out.println("?? no method " + name + " takes: " + args);
    }

    private Object value(String s, Class<?> t) {
        if (t == String.class) return s.equals("\"\"") ? "" : s;
        if (t == int.class) return Integer.valueOf(s);
        if (t == long.class) return Long.valueOf(s);
        if (t == double.class) return Double.valueOf(s);
        if (t == boolean.class && s.matches("true|false")) return Boolean.valueOf(s);
        if (t.isInstance(a)) return a;
        if (t.isInterface()) return Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] {t}, (o, m, x) -> {
            System.out.println("[" + s + "] " + m.getName() + (x == null ? "" : " " + Arrays.toString(x)));
            return null;
        });
        throw new IllegalArgumentException();
    }

    private static Class<?> type(String name) throws ClassNotFoundException {
        for (String p : new String[] {"utils", "photo", "audio", "battery"}) {
            try {
                return Class.forName("com.lormetra.djsdk." + p + "." + name);
            } catch (ClassNotFoundException e) { /* next */ }
        }
        return Class.forName(name);
    }

    /** Runs the main looper till nothing is due and no new non-daemon thread lives (5 s at most). */
    private void settle() throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        for (int quiet = 0; quiet < 5 && System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
            report();
            boolean busy = !shadowOf(getMainLooper()).isIdle()
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && t.isAlive() && !t.isDaemon());
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * Prints what the device shows: a new toast, started activity or dialog, a change of a media
     * player's state, the vibrator's start, an image published to the album; ends the console when the app killed its process.
     */
    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            System.out.println("[started] " + i + " " + Objects.toString(i.getExtras(), ""));
        var d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null && d != dialog && d.isShowing()) {
            dialog = d;
            System.out.println("[dialog] " + shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage());
        }
        sounds.replaceAll((player, last) -> {
            if (player.getState() != last) System.out.println("[sound] " + player.getState());
            return player.getState();
        });
        ShadowVibrator vibrator = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator.isVibrating() && (!vibrating || vibrator.getMilliseconds() != vibrated))
            System.out.println("[vibrate] " + vibrator.getMilliseconds() + " ms");
        vibrating = vibrator.isVibrating();
        vibrated = vibrator.getMilliseconds();
        album.published().forEach((uri, file) -> {
            if (albumShown.add(uri)) System.out.println("[album] " + uri + " " + file);
        });
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) System.exit(0);
    }
}
