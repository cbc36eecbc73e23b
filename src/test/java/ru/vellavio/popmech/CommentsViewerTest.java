/*
 * Tests the comments screen reached from an article's menu. open() goes through
 * ArticleViewerTest.open, picks the comments item, builds CommentsViewer from the started intent,
 * and waits until its progress bar is hidden. Helpers read the list adapter and the count label
 * and type into fields. answer() waits for a showing dialog and presses yes or no, or presses
 * nothing when given null. The tests cover listing and storing comments, guest and member posting
 * with their field checks, a wrong password and an unreachable server.
 */
package ru.vellavio.popmech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.adapters.CommentsViewerAdapter;
import ru.vellavio.popmech.beans.CommentsBean;

public class CommentsViewerTest extends AppTest {

    /** Opened as the user does: the article's menu "comments". */
    private static CommentsViewer open(int article) {
        ArticleViewer viewer = ArticleViewerTest.open(article, false);
        Host.choose(viewer, R.id.article_viewer_menu_comments);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        CommentsViewer comments = Robolectric.buildActivity(CommentsViewer.class, intent).setup().get();
        Host.waitUntil("the comments", () -> comments.findViewById(R.id.comments_viewer_progress).getVisibility() == View.INVISIBLE);
        return comments;
    }

    private static CommentsViewerAdapter list(CommentsViewer comments) {
        return (CommentsViewerAdapter) Host.adapter((ListView) comments.findViewById(R.id.comments_viewer_list_view));
    }

    private static String count(CommentsViewer comments) {
        return ((TextView) comments.findViewById(R.id.comments_viewer_count)).getText().toString();
    }

