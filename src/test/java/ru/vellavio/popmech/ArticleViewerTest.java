/*
 * Drives ArticleViewer end to end. open() starts the activity with an article id and waits until
 * its WebView has been given a page. It stores that URL in the static pageUrl and fires
 * onPageFinished by hand, since the shadow WebView does not run its client's callbacks.
 * shownPage() then reads the page file from disk, so assertions check what the viewer wrote rather
 * than what it rendered. The tests cover caching and offline rebuilding, font size, refresh, link
 * routing, the gallery and an article the server lacks.
 */
package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.DataManagement.DataStorage;
import ru.vellavio.popmech.ImageManager.ImagesDataBase;
import ru.vellavio.popmech.adapters.NewsTabAdapter;

public class ArticleViewerTest extends AppTest {

    /** The local page the last opened viewer was given, before its scripts ran. */
    static String pageUrl;

    /**
     * The purchased flag goes into MODE_EXTRA, and each call in these tests passes false. Because
     * pageUrl is static and overwritten on each call, opening a second viewer replaces the first
     * viewer's URL.
     */
    static ArticleViewer open(int id, boolean purchased) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleViewer.class)
                .putExtra(ArticleViewer.ID, id).putExtra(ArticleViewer.MODE_EXTRA, purchased);
        ArticleViewer viewer = Robolectric.buildActivity(ArticleViewer.class, intent).setup().get();
        WebView page = viewer.findViewById(R.id.article_viewer_webview);
        // The URL may be set only after setup returns, so the test waits for it instead of reading
        // it at once.
        Host.waitUntil("the page", () -> shadowOf(page).getLastLoadedUrl() != null);
        pageUrl = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().onPageFinished(page, pageUrl);
        return viewer;
    }

    static String shownPage(ArticleViewer viewer) throws Exception {
        String url = pageUrl;
        assertTrue(url, url.startsWith(DataStorage.root + "/html/"));
        return new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), "UTF-8");
    }

    @Test
    public void anArticleIsSavedAsALocalPageAndReadFromItAfterwards() throws Exception {
        ArticleViewer viewer = open(1001, false);
        assertTrue(shownPage(viewer).contains("Новый электробус : новость дня"));
        // the picture the text shows twice is linked twice to its one local copy
        String local = "src=\"" + DataStorage.root + "/html/1001/photo1.png\"";
        // Splitting on the local link gives one more piece than there are matches, so 3 pieces
        // means exactly 2 links.
        assertEquals(3, shownPage(viewer).split(Pattern.quote(local)).length);
        assertTrue(DataBaseHandler.getInstance(viewer).isCached(1001));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.article_viewer_progress).getVisibility());
        // extImgMsg is static on ArticleViewer; the same size of 2 is expected again after the
        // article is reopened offline.
        assertEquals(2, ArticleViewer.extImgMsg.size());

        // From here the second open must come from the saved page: it shows the article's full
        // text, and refresh is disabled.
        Host.goOffline();
        ArticleViewer again = open(1001, false);
        assertTrue(shownPage(again).contains("Текст новости номер 1001"));
        assertFalse(Host.menu(again).findItem(R.id.article_viewer_menu_refresh).isEnabled());
        assertEquals(2, ArticleViewer.extImgMsg.size());
    }

    @Test
    public void offlineAListedArticleIsBuiltFromTheListWithItsCachedPreview() throws Exception {
        NewsTab news = Robolectric.buildActivity(NewsTab.class).setup().get();
        NewsTabAdapter adapter = (NewsTabAdapter) Host.adapter(news.findViewById(R.id.news_tab_list_view));
        Host.waitUntil("the news", () -> adapter.getCount() == 20);
        String preview = adapter.getItem(2).getPreview_img();
        Host.waitUntil("the preview file", () -> ImagesDataBase.getInstance(news).getImageLink(preview) != null);

        Host.goOffline();
        String page = shownPage(open(1003, false));
        assertTrue(page.contains("Коротко: смартфон с гибким экраном."));
        assertFalse("the list holds no full text", page.contains("Текст новости номер 1003"));
        // The preview must be embedded as a local file with content; File.length() is 0 for a
        // missing file, so this also checks that the file exists.
        Matcher img = Pattern.compile("<img src=\"file://([^\"]+)\"").matcher(page);
        assertTrue(page, img.find());
        assertTrue(img.group(1), new File(img.group(1)).length() > 0);
    }

    @Test
    public void theFontSizeChangesAndIsRemembered() {
        ArticleViewer viewer = open(1002, false);
        WebView page = viewer.findViewById(R.id.article_viewer_webview);
        Host.choose(viewer, R.id.article_viewer_menu_change_font);
        // The panel is checked only after Host.pass(600), so it is not expected to show at once.
        Host.pass(600);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.article_viewer_font_change_panel).getVisibility());
        int before = fontSize(shadowOf(page).getLastLoadedUrl());
        viewer.findViewById(R.id.article_viewer_font_up).performClick();
        // Font changes are applied by loading a script URL, so the last loaded URL carries the
        // size; one press adds 5, e.g. 100% becomes 105%.
        assertEquals(before + 5, fontSize(shadowOf(page).getLastLoadedUrl()));

        // A new viewer for the same article must start at the raised size, so the size outlives
        // the activity.
        ArticleViewer next = open(1002, false);
        String url = shadowOf((WebView) next.findViewById(R.id.article_viewer_webview)).getLastLoadedUrl();
        assertEquals(before + 5, fontSize(url));
    }

    private static int fontSize(String script) {
        Matcher m = Pattern.compile("fontSize = '(\\d+)%'").matcher(script);
        assertTrue(script, m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void refreshLoadsTheArticleAgainFromTheServer() throws Exception {
        // Deleting the saved page means only a new download can recreate it; the wait compares
        // against pageUrl, which this first open set.
        ArticleViewer viewer = open(1004, false);
        WebView page = viewer.findViewById(R.id.article_viewer_webview);
        File file = new File(pageUrl.substring("file://".length()));
        assertTrue(file.delete());
        Host.choose(viewer, R.id.article_viewer_menu_refresh);
        Host.waitUntil("the page again", () -> pageUrl.equals(shadowOf(page).getLastLoadedUrl()));
        assertTrue(file.exists());
    }

    @Test
    public void linksOpenArticlesInTheAppAndAskBeforeTheBrowser() {
        ArticleViewer viewer = open(1001, false);
        WebView page = viewer.findViewById(R.id.article_viewer_webview);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.magazine.example/article/1002/");
        Intent article = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ArticleViewer.class.getName(), article.getComponent().getClassName());
        assertEquals(1002, article.getIntExtra(ArticleViewer.ID, 0));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.example.org/");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Переход по внешней ссылке", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pass(10);
        Intent browser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/", browser.getDataString());

        // A second external link must open a new dialog that is showing, not reuse the first.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/");
        AlertDialog secure = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(secure != ask && secure.isShowing());
    }

    @Test
    public void anArticleTheServerDoesNotHaveEndsItsLoad() {
        // open() is not used here, because it waits for a page this article does not produce. The
        // test waits for the progress bar to hide, and refresh must stay enabled for a retry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleViewer.class).putExtra(ArticleViewer.ID, 999);
        ArticleViewer viewer = Robolectric.buildActivity(ArticleViewer.class, intent).setup().get();
        Host.waitUntil("the end of the load", () -> viewer.findViewById(R.id.article_viewer_progress).getVisibility() == View.INVISIBLE);
        assertTrue(Host.menu(viewer).findItem(R.id.article_viewer_menu_refresh).isEnabled());
    }

    @Test
    public void thePreviewOpensTheGalleryWithCaptionsAndACounter() {
        ArticleViewer viewer = open(1001, false);
        WebView page = viewer.findViewById(R.id.article_viewer_webview);
        // This URL is the one the page's preview uses to open the gallery; the viewer answers by
        // starting PhotoGallery.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://open.photogallery.srochno/");
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PhotoGallery.class.getName(), intent.getComponent().getClassName());

        PhotoGallery gallery = Robolectric.buildActivity(PhotoGallery.class, intent).setup().get();
        Gallery pictures = gallery.findViewById(R.id.gallery);
        assertEquals(2, pictures.getAdapter().getCount());
        TextView counter = gallery.findViewById(R.id.gallery_num);
        // The counter is one-based position over total: the first of two pictures shows 1 / 2, and
        // selecting index 1 shows 2 / 2.
        assertEquals("1 / 2", counter.getText().toString());
        View first = pictures.getAdapter().getView(0, null, pictures);
        assertEquals("Первый снимок к новости 1001",
                ((TextView) first.findViewById(R.id.photo_gallery_view_comment)).getText().toString());
        View second = pictures.getAdapter().getView(1, null, pictures);
        // For the second picture framel1 is GONE, while the first shows its caption.
        assertEquals(View.GONE, second.findViewById(R.id.framel1).getVisibility());
        pictures.setSelection(1);
        Host.pass(10);
        assertEquals("2 / 2", counter.getText().toString());
    }

    @Test
    public void anArticleWithoutPicturesSaysSoInsteadOfTheGallery() {
        // Opening 1001 first fills the static extImgMsg. The checks after the picture-less article
        // show that the first article's gallery still opens with its own 2 pictures.
        ArticleViewer first = open(1001, false);
        ArticleViewer viewer = open(1005, false);
        Host.choose(viewer, R.id.article_viewer_menu_photo);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(none);
        assertEquals("Фотогалерея не содержит фотографий", shadowOf(none).getMessage().toString());
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());

        // back on the first article, its gallery shows its own pictures
        Host.choose(first, R.id.article_viewer_menu_photo);
        assertEquals(PhotoGallery.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ArticleViewer.extImgMsg.size());
    }
}
