/*
 * Exercises AWView banners as the app's screens place them. Per-test listeners count start, stop
 * and no-banner events. reported() counts the lines in Host.reportedActions() that equal an
 * action, and each test reads that count before acting and waits for one more, so earlier reports
 * do not matter. page() fires onPageFinished on the banner's WebView by hand; started must reach 1
 * right after it.
 */
package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import ru.vellavio.adwired.AWView;

/** The banners every screen shows, through AWView as the screens use it. */
public class BannerTest extends AppTest {
    /**
     * These counters start at zero in each test, since JUnit creates a new instance for every test
     * method.
     */
    private final AtomicInteger started = new AtomicInteger(), stopped = new AtomicInteger(), none = new AtomicInteger();

    private AWView listen(AWView banner) {
        banner.setOnStartListener(started::incrementAndGet);
        banner.setOnStopListener(stopped::incrementAndGet);
        banner.setOnNoBannerListener(none::incrementAndGet);
        return banner;
    }

    /**
     * Only whole lines count, so a line "11 101 SHOWN" is not counted as "1 101 SHOWN".
     */
    private static int reported(String action) throws Exception {
        int count = 0;
        for (String line : Host.reportedActions().split("\n")) {
            count += line.equals(action) ? 1 : 0;
        }
        return count;
    }

    /**
     * A failed read of the reports counts as not yet, so the wait simply tries again.
     */
    private static void waitReported(String action, int count) {
        Host.waitUntil(action, () -> {
            try {
                return reported(action) == count;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static WebView page(ViewGroup layout) {
        // The banner's content WebView is the layout's first child; the close button, once added,
        // is the second.
        WebView page = (WebView) layout.getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        return page;
    }

    @Test
    public void aStandardBannerIsShownInPlaceAndClosedAfterItsDelay() throws Exception {
        int shown = reported("1 101 SHOWN"), closed = reported("1 101 CLOSE");
        AboutTab tab = Robolectric.buildActivity(AboutTab.class).setup().get();
        AWView banner = listen(tab.findViewById(R.id.aboutBanner));
        Host.waitUntil("the banner", () -> banner.getChildCount() > 0);
        ViewGroup layout = (ViewGroup) banner.getChildAt(0);
        assertTrue(shadowOf((WebView) layout.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("Подписка на журнал"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        page(layout);
        assertEquals(1, started.get());
        waitReported("1 101 SHOWN", shown + 1);

        // The close button is not there at once, so the test waits for the layout's second child
        // before clicking it.
        Host.waitUntil("the close button", () -> layout.getChildCount() == 2);
        layout.getChildAt(1).performClick();
        assertEquals(1, stopped.get());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        waitReported("1 101 CLOSE", closed + 1);
    }

    @Test
    public void aPlaceWithoutBannersReportsNoBanner() {
        AboutTab tab = Robolectric.buildActivity(AboutTab.class).setup().get();
        AWView banner = tab.findViewById(R.id.aboutBanner);
        Host.waitUntil("the first banner", () -> banner.getChildCount() > 0);
        // With the argument '0' the request yields no banner: AWView must call the no-banner
        // listener and add no child.
        listen(banner).request('0');
        Host.waitUntil("no banner", () -> none.get() == 1);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aBannerThatArrivesAfterItsViewLeftTheScreenIsDropped() throws Exception {
        AboutTab tab = Robolectric.buildActivity(AboutTab.class).setup().get();
        AWView banner = listen(tab.findViewById(R.id.aboutBanner));
        Host.waitUntil("the first banner", () -> banner.getChildCount() > 0);
        ((ViewGroup) banner.getParent()).removeView(banner);
        banner.request('1');
        // The fetch thread is taken from a private field through Host.field. Once the thread ends,
        // Host.pass(10) runs before the checks.
        Thread fetch = (Thread) Host.field(banner, "m_RequestThread");
        Host.waitUntil("the fetch", () -> !fetch.isAlive());
        Host.pass(10);
        assertEquals(0, banner.getChildCount());
        assertEquals(0, started.get() + none.get());
    }

    @Test
    public void aTapOpensTheBannersMenuAndTheChoiceRunsAndIsReported() throws Exception {
        int calls = reported("5 101 PHONECALL");
        NewNumberTab tab = Robolectric.buildActivity(NewNumberTab.class).setup().get();
        AWView banner = tab.findViewById(R.id.freshNumberBanner);
        Host.waitUntil("the banner", () -> banner.getChildCount() > 0);
        WebView page = page((ViewGroup) banner.getChildAt(0));
        // A single ACTION_UP at (1, 1) is dispatched as the tap. It opens a list dialog of five
        // actions, with the call at index 1.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, menu.getListView().getAdapter().getCount());
        assertEquals("Позвонить", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        // The dial intent is read from the application's shadow, not the activity's.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74950000001", dial.getDataString());
        waitReported("5 101 PHONECALL", calls + 1);
    }

    @Test
    public void anAdvancedPageRunsItsAdwiredLinks() throws Exception {
        int opened = reported("3 102 ADVOPEN"), calls = reported("3 102 PHONECALL"), closed = reported("3 102 CLOSE");
        ArticleViewer viewer = ArticleViewerTest.open(1001, false);
        AWView banner = viewer.findViewById(R.id.articleBanner);
        Host.waitUntil("the banner", () -> banner.getChildCount() > 0);
        WebView page = page((ViewGroup) banner.getChildAt(0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.pass(10);
        // The advanced page is held in a private field; isAttachedToWindow tells whether that
        // window is open.
        View window = (View) Host.field(banner, "m_AdvandedLayout");
        assertTrue(window.isAttachedToWindow());
        waitReported("3 102 ADVOPEN", opened + 1);

        WebView advanced = (WebView) Host.field(banner, "m_WebViewAdvanded");
        assertTrue(shadowOf(advanced).getLastLoadDataWithBaseURL().data.contains("adwired:tel;"));
        // An adwired link carries a command and, after a semicolon, its argument; tel dials that
        // argument.
        shadowOf(advanced).getWebViewClient().shouldOverrideUrlLoading(advanced, "adwired:tel;+74950000002");
        assertEquals("tel:+74950000002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        waitReported("3 102 PHONECALL", calls + 1);

        // a command without its argument runs nothing
        shadowOf(advanced).getWebViewClient().shouldOverrideUrlLoading(advanced, "adwired:tel");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(advanced).getWebViewClient().shouldOverrideUrlLoading(advanced, "adwired:close");
        Host.pass(10);
        assertFalse(window.isAttachedToWindow());
        waitReported("3 102 CLOSE", closed + 1);
    }

    @Test
    public void aFullscreenBannerIsAWindowThatHidesItself() throws Exception {
        VideoTab tab = Robolectric.buildActivity(VideoTab.class).setup().get();
        AWView banner = listen(tab.findViewById(R.id.videoBanner));
        // The fullscreen banner goes into its own window and not into the view, whose child count
        // stays 0. So the test waits on the private layout field instead.
        Host.waitUntil("the banner", () -> Host.field(banner, "m_BannerLayout") != null);
        Host.pass(10);
        ViewGroup window = (ViewGroup) Host.field(banner, "m_BannerLayout");
        assertTrue(window.isAttachedToWindow());
        assertEquals(0, banner.getChildCount());
        page(window);
        assertEquals(1, started.get());
        // With no user action the stop listener fires by itself, and by then the window is
        // detached.
        Host.waitUntil("the autohide", () -> stopped.get() == 1);
        assertFalse(window.isAttachedToWindow());
    }
}
