/*
 * Tests the parent's Messages section against the stub server. It covers listing with unread
 * marks, opening and commenting, composing, attachments, validation toasts, failed sends, a
 * refused session and parcel round trips. The helpers render the list and the comment thread as
 * one string each, so an assertion compares a single line of text. serverMessages and
 * serverMessage read the server's live data to check what was sent. Some tests add or change that
 * data mid-test so the server answers differently, and two call VigiloAPIManager directly and wait
 * on its bolts Tasks.
 */
package no.ralmetix.vigilo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import bolts.Task;
import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.utils.APIUtils;
import no.ralmetix.vigilo.apilibrary.models.Comment;
import no.ralmetix.vigilo.apilibrary.models.Message;
import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.activities.CommentsActivity;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;
import no.ralmetix.vigilo.ui.library.activities.MessageActivity;
import no.ralmetix.vigilo.ui.library.fragments.MessagesFragment;
import no.ralmetix.vigilo.ui.library.models.CommentItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends JobTestBase {

    /** Opens Messages from the drawer and waits for its list to fill. */
    private static void openMessages(MainMaterialActivity main) throws Exception {
        openSection(main, R.id.drawer_messages);
        // rows stays empty until the list's adapter has rows, so this waits for the first fetch or
        // for the stored messages.
        waitFor(() -> rows(main).length() > 0);
    }

    /** The list's rows as shown: title, and "(unread)" where the title is bold. */
    private static String rows(MainMaterialActivity main) {
        ListView list = main.findViewById(R.id.lv_messages);
        StringBuilder rows = new StringBuilder();
        // A missing list or adapter yields an empty string, which openMessages relies on before
        // the fragment is laid out.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the row read reflects
            // what it would show now.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_message_title);
            Typeface typeface = title.getTypeface();
            // A bold title marks an unread message. Two rows A (bold) and B read as "A (unread),
            // B".
            rows.append(i > 0 ? ", " : "").append(title.getText()).append(typeface != null && typeface.getStyle() == Typeface.BOLD ? " (unread)" : "");
        }
        return rows.toString();
    }

    /** The comment texts on the message screen, in order. */
    private static String comments(CommentsActivity activity) {
        ListView list = activity.findViewById(R.id.listViewMessageDetail);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The thread's first item is the message body and the comments follow in order, joined
            // by " | ".
            texts.append(i > 0 ? " | " : "").append(((CommentItem) list.getAdapter().getItem(i)).getText());
        }
        return texts.toString();
    }

    private JsonArray serverMessages() {
        return demo().getAsJsonArray("messages");
    }

    private JsonObject serverMessage(int id) {
        // A linear search by id through the live array. Returns null if no message has that id.
        for (int i = 0; i < serverMessages().size(); i++) {
            if (serverMessages().get(i).getAsJsonObject().get("id").getAsInt() == id) {
                return serverMessages().get(i).getAsJsonObject();
            }
        }
        return null;
    }

    private CommentsActivity openMessage(MainMaterialActivity main, int position) throws Exception {
        ((ListView) main.findViewById(R.id.lv_messages)).performItemClick(null, position, 0);
        return next(main, CommentsActivity.class);
    }

    @Test
    public void aMessageIsListedOpenedCommentedAndANewOneComposed() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        openMessages(main);
        assertEquals("Husk gymtøy (unread), Re: Foreldremøte (unread)", rows(main));

        CommentsActivity message = openMessage(main, 1);
        assertEquals("Foreldremøte", text(message, R.id.tvMessageDetailTitle));
        assertEquals("Velkommen til foreldremøte torsdag kl. 18. | Vi kommer! | Fint, vi ses!", comments(message));
        type(message, R.id.etMessage, "Takk for info");
        click(message, R.id.btnSend);
        // The thread shows the new comment only once the server has answered.
        waitFor(() -> comments(message).endsWith("| Takk for info"));
        // Both sent comments, ours from before and the new one, each draw their own tinted bubble
        ListView thread = message.findViewById(R.id.listViewMessageDetail);
        View ours = thread.getAdapter().getView(1, null, thread).findViewById(R.id.txtMessageContent);
        View sent = thread.getAdapter().getView(3, null, thread).findViewById(R.id.txtMessageContent);
        assertNotSame(ours.getBackground(), sent.getBackground());
        // A drawable has one callback, the view it was last set on. Ours being its callback shows
        // its background is not shared with the later row.
        assertSame(ours, ours.getBackground().getCallback());
        // The color filter is what tints the bubble.
        assertNotNull(ours.getBackground().getColorFilter());
        // The server already held two comments on message 401, so the new one is at index 2.
        assertEquals("Takk for info", serverMessage(401).getAsJsonArray("comments").get(2).getAsJsonObject().get("comment").getAsString());
        message.onBackPressed();
        // The server stamps whole seconds, so the new message comes at least one after the reply
        Thread.sleep(1000);

        // The floating button opens the composer.
        main.findViewById(R.id.fab_new_message).performClick();
        MessageActivity compose = next(main, MessageActivity.class);
        // Choosing the row at position 0 selects the child the server records as 11, as the check
        // below shows.
        chooseChildren(compose, 0);
        type(compose, R.id.etNewMessageTitle, "Sykdom");
        type(compose, R.id.etMessage, "Ola er syk i dag.");
        click(compose, R.id.btnSend);
        // The composer finishes after a successful send.
        waitFor(compose::isFinishing);
        assertEquals("Ola er syk i dag.", serverMessage(404).get("message").getAsString());
        assertEquals("[11]", serverMessage(404).get("children").toString());

        openMessages(main);
        // The new message is listed first, the one just commented on second, and the older unread
        // message last.
        assertEquals("Sykdom, Re: Foreldremøte, Husk gymtøy (unread)", rows(main));
    }

    @Test
    public void openingMarksReadOnTheServerAndTheListFiltersByChildAndRefreshes() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        openMessages(main);
        // Opening and closing a message marks it read. The server records the account id in
        // read_by, so the test polls for it.
        openMessage(main, 0).onBackPressed();
        waitFor(() -> serverMessage(403).get("read_by").toString().equals("[501]"));
        // Opened again from the drawer, the list comes from the stored messages
        openMessages(main);
        assertEquals("Husk gymtøy, Re: Foreldremøte (unread)", rows(main));

        // A copy of message 403 with a new id, title, creation time and an empty read_by goes
        // straight into the server's data, so only a refresh can bring it to the app.
        JsonObject added = serverMessage(403).deepCopy();
        added.addProperty("id", 405);
        added.addProperty("title", "Skidag");
        added.addProperty("created", "2025-03-07 08:00:00");
        added.add("read_by", new JsonArray());
        serverMessages().add(added);
        ((MessagesFragment) main.getSupportFragmentManager().findFragmentByTag("currentFragment")).onRefresh();
        waitFor(() -> rows(main).equals("Skidag (unread), Husk gymtøy, Re: Foreldremøte (unread)"));

        // Without Kari only the message that also names Ola stays
        chooseChildren(main, 1);
        // Polled, since the list may update only after the dialog click has been handled.
        waitFor(() -> rows(main).equals("Re: Foreldremøte (unread)"));
    }

    @Test
    public void anEmptyCommentOrOneWithEmojiIsNotSent() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        openMessages(main);
        CommentsActivity message = openMessage(main, 0);
        // Text of only spaces counts as empty.
        type(message, R.id.etMessage, "   ");
        click(message, R.id.btnSend);
        assertEquals("Message cannot be empty", ShadowToast.getTextOfLatestToast());
        // The escapes form one surrogate pair, a character outside the Basic Multilingual Plane,
        // which is refused before sending.
        type(message, R.id.etMessage, "Supert \uD83D\uDC4D");
        click(message, R.id.btnSend);
        assertEquals("Emoji are not supported. Please remove them and try again.", ShadowToast.getTextOfLatestToast());
        // Idle lets any posted send run, so the empty comments array shows that neither text went
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, serverMessage(403).getAsJsonArray("comments").size());
        assertEquals("Kari har glemt gymtøyet to ganger denne uka.", comments(message));
    }

    @Test
    public void anAttachmentIsDownloadedThenOpenedOrSaved() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        openMessages(main);
        CommentsActivity message = openMessage(main, 1);
        // Granted before the attachment menu is used, since the file is written to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        message.onOptionsItemSelected(new RoboMenuItem(R.id.action_comments_attachments));
        // Idle so the attachment chooser dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("innkalling.txt", files.getListView().getAdapter().getItem(0));

        // The saved file sits in VigiloAttachments under the attachment's name, prefixed with
        // 921_.
        File file = new File(Environment.getExternalStorageDirectory(), "VigiloAttachments/921_innkalling.txt");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"));
        // An activity is registered for a view intent with this file and type, so the app finds
        // something to open it with.
        shadowOf(message.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        shadowOf(files).clickOnItem(0);
        // The wait ends when a dialog other than the chooser and the download's progress dialog
        // shows: the open-or-save options after the download.
        waitFor(() -> ShadowDialog.getLatestDialog() != files && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Innkalling til foreldremøte torsdag kl. 18.\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Option 0 starts a view intent on the saved file; option 1 saves it and says so with a
        // toast.
        shadowOf(options).clickOnItem(0);
        assertEquals(Uri.fromFile(file), shadowOf(message).getNextStartedActivity().getData());
        shadowOf(options).clickOnItem(1);
        assertEquals("The file was saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void composingAsksForChildrenTitleTextAndASystemWhenTheChildrenHaveSeveral() throws Exception {
        // This account's children belong to more than one school system, so the composer may ask
        // for one.
        MainMaterialActivity main = loginToMain("per", "per123");
        openMessages(main);
        main.findViewById(R.id.fab_new_message).performClick();
        MessageActivity compose = next(main, MessageActivity.class);
        LinearLayout systems = compose.findViewById(R.id.linearLayoutCheckboxes);
        TextView warning = compose.findViewById(R.id.textViewWarning);
        // Send checks run in order: children, then title, then message, then system. Each empty
        // one stops the send with its own toast.
        click(compose, R.id.btnSend);
        assertEquals("Select at least one child", ShadowToast.getTextOfLatestToast());

        // Nils alone has one system: it is chosen and not asked for
        chooseChildren(compose, 0);
        // One child with one system gives one checkbox, already checked, and the system chooser
        // stays hidden.
        assertEquals(1, systems.getChildCount());
        assertTrue(((CheckBox) systems.getChildAt(0)).isChecked());
        assertEquals(View.GONE, compose.findViewById(R.id.layoutContainer).getVisibility());
        click(compose, R.id.btnSend);
        assertEquals("Title cannot be empty", ShadowToast.getTextOfLatestToast());
        type(compose, R.id.etNewMessageTitle, "Foreldresamtale");
        click(compose, R.id.btnSend);
        assertEquals("Message cannot be empty", ShadowToast.getTextOfLatestToast());
        type(compose, R.id.etMessage, "Når passer det?");

        // With Siri too there are two systems and none is chosen
        chooseChildren(compose, 1);
        // With a second child there are two systems, none checked, and the chooser shows.
        assertEquals(2, systems.getChildCount());
        assertEquals(View.VISIBLE, compose.findViewById(R.id.layoutContainer).getVisibility());
        click(compose, R.id.btnSend);
        assertEquals("Select at least one system to send the message to", ShadowToast.getTextOfLatestToast());
        CheckBox sorby = (CheckBox) systems.getChildAt(0);
        assertEquals("Sørby ungdomsskole", sorby.getText().toString());
        // Choosing a system that only one of the chosen children belongs to shows a warning naming
        // that child.
        sorby.performClick();
        assertEquals("Sørby ungdomsskole applies only to Siri.", warning.getText().toString());
        assertEquals(View.VISIBLE, warning.getVisibility());
        click(compose, R.id.btnSend);
        waitFor(compose::isFinishing);
        // Both children are sent, but only the id of the chosen system.
        assertEquals("[13,14]", serverMessage(404).get("children").toString());
        assertEquals("[2]", serverMessage(404).get("systems").toString());
    }

    @Test
    public void anEmptyOrRefusedAnswerShowsNoCommentAsSentAndKeepsTheStoredMessages() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        openMessages(main);
        CommentsActivity message = openMessage(main, 1);
        String shown = comments(message);

        // A server that answers with an empty body: the send fails and can be tried again
        String[] reply = {""};
        // A second HTTP server on a free loopback port. It answers with reply[0], which the test
        // changes mid-way.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body. A non-empty reply is sent with its exact byte length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // Pointing the server URL property here sends the next attempts to this server.
        System.setProperty(APIUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort());
        type(message, R.id.etMessage, "Takk");
        click(message, R.id.btnSend);
        // The send button is enabled again once the failed send is over, which is what the wait
        // polls for.
        waitFor(() -> message.findViewById(R.id.btnSend).isEnabled());
        // An error that is not about the session fails the send as well
        reply[0] = "{\"id\":1,\"result\":null,\"error\":{\"code\":-32602,\"message\":\"Invalid params\"}}";
        click(message, R.id.btnSend);
        waitFor(() -> message.findViewById(R.id.btnSend).isEnabled());
        // Neither failed attempt adds a comment to the thread.
        assertEquals(shown, comments(message));
        empty.stop(0);
        // The stub server takes the requests again.
        System.setProperty(APIUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getPort());

        // The password was changed elsewhere, so the server refuses the stored key
        demo().getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("password", "changed");
        click(message, R.id.btnSend);
        // On this screen, a refused key shows the invalid-session toast.
        waitFor(() -> message.getString(R.string.invalid_session).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown, comments(message));
        message.onBackPressed();

        // A refused refresh leaves the stored messages, which show when Messages is opened again
        ((MessagesFragment) main.getSupportFragmentManager().findFragmentByTag("currentFragment")).onRefresh();
        // A refused refresh shows the warning banner and keeps the list.
        waitFor(() -> main.findViewById(R.id.ll_warning_message).getVisibility() == View.VISIBLE);
        openMessages(main);
        // The stored messages still show, and the one opened earlier in this test now reads as
        // read.
        assertEquals("Husk gymtøy (unread), Re: Foreldremøte", rows(main));
    }

    @Test
    public void aMessageAndACommentNotYetStoredGoThroughAParcel() {
        // Neither the message nor the comment has an id, and after the parcel the ids come back
        // null.
        Comment comment = new Comment();
        comment.setContentComment("Vi kommer!");
        Message message = new Message();
        message.setComments(new ArrayList<>(Collections.singletonList(comment)));
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        // The position is rewound to 0, since writing left it at the end of the data.
        parcel.setDataPosition(0);
        Message read = Message.CREATOR.createFromParcel(parcel);
        assertNull(read.getId());
        assertNull(read.getChildId());
        assertNull(read.getComments().get(0).getId());
        assertEquals("Vi kommer!", read.getComments().get(0).getContentComment());
    }

    @Test
    public void aParentCommentThroughTheApiManagerKeepsTheCachedCommentsAndAFailureIsReported() throws Exception {
        loginToMain("anne", "anne123");
        // This test uses the api.library Message model, not the apilibrary one from the parcel
        // test.
        Task<no.ralmetix.vigilo.api.library.models.Message[]> fetched = VigiloAPIManager.INSTANCE.getMessagesForParentFromNetwork();
        waitFor(fetched::isCompleted);
        no.ralmetix.vigilo.api.library.models.Message meeting = null;
        for (no.ralmetix.vigilo.api.library.models.Message message : fetched.getResult()) {
            // meeting stays null if no fetched message has id 401, and the comment call below
            // would then get null.
            if (message.getId() == 401) {
                meeting = message;
            }
        }
        // The cached body and two comments stay, and the new comment follows them as the content
        Task<Void> created = VigiloAPIManager.INSTANCE.createParentComment(meeting, "Vi tar med kake");
        waitFor(created::isCompleted);
        assertFalse(created.isFaulted());
        // Four comments: the three cached entries plus the new one.
        assertEquals(4, meeting.getComments().size());
        assertEquals("Vi tar med kake", meeting.getContent());

        // The server refuses a comment on a message it no longer has
        serverMessages().remove(serverMessage(401));
        Task<Void> refused = VigiloAPIManager.INSTANCE.createParentComment(meeting, "Hallo?");
        waitFor(refused::isCompleted);
        assertTrue(refused.isFaulted());
    }

    @Test
    public void aRefreshStartedWhileAnotherRunsListsEachMessageOnce() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        openMessages(main);
        MessagesFragment messages = (MessagesFragment) main.getSupportFragmentManager().findFragmentByTag("currentFragment");
        // Two refreshes back to back, so the second starts before the first has answered.
        messages.onRefresh();
        messages.onRefresh();
        waitFor(() -> rows(main).length() > 0);
        // Both answers are in
        Thread.sleep(1000);
        // After the sleep, idling lets both answers land; each message must still be listed once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Husk gymtøy (unread), Re: Foreldremøte (unread)", rows(main));
    }
}
