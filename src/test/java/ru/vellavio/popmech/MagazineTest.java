package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import ru.vellavio.popmech.DataManagement.CacheManager;
import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.adapters.ArchiveTabAdapter;
import ru.vellavio.popmech.adapters.NewsTabAdapter;
import ru.vellavio.popmech.beans.NewsTabBean;
import ru.vellavio.popmech.beans.NumberBean;
import ru.vellavio.popmech.billing.Consts;
import ru.vellavio.popmech.billing.ResponseHandler;

/** The fresh issue, an issue's articles and the archive. */
public class MagazineTest extends AppTest {
    /**
     * Read from the device clock when the class loads, so titles such as "Февраль <year> №2 (150)"
     * are expected in the current year.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar months are zero-based, so 0 is January; the archive tests then expect the latest
     * archive year to be YEAR - 1 rather than YEAR.
     */
    private static final boolean JANUARY = Calendar.getInstance().get(Calendar.MONTH) == 0;

    /**
     * The tab fills its list asynchronously, so getListAdapter() stays null until the load ends;
     * after this wait, getItem(0) can be read safely.
     */
    private static NewNumberTab freshIssue() {
        NewNumberTab tab = Robolectric.buildActivity(NewNumberTab.class).setup().get();
        Host.waitUntil("the fresh issue", () -> tab.getListAdapter() != null);
        return tab;
    }

    /**
     * Returns only once the issue's progress view is INVISIBLE, so the articles are already in the
     * adapter when the caller counts or taps them.
     */
    private static NumberListActivity issueArticles(Intent intent) {
        NumberListActivity issue = Robolectric.buildActivity(NumberListActivity.class, intent).setup().get();
        Host.waitUntil("the articles", () -> issue.findViewById(R.id.number_list_activity_progress).getVisibility() == View.INVISIBLE);
        return issue;
    }

    /**
     * Host.adapter unwraps a HeaderViewListAdapter, so the cast to NewsTabAdapter works whether or
     * not the list has header or footer rows.
     */
    private static NewsTabAdapter articles(NumberListActivity issue) {
        return (NewsTabAdapter) Host.adapter((ListView) issue.findViewById(R.id.number_list_activity_list_view));
    }

    @Test
    public void theFreshIssueIsShownWithItsBuyButtonAndBuyingStaysUnpaid() {
        NewNumberTab tab = freshIssue();
        NumberBean fresh = (NumberBean) tab.getListAdapter().getItem(0);
        assertEquals(150, fresh.getMagNumber());
        ListView list = tab.getListView();
        View row = tab.getListAdapter().getView(0, null, list);
        assertEquals("Февраль " + YEAR + " №2 (150)",
                ((TextView) row.findViewById(R.id.txtFreshNumberDateTime)).getText().toString());
        Button buy = row.findViewById(R.id.btnFreshNumberBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // A null second item means the tab lists only the fresh issue, number 150.
        assertNull(tab.getListAdapter().getItem(1));

        // With no market reply, 100 ms of main-looper time passes without a toast, and the
        // purchase table stays empty: selectPurchasedNumbers gives null here, not an empty list.
        buy.performClick();
        Host.pass(100);
        assertNull(ShadowToast.getLatestToast());
        assertNull(DataBaseHandler.getInstance(tab).selectPurchasedNumbers());

        row.findViewById(R.id.btnFreshNumberInformation).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A restore must not end in the "no connection to Market" message and must not record a
        // purchase either.
        Host.choose(tab, R.id.new_number_tab_menu_restore);
        Host.pass(100);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse("Нет связи с Маркетом".equals(String.valueOf(shadowOf(latest).getMessage())));
        assertNull(DataBaseHandler.getInstance(tab).selectPurchasedNumbers());

        // The announce button starts the issue's article list; replaying its intent hands the
        // activity the extras it was started with, and the list holds 4 articles.
        row.findViewById(R.id.btnFreshNumberAnounce).performClick();
        NumberListActivity issue = issueArticles(shadowOf(tab).getNextStartedActivity());
        assertEquals(4, articles(issue).getCount());
    }

    @Test
    public void aPurchaseTheMarketConfirmsOpensTheIssueInPurchasedMode() {
        NewNumberTab tab = freshIssue();
        // Plays the market's answer directly. The product id ends in 301, the issue id that the
        // article test gives to issue 150, and the toast then names issue 150.
        ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "ru.vellavio.popmech.magazine_301",
                System.currentTimeMillis(), null);
        // The toast marks the end of the purchase handling, so this condition replaces a fixed
        // delay before the toast and the database are read.
        Host.waitUntil("the purchase", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Номер 150 куплен!", ShadowToast.getTextOfLatestToast());
        ArrayList<NumberBean> bought = DataBaseHandler.getInstance(tab).selectPurchasedNumbers();
        assertEquals(150, bought.get(0).getMagNumber());

        // The list is rebuilt after the purchase; checking for a non-null item and for isBuyied()
        // keeps the row from being read before its purchased state is applied.
        Host.waitUntil("the purchased list", () -> tab.getListAdapter().getItem(0) != null
                && ((NumberBean) tab.getListAdapter().getItem(0)).isBuyied());
        View row = tab.getListAdapter().getView(0, null, tab.getListView());
        row.findViewById(R.id.btnFreshNumberRead).performClick();
        NumberListActivity issue = issueArticles(shadowOf(tab).getNextStartedActivity());
        NewsTabAdapter articles = articles(issue);
        assertEquals(4, articles.getItem(0).getType());
        Host.tapRow(issue.findViewById(R.id.number_list_activity_list_view), 0);
        Intent article = shadowOf(issue).getNextStartedActivity();
        // MODE_EXTRA true is the purchased mode; the unpurchased issue in the article test expects
        // false from the same extra.
        assertTrue(article.getBooleanExtra(ArticleViewer.MODE_EXTRA, false));

        ArticleViewer viewer = ArticleViewerTest.open(article.getIntExtra(ArticleViewer.ID, 0), true);
        // If the viewer does not open, the failure message is the page URL that ArticleViewerTest
        // recorded.
        assertTrue(ArticleViewerTest.pageUrl, viewer != null);
    }

    @Test
    public void aBoughtFreshIssueIsListedOnceAmongThePurchased() {
        NewNumberTab tab = freshIssue();
        Host.goOffline();
        // The purchase arrives while the device is offline, so the list is rebuilt without the
        // network.
        ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "ru.vellavio.popmech.magazine_301",
                System.currentTimeMillis(), null);
        Host.waitUntil("the purchase", () -> ShadowToast.getLatestToast() != null);
        assertEquals(150, ((NumberBean) tab.getListAdapter().getItem(0)).getMagNumber());
        // A null second item shows the bought fresh issue is not listed a second time.
        assertNull(tab.getListAdapter().getItem(1));
    }

