package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the app on a fresh device, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void servers() throws Exception {
        Host.startServers();
    }

    @Before
    public void device() throws Exception {
        Host.prepareDevice();
    }

    @After
    public void noThreadOfTheAppCrashed() {
        assertEquals("[]", Host.crashes.toString());
    }
}
