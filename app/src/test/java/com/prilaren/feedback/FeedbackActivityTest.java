/*
 * Runs the feedback chat on Robolectric against the FeedbackServer started once for the class,
 * seeding each user's questions and messages over HTTP before opening the screen. open stores the
 * user id in the "feedback" preferences. It then starts FeedbackActivity from the intent that
 * FeedbackManager.openFeedback produces. Loads and sends finish off the main thread, so waitFor
 * polls while idling the main looper. Each test posts under its own user ids, so one test's data
 * stays out of another's chat.
 */
package com.prilaren.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.message.MessageAdapter;
import com.prilaren.feedback.message.MessageManager;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import lib.modules.feedback.FeedbackIds;
import lib.modules.feedback.FeedbackStrings;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.feedback.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Base address from FeedbackServer.start. post appends a path and the user query to it.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FeedbackServer.start();
    }

    @Test
    public void questionAndMessageSentComeBackFromTheServer() throws Exception {
        // The question list arrives as the chat's first row. Clicking its first child picks a
        // question, and only after that does the input panel show.
        post("questions", "q", "{\"question\":\"How do I export?\"}");
        FeedbackActivity activity = open("q");
        RecyclerView list = activity.findViewById(FeedbackIds.message_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        View panel = activity.findViewById(FeedbackIds.bottom_panel);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // Reopening shows this padded text as "hello", so the surrounding spaces are trimmed on
        // the way.
        send(activity, "  hello  ");
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        RecyclerView reopened = open("q").findViewById(FeedbackIds.message_list);
        waitFor(() -> reopened.getAdapter().getItemCount() == 2);
        assertEquals("How do I export?", ((TextView) reopened.getChildAt(0)).getText().toString());
        assertEquals("hello", ((TextView) reopened.getChildAt(1)).getText().toString());
    }

    @Test
    public void sendWhileServerIsDownShowsNetworkError() throws Exception {
        // Worked: one reply "hi" gives 2 rows, the reply and the "solved?" row that follows it.
        post("messages", "down", "{\"content\":\"hi\"}");
        FeedbackActivity activity = open("down");
        RecyclerView list = activity.findViewById(FeedbackIds.message_list);
        View panel = activity.findViewById(FeedbackIds.bottom_panel);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && panel.getVisibility() == View.VISIBLE);
        int port;
        // Binding port 0 gets a free port from the OS. Closing the socket at once leaves nothing
        // listening there, so a send to the re-pointed manager cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        FeedbackManager.getInstance().init("http://127.0.0.1:" + port + "/", VersionType.VERSION_GP);
        send(activity, "lost");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(FeedbackStrings.network_error), ShadowToast.getTextOfLatestToast());
        // The message that failed to send is not added, so the count stays at 2.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** One "solved?" row follows the last unanswered reply unless that reply ends a bout; answering removes it. */
    @Test
    public void askRowFollowsLastUnansweredReply() throws Exception {
        // Worked: user "ask" has replies a and b, then one message of the user's own. The list is
        // a, b, the ask row after b, then mine: 4 rows, asking about b.
        post("messages", "ask", "{\"content\":\"a\"}");
        post("messages", "ask", "{\"content\":\"b\"}");
        post("messages", "ask", "{\"content\":\"mine\",\"fromMe\":true}");
        post("messages", "ended", "{\"content\":\"c\"}");
        post("messages", "ended", "{\"content\":\"d\",\"boutEnd\":true}");
        FeedbackActivity activity = open("ask");
        RecyclerView list = activity.findViewById(FeedbackIds.message_list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        assertEquals("b", adapter.getAskMessage().getContent());
        // Child 2 is the ask row. Answering Yes removes it and adds the acknowledgement, so the
        // count stays at 4.
        list.getChildAt(2).findViewById(FeedbackIds.ask_yes).performClick();
        waitFor(() -> adapter.getItemCount() == 4 && adapter.getAskMessage() == null);

        MessageAdapter reopened = (MessageAdapter) ((RecyclerView) open("ask").findViewById(FeedbackIds.message_list)).getAdapter();
        // Reopened: four messages (a, b, mine and the acknowledgement) plus a new ask row make 5.
        // b is answered now, so the row asks about a.
        waitFor(() -> reopened.getItemCount() == 5);
        assertEquals("a", reopened.getAskMessage().getContent());

        MessageAdapter ended = (MessageAdapter) ((RecyclerView) open("ended").findViewById(FeedbackIds.message_list)).getAdapter();
        // User "ended": d is marked boutEnd, so only c and d show and no ask row is added.
        waitFor(() -> ended.getItemCount() == 2);
        assertNull(ended.getAskMessage());
    }

    /** The page a pull at the top loads (onRefresh asks for the one before the first message) shows from its start. */
    @Test
    public void olderPageShowsFromItsStart() throws Exception {
        // Worked: 25 messages, all from the user, so there is no ask row. The first page holds the
        // newest 20, m6 to m25.
        for (int i = 1; i <= 25; i++) {
            post("messages", "older", "{\"content\":\"m" + i + "\",\"fromMe\":true}");
        }
        FeedbackActivity activity = open("older");
        RecyclerView list = activity.findViewById(FeedbackIds.message_list);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        View panel = activity.findViewById(FeedbackIds.bottom_panel);
        // The input shows once the (empty) preset questions are in, which scrolls to the end.
        waitFor(() -> adapter.getItemCount() == 20 && panel.getVisibility() == View.VISIBLE);
        list.scrollToPosition(0);
        waitFor(() -> ((TextView) list.getChildAt(0)).getText().toString().equals("m6"));
        // Loading the page before m6 brings in m1 to m5, so 20 + 5 = 25. Idling afterwards lets
        // the list settle with m1, not m6, as its first child.
        MessageManager.getInstance().loadMessages(adapter.getFirstMsgId());
        waitFor(() -> adapter.getItemCount() == 25);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("m1", ((TextView) list.getChildAt(0)).getText().toString());
    }

    private static FeedbackActivity open(String user) {
        // commit writes synchronously, so the user id is in place before openFeedback reads the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("feedback", 0).edit().putString("user_id", user).commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackManager.getInstance().openFeedback(host);
        // FeedbackActivity is built from the intent openFeedback started on a plain host activity.
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static void send(FeedbackActivity activity, String text) {
        ((EditText) activity.findViewById(FeedbackIds.input_edit)).setText(text);
        activity.findViewById(FeedbackIds.send_button).performClick();
    }

    private static void post(String path, String user, String json) throws Exception {
        // The response is closed without its status being checked.
        new OkHttpClient().newCall(new Request.Builder().url(server + path + "?user=" + user)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build()).execute().close();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 passes of 50 ms, about 10 s. The final assertion fails the test if the
        // condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }
}