    @Test
    public void anIssuesArticlesAreSortedByPageKeptAndSavedForOfflineReading() throws Exception {
        NumberBean bean = new NumberBean();
        bean.setId(301);
        bean.setMagNumber(150);
        bean.setMonthId(2);
        bean.setDate("Февраль " + YEAR);
        // The issue goes in through the static setMagId before the activity is built, because the
        // intent below carries no extras.
        NumberListActivity.setMagId(bean);
        NumberListActivity issue = issueArticles(new Intent());
        assertEquals("Февраль " + YEAR + " №2 (150)",
                ((TextView) issue.findViewById(R.id.number_list_activity_title)).getText().toString());
        NewsTabAdapter articles = articles(issue);
        // Collects each row's page in adapter order; "[8, 16, 24, 40]" shows the rows are sorted
        // by ascending page.
        int[] pages = new int[articles.getCount()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = articles.getItem(i).getMag_str();
        }
        assertEquals("[8, 16, 24, 40]", java.util.Arrays.toString(pages));
        // The same 4 articles must sit both in the cache manager and in the database under issue
        // id 301, which is what keeps them for offline reading.
        assertEquals(4, CacheManager.getInstance(issue).getArticlesList(301).size());
        assertEquals(4, DataBaseHandler.getInstance(issue).selectArticlesByNumbersId(301).size());

        Host.choose(issue, R.id.number_activity_menu_refresh);
        Host.waitUntil("the refresh", () -> issue.findViewById(R.id.number_list_activity_progress).getVisibility() == View.INVISIBLE);
        // A refresh reloads into the same adapter and still yields exactly 4 articles, not the old
        // ones plus new ones.
        assertEquals(4, articles.getCount());

        Host.choose(issue, R.id.number_activity_menu_save);
        // The save runs behind a dialog; once the latest dialog stops showing, every listed
        // article must be marked as cached.
        Host.waitUntil("the saving", () -> !ShadowDialog.getLatestDialog().isShowing());
        for (NewsTabBean article : articles.getObject()) {
            assertTrue(DataBaseHandler.getInstance(issue).isCached(article.getId()));
        }

        // Row 1 is the second article by page; it opens id 3014 in the unpurchased mode, as no
        // purchase happens in this test.
        Host.tapRow(issue.findViewById(R.id.number_list_activity_list_view), 1);
        Intent open = shadowOf(issue).getNextStartedActivity();
        assertEquals(3014, open.getIntExtra(ArticleViewer.ID, 0));
        assertFalse(open.getBooleanExtra(ArticleViewer.MODE_EXTRA, true));
    }

    private static ArchiveTab archive() {
        ArchiveTab tab = Robolectric.buildActivity(ArchiveTab.class).setup().get();
        Host.waitUntil("the archive", () -> tab.findViewById(R.id.archive_tab_progress).getVisibility() == View.INVISIBLE);
        return tab;
    }

