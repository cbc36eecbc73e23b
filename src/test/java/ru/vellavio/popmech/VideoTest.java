package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.vellavio.popmech.adapters.RubricAdapter;
import ru.vellavio.popmech.adapters.VideoListAdapter;

public class VideoTest extends AppTest {

    private static VideoListAdapter videos(VideoTab tab) {
        return (VideoListAdapter) Host.adapter(tab.getListView());
    }

    private static VideoTab open() {
        VideoTab tab = Robolectric.buildActivity(VideoTab.class).setup().get();
        Host.menu(tab);
        Host.waitUntil("the videos", () -> tab.getListView().getAdapter() != null);
        return tab;
    }

    @Test
    public void videosComeTenAPageAndFilterByRubric() {
        VideoTab tab = open();
        assertEquals(10, videos(tab).getCount());
        assertEquals("Испытание двигателя", videos(tab).getItem(0).getVideo_name());
        ListView list = tab.getListView();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Host.waitUntil("the next page", () -> videos(tab).getCount() == 12);

        Host.choose(tab, R.id.video_tab_menu_rubriki);
        ListView rubrics = tab.findViewById(R.id.video_tab_list_view_rubric);
        RubricAdapter adapter = (RubricAdapter) rubrics.getAdapter();
        Host.waitUntil("the rubrics", () -> adapter.getCount() == 4);
        Host.tapRow(rubrics, 2);
        Host.waitUntil("the rubric's videos", () -> videos(tab).getCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals("Наука", videos(tab).getItem(i).getTheme_name());
        }

        Host.choose(tab, R.id.video_tab_menu_rubriki);
        Host.tapRow(rubrics, 0);
        Host.waitUntil("all videos", () -> videos(tab).getCount() == 10);
        Host.choose(tab, R.id.video_tab_menu_refresh);
        Host.waitUntil("the refresh", () -> Host.menu(tab).getItem(0).isEnabled());
        assertEquals(10, videos(tab).getCount());
    }

    @Test
    public void aVideoPlaysInLowQualityAndTheMenuSwitchesToHd() {
        VideoTab tab = open();
        tab.getListView().performItemClick(tab.getListView().getAdapter().getView(1, null, tab.getListView()), 1, 1);
        Host.pass(600);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals("http://www.journal.example/video/702_low.mp4", intent.getStringExtra(VideoTab.URL));

        VideoViewer viewer = Robolectric.buildActivity(VideoViewer.class, intent).setup().get();
        VideoView video = viewer.findViewById(R.id.VideoView);
        assertEquals("http://www.journal.example/video/702_low.mp4", shadowOf(video).getVideoURIString());
        Menu menu = Host.menu(viewer);
        assertFalse(viewer.onPrepareOptionsMenu(menu));
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, viewer.findViewById(R.id.video_view_progress).getVisibility());

        MenuItem hd = Host.menu(viewer).findItem(R.id.video_view_HD);
        assertEquals("Выше качество", hd.getTitle().toString());
        viewer.onOptionsItemSelected(hd);
        assertEquals("http://www.journal.example/video/702_hd.mp4", shadowOf(video).getVideoURIString());
        assertEquals("Ниже качество", hd.getTitle().toString());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        viewer.onOptionsItemSelected(hd);
        assertEquals("http://www.journal.example/video/702_low.mp4", shadowOf(video).getVideoURIString());
    }
}
