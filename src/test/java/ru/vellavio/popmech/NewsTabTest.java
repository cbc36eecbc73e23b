package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.adapters.NewsTabAdapter;
import ru.vellavio.popmech.adapters.RubricAdapter;
import ru.vellavio.popmech.beans.NewsTabBean;

public class NewsTabTest extends AppTest {

    private NewsTab open() {
        NewsTab tab = Robolectric.buildActivity(NewsTab.class).setup().get();
        // Rows alone could show while the load still runs, so the wait also needs the progress
        // view to be no longer VISIBLE.
        Host.waitUntil("the news", () -> news(tab).getCount() > 0
                && tab.findViewById(R.id.news_tab_progress).getVisibility() != android.view.View.VISIBLE);
        return tab;
    }

    private static NewsTabAdapter news(NewsTab tab) {
        return (NewsTabAdapter) Host.adapter((ListView) tab.findViewById(R.id.news_tab_list_view));
    }

    @Test
    public void latestSiteNewsAreShownStoredAndPagedBack() {
        NewsTab tab = open();
        NewsTabAdapter news = news(tab);
        assertEquals(20, news.getCount());
        for (NewsTabBean bean : news.getObject()) {
            // Site news carry mag_id 0, which keeps them apart from an issue's articles.
            assertEquals(0, bean.getMag_id());
        }
        assertEquals(1001, news.getItem(0).getId());
        // The first page is stored too: selectNews(0, 0) returns the same 20 rows.
        assertEquals(20, DataBaseHandler.getInstance(tab).selectNews(0, 0).size());

        ListView list = tab.findViewById(R.id.news_tab_list_view);
        clickFooter(list);
        // The footer loads 5 more, going from 20 to 25 rows and ending at id 1025.
        Host.waitUntil("older news", () -> news.getCount() == 25);
        assertEquals(1025, news.getItem(24).getId());

        Host.choose(tab, R.id.news_tab_menu_refresh);
        // While a load runs, the refresh item is disabled, so a second load can't start.
        assertFalse("no second load while one runs", Host.menu(tab).findItem(R.id.news_tab_menu_refresh).isEnabled());
        Host.waitUntil("the refresh", () -> "нет данных для обновления".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, news.getCount());

        // a refresh that reaches no server ends, and the list stays
        Host.unreachable(() -> {
            Host.choose(tab, R.id.news_tab_menu_refresh);
            Host.waitUntil("the refresh without the server",
                    () -> tab.findViewById(R.id.news_tab_progress).getVisibility() == android.view.View.INVISIBLE);
        }, "http");
        assertEquals(25, news.getCount());
    }

    private static void clickFooter(ListView list) {
        // Uses the wrapping adapter, whose count includes the footer, so count - 1 is the footer
        // row; clicking its view runs the footer's own listener, not the list's item click.
        int footer = list.getAdapter().getCount() - 1;
        list.getAdapter().getView(footer, null, list).performClick();
    }

    @Test
    public void offlineTheListAndItsPagesComeFromTheDatabase() {
        // Loading 25 rows online first leaves two pages in the database for the offline tab to
        // read.
        NewsTab online = open();
        clickFooter(online.findViewById(R.id.news_tab_list_view));
        Host.waitUntil("older news", () -> news(online).getCount() == 25);

        Host.goOffline();
        NewsTab tab = Robolectric.buildActivity(NewsTab.class).setup().get();
        Host.waitUntil("stored news", () -> news(tab).getCount() == 20);
        // Offline, the refresh item is disabled, and the stored pages give the same ids as online,
        // 1001 first and 1025 at position 24.
        assertFalse(Host.menu(tab).findItem(R.id.news_tab_menu_refresh).isEnabled());
        assertEquals(1001, news(tab).getItem(0).getId());
        clickFooter(tab.findViewById(R.id.news_tab_list_view));
        Host.waitUntil("the next stored page", () -> news(tab).getCount() == 25);
        assertEquals(1025, news(tab).getItem(24).getId());
    }

    @Test
    public void aRubricFiltersTheNewsAndRubricOneReturnsToAll() {
        NewsTab tab = open();
        Host.choose(tab, R.id.news_tab_menu_rubriki);
        ListView rubrics = tab.findViewById(R.id.news_tab_list_view_rubric);
        RubricAdapter adapter = (RubricAdapter) rubrics.getAdapter();
        // The rubric list is loaded after the menu choice, so the wait needs all 5 rubrics, with
        // "Наука" at position 2.
        Host.waitUntil("the rubrics", () -> adapter.getCount() == 5);
        assertEquals("Наука", adapter.getItem(2).getName());

        Host.tapRow(rubrics, 2);
        // The wait checks the count and the first row's theme, so it ends only once the list has
        // been replaced by the rubric's 8 news, all of theme 4.
        Host.waitUntil("the rubric's news", () -> news(tab).getCount() == 8 && news(tab).getItem(0).getTheme_id() == 4);
        for (NewsTabBean bean : news(tab).getObject()) {
            assertEquals(4, bean.getTheme_id());
        }

        // a rubric without news has nothing to show, and its load ends
        Host.choose(tab, R.id.news_tab_menu_rubriki);
        Host.tapRow(rubrics, 4);
        Host.waitUntil("the empty rubric", () -> "нет данных для обновления".equals(ShadowToast.getTextOfLatestToast())
                && tab.findViewById(R.id.news_tab_progress).getVisibility() == android.view.View.INVISIBLE);

        Host.choose(tab, R.id.news_tab_menu_rubriki);
        // Position 0 returns to all news, the same 20 rows as the first page.
        Host.tapRow(rubrics, 0);
        Host.waitUntil("all news", () -> news(tab).getCount() == 20);
    }

    @Test
    public void savingStoresEveryListedArticleForOfflineReading() {
        NewsTab tab = open();
        Host.choose(tab, R.id.news_tab_menu_save_list);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Вы уверены?", shadowOf(confirm).getTitle().toString());
        // The save needs confirming first, through the positive button of "Вы уверены?".
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the progress", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress maximum equals the 20 listed articles, one step for each.
        assertEquals(20, progress.getMax());
        Host.waitUntil("the saving", () -> !progress.isShowing());
        DataBaseHandler db = DataBaseHandler.getInstance(tab);
        ArrayList<NewsTabBean> stored = db.selectNews(0, 0);
        for (NewsTabBean bean : stored) {
            // Every stored news row must be marked cached and have a cache URL once the progress
            // dialog has closed.
            assertTrue(bean.getId() + " cached", bean.isCache());
            assertNotNull(db.getCacheUrlById(bean.getId()));
        }
    }
}
