/*
 * Drives the class chat screen end to end under Robolectric against a local chat server, then
 * checks both what the list shows and what the server stores. Each test reaches the chat through
 * openChat from a launched hub, acts through send, pick or longPressFirstRow, and waits on visible
 * row texts, the adapter's message statuses or the latest toast. The server helper calls the same
 * server's HTTP API as a room member, so one side's action can be checked from the other side.
 * Toasts are global state: pick resets them before each attach, and awaitToast compares only the
 * latest one.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.valvolor.chat.demo.chat.fragment.logic.ChatAdapter;
import com.valvolor.chat.model.message.MessageStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import host.AppHost;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

public class ChatConversationTest extends AppTestBase {

    @Test
    public void sendTextMessageShowsAndStoresIt() throws Exception {
        Activity chat = openChat(launch(ANNA));
        send(chat, "Hello class");
        // The status row joins the sender and the message state, so waiting for the sent state
        // means the server accepted the message before the stored copy is checked.
        awaitText(chat, "Anna · sent");
        assertTrue(texts(chat).contains("Hello class"));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        // Read back with the BEN token, so the message is visible to another member and not only
        // kept in the local list.
        assertTrue(server(BEN, "GET", "messages", null).contains("Hello class"));
    }

    @Test
    public void sendFileOrImageUploadsEachOnce() throws Exception {
        Activity chat = openChat(launch(ANNA));
        File notes = new File(chat.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "homework".getBytes());
        pick(chat, notes);
        awaitText(chat, "Anna · sent");
        // An attachment shows as its file name in the row right after the sender status row.
        assertEquals("notes.txt", texts(chat).get(texts(chat).indexOf("Anna · sent") + 1));
        // The picked file must leave no row stuck in the created state.
        assertFalse(texts(chat).contains("Anna · created"));
        assertTrue(server(BEN, "GET", "messages", null).contains("notes.txt"));
        File photo = image(chat, "photo.png", 64, 48);
        pick(chat, photo);
        // sentRows counts by status, so it also sees rows scrolled out of view; 2 means the photo
        // joined the text file.
        await("photo sent", () -> sentRows(chat) == 2);
        // Same pixel count as photo.png with width and height swapped, yet a different file, so it
        // has to go out as a new message.
        pick(chat, image(chat, "other.png", 48, 64));
        await("other photo sent", () -> sentRows(chat) == 3);
        // Picking photo.png a second time is refused with a toast instead of a new upload.
        pick(chat, photo);
        awaitToast("This file was already sent");
        // A 9000 by 12 strip is refused with its own toast and adds no row.
        pick(chat, image(chat, "strip.png", 9000, 12));
        awaitToast("This image can't be sent");
        pick(chat, notes);
        awaitToast("This file was already sent");
        // picked through a provider, as a device's picker hands them over; the text file has no path
        Robolectric.setupContentProvider(Picked.class, "picked");
        // Written into the files directory, where Picked.openFile looks files up by the last
        // segment of the content URI.
        image(chat, "drawing.png", 40, 30);
        Files.write(new File(chat.getFilesDir(), "vocabulary.txt").toPath(), "words".getBytes());
        for (String name : new String[] {"drawing.png", "vocabulary.txt"}) {
            // Taken before each pick so the wait below expects exactly one more sent row; the
            // lambda can read it because it is effectively final within the iteration.
            long sent = sentRows(chat);
            pick(chat, Uri.parse("content://picked/" + name));
            await(name + " sent", () -> sentRows(chat) == sent + 1);
            // The second pick of the same content URI must still be recognised as a duplicate,
            // even though the provider offers no file path.
            pick(chat, Uri.parse("content://picked/" + name));
            awaitToast("This file was already sent");
        }
        // Five rows: notes.txt, photo.png, other.png, drawing.png and vocabulary.txt; none of the
        // refused picks added one.
        assertEquals(5, ((RecyclerView) chat.findViewById(R.id.chat_messages)).getAdapter().getItemCount());
        // Counts occurrences by splitting: with limit -1 trailing empty pieces are kept, so one
        // occurrence gives two pieces and 2 - 1 = 1.
        assertEquals(1, server(BEN, "GET", "messages", null).split("vocabulary.txt", -1).length - 1);
        // Every stream opened on a picked file or on its cache copy must be closed by this point.
        assertEquals("files left open", new ArrayList<String>(), openFiles(chat));
    }

    @Test
    public void receiveMessageAndItsDeletionFromAnotherMember() throws Exception {
        Activity chat = openChat(launch(ANNA));
        // Although posted with status CREATED, the row is expected to show as sent, as the next
        // assertion checks.
        String sent = server(BEN, "POST", "messages", "{\"uuid\":\"b-1\",\"senderName\":\"Ben\",\"text\":\"Hi from Ben\","
                + "\"status\":\"CREATED\",\"type\":\"Text\",\"isDelivered\":false}");
        awaitText(chat, "Hi from Ben");
        assertTrue(texts(chat).contains("Ben · sent"));
        // firstId takes the id out of the server's reply to the post.
        server(BEN, "DELETE", "messages/" + firstId(sent), null);
        await("deleted", () -> !texts(chat).contains("Hi from Ben"));
        chatserver.ChatServer.reset(); // a restart drops the connection
        // Losing the connection brings the loading view back.
        await("offline", () -> chat.findViewById(R.id.chat_loading).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deleteOwnMessageOrRemoveFailedOne() throws Exception {
        Activity chat = openChat(launch(ANNA));
        send(chat, "Oops");
        awaitText(chat, "Anna · sent");
        // Long-pressing an own sent message deletes it on the server, which is checked below with
        // the BEN token.
        longPressFirstRow(chat);
        await("removed", () -> !texts(chat).contains("Oops"));
        assertFalse(server(BEN, "GET", "messages", null).contains("Oops"));
        // With the server stopped, the next send fails and exactly one error toast is shown.
        chatserver.ChatServer.stop();
        send(chat, "Lost");
        awaitText(chat, "Anna · failed");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("The chat server could not do this", ShadowToast.getTextOfLatestToast());
        // The failed row is removed by long press even though the server is down.
        longPressFirstRow(chat);
        await("failed one removed", () -> !texts(chat).contains("Anna · failed"));
    }

    @Test
    public void framedPhotoIsSavedAndSent() throws Exception {
        Activity chat = openChat(launch(ANNA));
        pick(chat, image(chat, "photo.png", 64, 48));
        awaitText(chat, "Anna · sent");
        // The picked picture is saved as a framed JPEG in the app's external pictures folder, and
        // that copy's name is what the list shows.
        File[] saved = chat.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // Eight digits, an underscore, six digits, then a trailing underscore before the
        // extension.
        assertTrue(saved[0].getName().matches("framed_photo_\\d{8}_\\d{6}_\\.jpg"));
        // ImageIO reads the saved copy back, so it must be a valid image that keeps the picked
        // photo's 64 by 48 size.
        BufferedImage photo = ImageIO.read(saved[0]);
        assertEquals(64, photo.getWidth());
        assertEquals(48, photo.getHeight());
        assertTrue(texts(chat).contains(saved[0].getName()));
    }

    @Test
    public void failedMessageSurvivesScreenRestore() {
        Activity chat = openChatWithoutSession();
        send(chat, "Still here?");
        awaitText(chat, "Anna · failed");
        Bundle saved = new Bundle();
        // Saves the chat's state and builds a fresh pager activity from the same intent with that
        // bundle, as when the activity is recreated.
        getInstrumentation().callActivityOnSaveInstanceState(chat, saved);
        Activity again = Robolectric.buildActivity(ClassRoomPagerActivity_.class, chat.getIntent()).setup(saved).get();
        awaitText(again, "Still here?");
        // The restored failed row can still be removed by long press.
        longPressFirstRow(again);
        await("failed one removed", () -> !texts(again).contains("Anna · failed"));
    }

    @Test
    public void sessionRefusedByTheChatServerIsReported() {
        Activity chat = openChatWithoutSession();
        // The refusal is reported as soon as the chat opens, before anything is sent.
        assertEquals("Your chat session is not valid", ShadowToast.getTextOfLatestToast());
        send(chat, "Anyone?");
        // Sends are still attempted with the refused session and end in the failed state.
        awaitText(chat, "Anna · failed");
    }

    @Test
    public void deletingMessageGoneFromTheServerReportsNotFound() throws Exception {
        Activity chat = openChat(launch(ANNA));
        send(chat, "Twice");
        awaitText(chat, "Anna · sent");
        // Anna's other device deletes it first.
        server(ANNA, "DELETE", "messages/" + firstId(server(ANNA, "GET", "messages", null)), null);
        longPressFirstRow(chat);
        // Deleting an id the server no longer has ends in the generic server error toast.
        await("not found", () -> "The chat server could not do this".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stalledSendIsCancelledOrTimesOut() throws Exception {
        Activity chat = openChat(launch(ANNA));
        // A slow upload holds the server, which serves one call at a time.
        try (Socket slow = new Socket("127.0.0.1", 8090)) {
            OutputStream out = slow.getOutputStream();
            // Only the headers and the first body byte go out while a length of 100000 is
            // declared, so the server keeps waiting on this request.
            out.write(("POST /conversations/room-7b/messages?senderId=2 HTTP/1.1\r\nHost: 127.0.0.1\r\nx-api-key: "
                    + BEN + "\r\nContent-Length: 100000\r\n\r\n{").getBytes());
            // Keeps the request alive with one byte a second; once the try block closes the
            // socket, write throws and the loop ends.
            new Thread(() -> {
                try {
                    for (;;) {
                        Thread.sleep(1000);
                        out.write(' ');
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            }).start();
            // Gives the server time to take up the slow request before the app sends.
            AppHost.settle(500);
            send(chat, "Stuck");
            // Cancelling the pending send marks it failed.
            click(chat.findViewById(R.id.chat_cancel));
            awaitText(chat, "Anna · failed");
            send(chat, "Slow");
            // Two distinct failed rows exist once lastIndexOf is past indexOf; the second must
            // come from the app's own timeout, reported with the server error toast, within 45000
            // ms.
            assertTrue("timed out", AppHost.waitUntil(() -> texts(chat).lastIndexOf("Anna · failed") > texts(chat).indexOf("Anna · failed")
                    && "The chat server could not do this".equals(ShadowToast.getTextOfLatestToast()), 45000));
        }
    }

    /** The classroom's conversation, opened from the hub's class row, once connected. */
    private static Activity openChat(Activity hub) {
        // findViewsWithText appends to rows on each poll and matches views whose text contains the
        // class name, so the first match is the one clicked.
        ArrayList<View> rows = new ArrayList<>();
        await("class row", () -> {
            hub.getWindow().getDecorView().findViewsWithText(rows, "English 7B", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        click(rows.get(0));
        Activity chat = AppHost.followStarted(5000);
        await("connected", () -> chat.findViewById(R.id.chat_loading).getVisibility() == View.GONE);
        // then loaded: the first page is asked for just after connecting
        AppHost.settle(300);
        // A second wait, so the loading view hidden after connecting is not mistaken for the end
        // of the first page load.
        await("loaded", () -> chat.findViewById(R.id.chat_loading).getVisibility() == View.GONE);
        return chat;
    }

    private static Activity openChatWithoutSession() {
        Activity hub = launch(ANNA);
        // Changed after the hub has launched, so only the chat's connection uses the new token
        // value.
        XeropanApplication_.getInstance().setAccessToken("");
        return openChat(hub);
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        click(chat.findViewById(R.id.chat_send));
    }

    private static void longPressFirstRow(Activity chat) {
        // Row 0 is the first child currently laid out in the list; performLongClick returns false
        // when no listener handled the press, which fails the test.
        assertTrue(((RecyclerView) chat.findViewById(R.id.chat_messages)).getChildAt(0).performLongClick());
    }

    /** Picks the file in the attach button's chooser. */
    private static void pick(Activity chat, File file) {
        pick(chat, Uri.fromFile(file));
    }

    private static void pick(Activity chat, Uri uri) {
        // Cleared so that a toast from an earlier step cannot satisfy the next awaitToast.
        ShadowToast.reset();
        click(chat.findViewById(R.id.chat_attach));
        // Takes the chooser the attach button started for a result and answers it with RESULT_OK
        // and the URI as data, the way a picker returns a choice.
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A picker's provider: the app's own files by name, with a display name and no path column. */
    public static class Picked extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The MIME type is guessed from the name's extension, so a .png name gives an image
            // type.
            return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // One row for any query, whatever the selection: the display name column carries the
            // URI's last segment and every other requested column, a path column included, is
            // null.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(Arrays.stream(columns).map(column ->
                    column.equals(OpenableColumns.DISPLAY_NAME) ? uri.getLastPathSegment() : null).toArray());
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the file of that name from the app's files directory, read only;
            // ParcelFileDescriptor.open throws FileNotFoundException when it is absent.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The app's files (picked ones and their cache copies) that this process still holds open. */
    private static List<String> openFiles(Activity chat) throws Exception {
        List<String> open = new ArrayList<>();
        // Each entry under /proc/self/fd links to what that descriptor refers to; getCanonicalPath
        // resolves the link so it compares with the canonical files and cache directories.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                String target = descriptor.toFile().getCanonicalPath();
                // Only descriptors on paths under the files or cache directory count; sockets,
                // jars and other descriptors are left out.
                if (target.startsWith(chat.getFilesDir().getCanonicalPath()) || target.startsWith(chat.getCacheDir().getCanonicalPath())) {
                    open.add(target);
                }
            }
        }
        return open;
    }

    private static File image(Activity chat, String name, int width, int height) throws Exception {
        File png = new File(chat.getFilesDir(), name);
        // Writes an all-black RGB PNG of the given size into the files directory, replacing any
        // file with that name.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    /** Sent messages in the list, those scrolled out of sight included. */
    private static long sentRows(Activity chat) {
        return ((ChatAdapter) ((RecyclerView) chat.findViewById(R.id.chat_messages)).getAdapter()).getItems().stream()
                .filter(message -> message.getStatus() == MessageStatus.SENT).count();
    }

    private static void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier matching toast no longer counts once
        // another one follows.
        await("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A call to the chat server's HTTP API in room-7b as the token's user (Anna 1, Ben 2). */
    static String server(String token, String method, String path, String json) throws Exception {
        // Any token other than ANNA acts as member 2; the path is appended under the room, so
        // messages/ plus an id names a single message.
        String url = "http://127.0.0.1:8090/conversations/room-7b/" + path + "?senderId=" + (token.equals(ANNA) ? 1 : 2);
        // No body for GET and DELETE calls; OkHttp refuses a body on GET.
        RequestBody body = json == null ? null : RequestBody.create(MediaType.get("application/json"), json);
        // The whole response body is returned as a string whatever the status code, since execute
        // does not throw on an HTTP error status.
        return new OkHttpClient().newCall(new Request.Builder().url(url).header("x-api-key", token).method(method, body).build())
                .execute().body().string();
    }

    private static String firstId(String json) {
        // Keeps only the first "id" value in the JSON; (?s) lets .* cross line breaks, and with no
        // id field the string comes back unchanged.
        return json.replaceAll("(?s)^.*?\"id\":\"([^\"]+)\".*$", "$1");
    }
}
