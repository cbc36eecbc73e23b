/*
 * Tests the main activity's start: the splash picked by the Settings.ANIM preference (plain by
 * default, "2" fading, "3" the lamp), which must end with the tab host visible and its five tabs
 * registered, and the clearing of old cached articles by the Settings.LIFE preference. Preferences
 * are written before the activity is built, so they are in place when the start reads them.
 */
package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.beans.NewsTabBean;

public class MainTest extends AppTest {
    /**
     * The long literal keeps the multiples long: 40 * DAY is 3,456,000,000 ms, which would
     * overflow an int (max 2,147,483,647).
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * commit() writes at once, so the value is stored before the activity is built.
     */
    private static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    private static main start() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        // Right after setup the tab layout is GONE, so the splash comes first.
        assertEquals(View.GONE, activity.findViewById(R.id.main_tab_host_layout).getVisibility());
        return activity;
    }

    private static void waitForTabs(main activity) {
        View tabs = activity.findViewById(R.id.main_tab_host_layout);
        // idle() runs only tasks already due, so each poll also moves the looper clock 200 ms on
        // to reach the splash's timed steps.
        Host.waitUntil("the tabs", () -> {
            Host.pass(200);
            return tabs.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, activity.findViewById(R.id.splash_image_view).getVisibility());
        // Each of the five tags must have a spec on the static main.remoteTabHost.
        for (String tag : new String[]{"news", "newnumber", "archive", "video", "about"}) {
            assertNotNull(tag, shadowOf(main.remoteTabHost).getSpecByTag(tag));
        }
    }

    @Test
    public void thePlainSplashEndsInTheFiveTabs() {
        main activity = start();
        assertEquals(R.drawable.splash, shadowOf(((ImageView) activity.findViewById(R.id.splash_image_view)).getDrawable()).getCreatedFromResId());
        waitForTabs(activity);
    }

    @Test
    public void theFadingSplashEndsInTheFiveTabs() {
        setting(Settings.ANIM, "2");
        waitForTabs(start());
    }

    @Test
    public void theLampSplashLightsItsFramesAndPlaysTheLamp() {
        setting(Settings.ANIM, "3");
        main activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_animation_lay).getVisibility());
        ImageView first = activity.findViewById(R.id.main_animation_imageView1);
        // The lamp's first frame is the po drawable; its sound can play because Host.prepareDevice
        // registers media info for the lamp resource.
        assertEquals(R.drawable.po, shadowOf(first.getDrawable()).getCreatedFromResId());
        ImageView glow = activity.findViewById(R.id.main_animation_glow);
        Host.waitUntil("the glow", () -> {
            Host.pass(100);
            return glow.getVisibility() == View.VISIBLE;
        });
        waitForTabs(activity);
    }

    @Test
    public void theStartClearsCachedArticlesOlderThanTheCacheLife() throws Exception {
        // With this setting, the test's data has an article 20 days old kept and one 40 days old
        // removed, so the limit lies between those ages.
        setting(Settings.LIFE, "3");
        Application app = RuntimeEnvironment.getApplication();
        DataBaseHandler db = DataBaseHandler.getInstance(app);
        ArrayList<NewsTabBean> beans = new ArrayList<>();
        for (int id : new int[]{1, 2}) {
            NewsTabBean bean = new NewsTabBean();
            bean.setId(id);
            bean.setType(1);
            bean.setMag_id(0);
            bean.setTheme_name("Наука");
            bean.setHeader("Статья " + id);
            bean.setBrief("");
            bean.setPreview_img("");
            bean.setDate_add(1);
            beans.add(bean);
        }
        db.insertArticles(beans, true);
        // Both articles get a cache path here, so both count as cached before the start.
        db.updateArticle("/html/1/1.html", 1, true);
        db.updateArticle("/html/2/2.html", 2, true);
        // Writes pubDate on a separate connection, closed before start(), to give the two rows
        // exact ages of 20 and 40 days.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("popmech.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        long now = System.currentTimeMillis();
        raw.execSQL("UPDATE ARTICLE SET pubDate=? WHERE id=?", new Object[]{now - 20 * DAY, 1});
        raw.execSQL("UPDATE ARTICLE SET pubDate=? WHERE id=?", new Object[]{now - 40 * DAY, 2});
        raw.close();

        start();
        // The clearing runs on a thread named ClearCache; the wait ends once no live thread has
        // that name.
        Host.waitUntil("the cache clearing", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("ClearCache")));
        assertTrue(db.isCached(1));
        assertFalse(db.isCached(2));
    }
}
