package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @BeforeClass
    public static void servers() throws Exception {
        Host.startServers();
    }

    @Before
    public void device() throws Exception {
        Host.prepareDevice();
    }

    @Test
    public void splashEndsInTheFiveTabs() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        View tabs = activity.findViewById(R.id.main_tab_host_layout);
        assertEquals(View.GONE, tabs.getVisibility());
        Host.waitUntil("the tabs", () -> {
            Host.pass(200);
            return tabs.getVisibility() == View.VISIBLE;
        });
        TabHost host = main.remoteTabHost;
        assertEquals(View.GONE, activity.findViewById(R.id.splash_image_view).getVisibility());
        for (String tag : new String[]{"news", "newnumber", "archive", "video", "about"}) {
            assertTrue(tag, shadowOf(host).getSpecByTag(tag) != null);
        }
    }
}
