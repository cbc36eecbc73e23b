/*
 * Drives the video tab and the video viewer under Robolectric against the served video data. The
 * tests check paging, rubric filtering, refresh and its failure state, the switch between low and
 * HD files, and how a rubric pick interacts with a load still running. Each test opens its own tab
 * through open() and waits on conditions rather than fixed delays, except where an animation must
 * run its course.
 */
package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.vellavio.popmech.adapters.RubricAdapter;
import ru.vellavio.popmech.adapters.VideoListAdapter;

public class VideoTest extends AppTest {

    private static VideoListAdapter videos(VideoTab tab) {
        // The adapter comes back from Host.adapter and is cast here, so a list showing another
        // adapter type fails with ClassCastException.
        return (VideoListAdapter) Host.adapter(tab.getListView());
    }

    private static VideoTab open() {
        VideoTab tab = Robolectric.buildActivity(VideoTab.class).setup().get();
        Host.menu(tab);
        // The tests treat an adapter being set on the list as the point where the first page is
        // shown.
        Host.waitUntil("the videos", () -> tab.getListView().getAdapter() != null);
        return tab;
    }

    @Test
    public void videosComeTenAPageAndFilterByRubric() {
        VideoTab tab = open();
        assertEquals(10, videos(tab).getCount());
        assertEquals("Испытание двигателя", videos(tab).getItem(0).getVideo_name());
        ListView list = tab.getListView();
        // Building the last row's view and clicking it asks for the next page. The count growing
        // from 10 to 12 shows that the second page adds two videos.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Host.waitUntil("the next page", () -> videos(tab).getCount() == 12);

        Host.choose(tab, R.id.video_tab_menu_rubriki);
        ListView rubrics = tab.findViewById(R.id.video_tab_list_view_rubric);
        RubricAdapter adapter = (RubricAdapter) rubrics.getAdapter();
        Host.waitUntil("the rubrics", () -> adapter.getCount() == 5);
        // Row 2 is expected to be a rubric with four videos, all with the theme name checked
        // below.
        Host.tapRow(rubrics, 2);
        Host.waitUntil("the rubric's videos", () -> videos(tab).getCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals("Наука", videos(tab).getItem(i).getTheme_name());
        }

        Host.choose(tab, R.id.video_tab_menu_rubriki);
        // Row 0 brings back the unfiltered list. Its count of 10 means the two videos of the
        // earlier second page are not kept.
        Host.tapRow(rubrics, 0);
        Host.waitUntil("all videos", () -> videos(tab).getCount() == 10);
        Host.choose(tab, R.id.video_tab_menu_refresh);
        // The first menu item becoming enabled again is taken as the sign that a load has ended.
        Host.waitUntil("the refresh", () -> Host.menu(tab).getItem(0).isEnabled());
        assertEquals(10, videos(tab).getCount());

        // a refresh that reaches no server ends with the error image
        Host.unreachable(() -> {
            Host.choose(tab, R.id.video_tab_menu_refresh);
            Host.waitUntil("the refresh without the server", () -> Host.menu(tab).getItem(0).isEnabled());
        }, "http");
        // After the failed refresh, the progress bar is fully gone and the error image takes its
        // place.
        assertEquals(View.GONE, tab.findViewById(R.id.video_tab_prg_bar).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.video_tab_error_image).getVisibility());
    }

    @Test
    public void aVideoPlaysInLowQualityAndTheMenuSwitchesToHd() {
        VideoTab tab = open();
        View row = tab.getListView().getAdapter().getView(1, null, tab.getListView());
        // Position 1 with id 1 picks the second video in the list.
        tab.getListView().performItemClick(row, 1, 1);
        // the row fades and slides out once
        assertEquals(2, ((AnimationSet) row.getAnimation()).getAnimations().size());
        // Lets 600 ms pass so that the row's animation can run its course before the started
        // intent is read.
        Host.pass(600);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        // The list hands the viewer the low-quality file first.
        assertEquals("http://www.journal.example/video/702_low.mp4", intent.getStringExtra(VideoTab.URL));

        VideoViewer viewer = Robolectric.buildActivity(VideoViewer.class, intent).setup().get();
        VideoView video = viewer.findViewById(R.id.VideoView);
        assertEquals("http://www.journal.example/video/702_low.mp4", shadowOf(video).getVideoURIString());
        Menu menu = Host.menu(viewer);
        // Before the video is prepared, onPrepareOptionsMenu returns false, so no menu is offered
        // yet.
        assertFalse(viewer.onPrepareOptionsMenu(menu));
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Preparing the video hides the progress indicator.
        assertEquals(View.GONE, viewer.findViewById(R.id.video_view_progress).getVisibility());

        MenuItem hd = Host.menu(viewer).findItem(R.id.video_view_HD);
        assertEquals("Выше качество", hd.getTitle().toString());
        // Selecting HD changes both the playing URI and the item's title, which then offers the
        // way back.
        viewer.onOptionsItemSelected(hd);
        assertEquals("http://www.journal.example/video/702_hd.mp4", shadowOf(video).getVideoURIString());
        assertEquals("Ниже качество", hd.getTitle().toString());
        // The video is marked prepared again before the second switch, just as it was before the
        // first one.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        viewer.onOptionsItemSelected(hd);
        assertEquals("http://www.journal.example/video/702_low.mp4", shadowOf(video).getVideoURIString());

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // When the video finishes playing, the viewer closes itself.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void closingTheRubricsKeepsThePagesAndAPickDropsALoadStillRunning() {
        VideoTab tab = open();
        ListView list = tab.getListView();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Host.waitUntil("the next page", () -> videos(tab).getCount() == 12);
        Host.choose(tab, R.id.video_tab_menu_rubriki);
        ListView rubrics = tab.findViewById(R.id.video_tab_list_view_rubric);
        Host.waitUntil("the rubrics", () -> rubrics.getAdapter().getCount() == 5);
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.choose(tab, R.id.video_tab_menu_rubriki);
        // Reopening the rubrics after a back press shows no loading: the progress bar stays
        // INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.video_tab_prg_bar).getVisibility());
        tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // no page after the last: nothing is fetched twice
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Host.waitUntil("the load", () -> Host.menu(tab).getItem(0).isEnabled());
        // The count stays at 12, so no page was fetched again or added twice.
        assertEquals(12, videos(tab).getCount());

        // a rubric picked while a refresh still runs shows only the rubric's videos
        Host.choose(tab, R.id.video_tab_menu_refresh);
        Host.choose(tab, R.id.video_tab_menu_rubriki);
        Host.tapRow(rubrics, 2);
        // The count is read only once loading has ended. If a late refresh result had replaced the
        // rubric's list, this check would see 10 or 12 instead of 4.
        Host.waitUntil("the rubric's videos", () -> Host.menu(tab).getItem(0).isEnabled());
        assertEquals(4, videos(tab).getCount());
    }
}