    /**
     * Joins the issue numbers with single spaces and trims the result, so a year with no issues
     * yields "" and a single issue yields "149".
     */
    private static String issues(ArchiveTab tab) {
        ArchiveTabAdapter adapter = (ArchiveTabAdapter) ((ListView) tab.findViewById(R.id.archive_tab_list_view)).getAdapter();
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            numbers.append(adapter.getItem(i).getMagNumber()).append(' ');
        }
        return numbers.toString().trim();
    }

    private static String text(ArchiveTab tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void theArchiveShowsAYearsIssuesAndMovesBetweenYears() {
        ArchiveTab tab = archive();
        // Worked case: outside January the latest year holds only issue 149 and the year before
        // holds 148 147 146; in January the latest year is YEAR - 1, which holds 148 147 146, and
        // the year before it is empty.
        int latest = JANUARY ? YEAR - 1 : YEAR;
        assertEquals("Архив: " + latest + " год", text(tab, R.id.archive_tab_current_year));
        // the fresh issue is not in the archive of the latest year
        assertEquals(JANUARY ? "148 147 146" : "149", issues(tab));
        // At the latest year there is no newer year to step to, so the prev-year button is hidden.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.archive_tab_prev_year).getVisibility());

        // The next-year button steps back in time, as the title of latest - 1 below shows, and
        // reveals the prev-year button.
        tab.findViewById(R.id.archive_tab_next_year).performClick();
        Host.waitUntil("the older year", () -> tab.findViewById(R.id.archive_tab_progress).getVisibility() == View.INVISIBLE);
        assertEquals("Архив: " + (latest - 1) + " год", text(tab, R.id.archive_tab_current_year));
        assertEquals(JANUARY ? "" : "148 147 146", issues(tab));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.archive_tab_prev_year).getVisibility());

        // the picker opens on the year shown, and applying it unchanged stays there
        tab.findViewById(R.id.archive_tab_current_year).performClick();
        tab.findViewById(R.id.archive_tab_year_picker_apply).performClick();
        Host.waitUntil("the same year", () -> tab.findViewById(R.id.archive_tab_progress).getVisibility() == View.INVISIBLE);
        assertEquals("Архив: " + (latest - 1) + " год", text(tab, R.id.archive_tab_current_year));

        Host.choose(tab, R.id.archive_tab_menu_refresh);
        Host.waitUntil("the refresh", () -> tab.findViewById(R.id.archive_tab_progress).getVisibility() == View.INVISIBLE);
        assertEquals(JANUARY ? "" : "148 147 146", issues(tab));
        // Outside January the older year has rows to tap, so the rows are tapped only then.
        if (!JANUARY) {
            Host.tapRow(tab.findViewById(R.id.archive_tab_list_view), 0);
            assertEquals(NumberListActivity.class.getName(),
                    shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

            // a quick step to the older year and back: its late answer does not replace the list
            tab.findViewById(R.id.archive_tab_next_year).performClick();
            tab.findViewById(R.id.archive_tab_prev_year).performClick();
            // The condition only watches wall time, so the main looper is pumped for about a
            // second, long enough for the older year's answer to arrive and be dropped.
            long end = System.currentTimeMillis() + 1000;
            Host.waitUntil("the older year's answer", () -> System.currentTimeMillis() > end);
            // The list must still hold the year that was stepped back to, and no error image may
            // show.
            assertEquals("148 147 146", issues(tab));
            assertEquals(View.INVISIBLE, tab.findViewById(R.id.archive_tab_error_image).getVisibility());
        }
    }

    @Test
    public void theYearPickerStaysWithin2002AndTheLatestYear() {
        ArchiveTab tab = archive();
        int latest = JANUARY ? YEAR - 1 : YEAR;
        tab.findViewById(R.id.archive_tab_current_year).performClick();
        // Moves the main-looper clock 600 ms on, so the picker's timed steps run before its
        // visibility is checked.
        Host.pass(600);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.archive_tab_year_picker).getVisibility());
        tab.findViewById(R.id.archive_tab_year_picker_prev).performClick();
        // One step back and two forward, then cancel: the title must stay on the latest year, so
        // cancel discards the picker's steps.
        tab.findViewById(R.id.archive_tab_year_picker_next).performClick();
        tab.findViewById(R.id.archive_tab_year_picker_next).performClick();
        tab.findViewById(R.id.archive_tab_year_picker_cancel).performClick();
        Host.pass(600);
        assertEquals("Архив: " + latest + " год", text(tab, R.id.archive_tab_current_year));

        tab.findViewById(R.id.archive_tab_current_year).performClick();
        // Presses next three more times than the years from latest down to 2002; for a latest year
        // 8 years after 2002 that is 11 presses, so the picker must stop at 2002.
        for (int i = 0; i < latest - 2002 + 3; i++) {
            tab.findViewById(R.id.archive_tab_year_picker_next).performClick();
        }
        tab.findViewById(R.id.archive_tab_year_picker_apply).performClick();
        Host.waitUntil("the year 2002", () -> tab.findViewById(R.id.archive_tab_progress).getVisibility() == View.INVISIBLE);
        assertEquals("Архив: 2002 год", text(tab, R.id.archive_tab_current_year));
        // At 2002 there is no older year, so next-year is hidden, and the error image shows for
        // that year.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.archive_tab_next_year).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.archive_tab_error_image).getVisibility());
    }
}
