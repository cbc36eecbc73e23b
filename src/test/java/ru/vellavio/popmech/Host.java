package ru.vellavio.popmech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;


import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.ImageManager.ImageDownloader;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What a device and the outside world give the app, done for Robolectric: the stand-in servers
 * of stubs/ in their own process, mounted external storage, media info for the lamp sound, and
 * a fresh start of the app's singletons and caches for each run, as a new process has.
 */
public class Host {
    private static Process servers;
    /** What the app's threads threw, each of which would end the app on a device. */
    static final List<String> crashes = new CopyOnWriteArrayList<>();

    /** Starts the stand-in servers unless they already answer on this machine. */
    public static synchronized void startServers() throws Exception {
        if (answers()) {
            return;
        }
        String stubs = System.getProperty("stubs.dir", "stubs");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        servers = new ProcessBuilder(java, "-cp", new File("target/test-classes").getAbsolutePath(),
                "ru.vellavio.stubs.StubServers", stubs + "/data",
                System.getProperty("stubs.keystore", "target/stub-server.p12"))
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> servers.destroy()));
        long end = System.currentTimeMillis() + 20000;
        while (!answers()) {
            if (System.currentTimeMillis() > end || !servers.isAlive()) {
                throw new IllegalStateException("stand-in servers did not start");
            }
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The device's part, before the app starts. */
    public static void prepareDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String lamp = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.lamp;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lamp), new ShadowMediaPlayer.MediaInfo(500, 0));
        for (String[] singleton : new String[][]{
                {"ru.vellavio.popmech.DataManagement.DataBaseHandler", "dbh"},
                {"ru.vellavio.popmech.DataManagement.CacheManager", "cacheManager"},
                {"ru.vellavio.popmech.ImageManager.ImagesDataBase", "instance"},
                {"ru.vellavio.adwired.AWCore", "s_Instance"}}) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof DataBaseHandler) {
                ((DataBaseHandler) field.get(null)).close();
            }
            field.set(null, null);
        }
        ImageDownloader.clearMemoryCache();
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(thread.getName() + ": " + e));
    }

    /** Runs the main thread, as a device does, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main thread's clock run on, as time passes on a device. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen's options menu as the device builds it when the user opens it. */
    public static Menu menu(Activity activity) {
        // the framework's own menu, which keeps group states (RoboMenu ignores setGroupEnabled)
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The user opens the options menu and picks the item. */
    public static void choose(Activity activity, int itemId) {
        MenuItem item = menu(activity).findItem(itemId);
        if (!item.isEnabled()) {
            throw new AssertionError(item.getTitle() + " is disabled");
        }
        activity.onOptionsItemSelected(item);
    }

    /** The app as a device without a network sees it. */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
    }

    /** Runs the steps with the given schemes' connections refused, as when no server can be reached. */
    public static void unreachable(Runnable steps, String... schemes) {
        for (String scheme : schemes) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        try {
            steps.run();
        } finally {
            for (String scheme : schemes) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    /** A private field of the app's object, as the screen holds it. */
    public static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The adapter behind a list that may have header or footer rows. */
    public static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Taps row position of the adapter, under any header rows. */
    public static void tapRow(ListView list, int position) {
        int row = position + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** What the stand-in ad server was told, one "place banner action" a line. */
    public static String reportedActions() throws Exception {
        try (InputStream in = new URL("http://www.adserver.example/actions").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
