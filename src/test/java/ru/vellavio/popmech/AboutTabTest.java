/*
 * Checks the About tab's two entries under Robolectric. Each test clicks a button, takes the
 * intent the tab started, and builds the next activity from that intent, so the tab's wiring is
 * covered as well as the target screen. The first test follows the about entry into its WebView
 * and the bundled asset. The second changes two list preferences and checks that their summaries
 * and Settings' static readers agree.
 */
package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AboutTabTest extends AppTest {

    @Test
    public void aboutShowsTheAppsAboutText() throws Exception {
        AboutTab tab = Robolectric.buildActivity(AboutTab.class).setup().get();
        tab.findViewById(R.id.about_about).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        About about = Robolectric.buildActivity(About.class, intent).setup().get();
        // Robolectric records the loaded URL instead of rendering it, so the asset's text is
        // checked separately below.
        String url = shadowOf((WebView) about.findViewById(R.id.webviewabout)).getLastLoadedUrl();
        assertEquals("file:///android_asset/about.html", url);
        try (InputStream page = about.getAssets().open("about.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Новости сайта"));
        }
    }

    @Test
    public void settingsShowTheChosenEntriesThatTheStartReads() {
        AboutTab tab = Robolectric.buildActivity(AboutTab.class).setup().get();
        tab.findViewById(R.id.about_settings).performClick();
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        ListPreference anim = (ListPreference) settings.getPreferenceScreen().findPreference(Settings.ANIM);
        ListPreference life = (ListPreference) settings.getPreferenceScreen().findPreference(Settings.LIFE);
        assertEquals("Простая", anim.getSummary().toString());
        assertEquals("7 дней", life.getSummary().toString());
        assertEquals(7, Settings.CacheLife(settings));

        // Values are stored as strings and mapped through the preference lists: life value "4"
        // must give a summary of 60 days and a CacheLife of 60, so the stored value is not the day
        // count.
        anim.setValue("3");
        life.setValue("4");
        assertEquals("Лампа", anim.getSummary().toString());
        assertEquals("60 дней", life.getSummary().toString());
        assertEquals(3, Settings.SplashAnim(settings));
        assertEquals(60, Settings.CacheLife(settings));
        // After these changes the clear-cache flag must be true in the default shared preferences,
        // where the app reads it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(Settings.CLEAR_CACHE, false));
    }
}