    private static AlertDialog answer(String which) {
        // The wait needs the latest dialog to be showing as well, since a dismissed earlier dialog
        // can still be the latest.
        Host.waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (which != null) {
            // Any word other than "yes" presses the negative button.
            dialog.getButton(which.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            Host.pass(10);
        }
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void type(CommentsViewer comments, int field, String text) {
        ((EditText) comments.findViewById(field)).setText(text);
    }

    @Test
    public void theArticlesCommentsAreListedNewestFirstAndKeptInTheDatabase() {
        CommentsViewer comments = open(1001);
        // The count label puts the number in parentheses, e.g. two comments show "(2)", and the
        // newer comment is first.
        assertEquals("(2)", count(comments));
        assertEquals("Гость", list(comments).getItem(0).getUserNick());
        assertEquals("Иван", list(comments).getItem(1).getUserNick());
        assertEquals(2, DataBaseHandler.getInstance(comments).selectCommentsByArticleId(1001).size());

        // the connection is lost after the menu opened: the refresh ends and the list stays
        MenuItem refresh = Host.menu(comments).findItem(R.id.comments_viewer_menu_refresh);
        Host.goOffline();
        // The item fetched before going offline is passed straight to onOptionsItemSelected; the
        // private isLoad flag turning false marks the end of the refresh.
        comments.onOptionsItemSelected(refresh);
        Host.waitUntil("the refresh", () -> Boolean.FALSE.equals(Host.field(comments, "isLoad")));
        assertEquals("(2)", count(comments));

        CommentsViewer offline = open(1001);
        assertEquals("(2)", count(offline));
        // Offline the add-comment area is GONE, while the stored comments still give the count.
        assertEquals(View.GONE, offline.findViewById(R.id.comments_viewer_add_comment).getVisibility());
    }

    @Test
    public void aGuestNeedsANameAndATextAndTheCommentShowsAfterRefresh() {
        // Each posting test opens its own article and counts relative to before, so the list's
        // starting size does not matter.
        CommentsViewer comments = open(1011);
        int before = list(comments).getCount();
        comments.findViewById(R.id.comments_viewer_add_button).performClick();
        // The first dialog asks whether the user is registered; "no" opens the guest form, while
        // "yes" opens the member form in the other tests.
        answer("no");
        assertEquals(View.VISIBLE, comments.findViewById(R.id.comments_viewer_unregistered_dialog).getVisibility());

        type(comments, R.id.comments_text, "Без имени");
        comments.findViewById(R.id.comments_viewer_btn_yes).performClick();
        // Only the text is filled, so the field check fails, and its dialog is closed with yes.
        assertEquals("Заполнены не все поля", message(answer("yes")));

        type(comments, R.id.comments_viewer_name, "Читатель");
        comments.findViewById(R.id.comments_viewer_btn_yes).performClick();
        // The confirmation may appear only after the send, so the test waits for it.
        Host.waitUntil("the confirmation", () -> "Комментарий отправлен".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        answer("yes");
        assertEquals(View.INVISIBLE, comments.findViewById(R.id.comments_viewer_unregistered_dialog).getVisibility());

        Host.choose(comments, R.id.comments_viewer_menu_refresh);
        // The new comment is listed only after a refresh, as the first of before + 1 items.
        Host.waitUntil("the new comment", () -> list(comments).getCount() == before + 1);
        CommentsBean posted = list(comments).getItem(0);
        assertEquals("Читатель", posted.getUserNick());
        assertEquals("Без имени", posted.getComment());
        // The date is in milliseconds and must be less than 600000 ms, ten minutes, before now.
        assertTrue(System.currentTimeMillis() - posted.getDateAdd() < 600000);
    }

    /** Sends with the scheme's connections refused, as when the server cannot be reached. */
    private static void sendUnreachable(CommentsViewer comments, int button, String scheme) {
        // The wait inside the block needs both a showing dialog and the no-answer message, so no
        // earlier dialog can satisfy it. Afterwards the send button must be enabled again for a
        // retry.
        Host.unreachable(() -> {
            comments.findViewById(button).performClick();
            Host.waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && "Нет ответа от сервера. Попробуйте чуть позже".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        }, scheme);
        answer("yes");
        assertTrue(comments.findViewById(button).isEnabled());
    }

    @Test
    public void aCommentThatCannotReachTheServerSaysSoAndCanBeSentAgain() {
        CommentsViewer comments = open(1013);
        comments.findViewById(R.id.comments_viewer_add_button).performClick();
        answer("no");
        type(comments, R.id.comments_viewer_name, "Читатель");
        type(comments, R.id.comments_text, "Не дошло");
        sendUnreachable(comments, R.id.comments_viewer_btn_yes, "http");
        // The guest form is closed before the member form is opened.
        comments.findViewById(R.id.comments_viewer_btn_no).performClick();

        comments.findViewById(R.id.comments_viewer_add_button).performClick();
        answer("yes");
        type(comments, R.id.comments_viewer_login, "petrova");
        type(comments, R.id.comments_viewer_pwd, "secret2");
        type(comments, R.id.comments_reg_text, "Не дошло");
        // the sign-in fails, then the sign-in passes and the comment does not reach the server
        sendUnreachable(comments, R.id.comments_viewer_reg_btn_yes, "https");
        sendUnreachable(comments, R.id.comments_viewer_reg_btn_yes, "http");
    }

    @Test
    public void aMemberSignsInAndAWrongPasswordShowsTheServersError() {
        // A missing password fails the field check. A wrong one brings the server's error, and the
        // right one posts under the member's nickname rather than the login.
        CommentsViewer comments = open(1012);
        int before = list(comments).getCount();
        comments.findViewById(R.id.comments_viewer_add_button).performClick();
        answer("yes");
        assertEquals(View.VISIBLE, comments.findViewById(R.id.comments_viewer_registered_dialog).getVisibility());

        type(comments, R.id.comments_viewer_login, "petrova");
        type(comments, R.id.comments_reg_text, "Отличная статья");
        comments.findViewById(R.id.comments_viewer_reg_btn_yes).performClick();
        assertEquals("Заполнены не все поля", message(answer("yes")));

        type(comments, R.id.comments_viewer_pwd, "wrong");
        comments.findViewById(R.id.comments_viewer_reg_btn_yes).performClick();
        Host.waitUntil("the error", () -> "Неправильный логин, пароль или нет ответа от сервера".equals(
                message(ShadowAlertDialog.getLatestAlertDialog())));
        answer("yes");

        type(comments, R.id.comments_viewer_pwd, "secret2");
        comments.findViewById(R.id.comments_viewer_reg_btn_yes).performClick();
        Host.waitUntil("the confirmation", () -> "Комментарий отправлен".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        answer("yes");
        Host.choose(comments, R.id.comments_viewer_menu_refresh);
        Host.waitUntil("the new comment", () -> list(comments).getCount() == before + 1);
        assertEquals("Мария", list(comments).getItem(0).getUserNick());
        // The count label follows the list, e.g. from "(2)" to "(3)" when two comments were listed
        // before.
        assertEquals("(" + (before + 1) + ")", count(comments));
    }
}
