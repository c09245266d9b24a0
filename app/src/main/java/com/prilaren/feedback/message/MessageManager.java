package com.prilaren.feedback.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.callback.SendCallback;
import com.prilaren.indieb.MyApplication;
import com.prilaren.indieb.thread.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The chat session with the feedback server. Requests run in the background and their results go
 * to the listener from there, except onQuestionsLoaded, which comes on the UI thread. Kept in the
 * "feedback" preferences: the user's conversation id, whether they have written yet (then no
 * preset questions are offered), the replies whose "solved?" ask was answered, and the last
 * message read.
 */
public class MessageManager {

    private static final String TAG = "MessageManager";
    private static final long POLL_INTERVAL_MS = 5000;

    private static final MessageManager instance = new MessageManager();

    private MessageListener listener;
    /** Null until loaded in this session. */
    private List<AppQuestion> questions;
    /** The newest message id seen; polling asks for those after it once the first page is in. */
    private volatile long lastMsgId;
    private volatile boolean loaded;
    private ScheduledExecutorService poller;

    public static MessageManager getInstance() {
        return instance;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /** Starts a session for a newly opened chat. */
    public void prepare() {
        questions = null;
        lastMsgId = 0;
        loaded = false;
        listener.onReady();
    }

    public boolean shouldShowQuestions() {
        return !prefs().getBoolean("written", false) && (questions == null || !questions.isEmpty());
    }

    /** Hides the input and loads the preset questions; none, or a failure, leaves nothing to show. */
    public void showQuestions() {
        listener.onHideInput();
        execute(() -> {
            questions = RequestManager.getInstance().getQuestions(userId());
            List<Message> list = new ArrayList<>();
            if (!questions.isEmpty()) {
                list.add(Message.createQuestionMessage(questions));
            }
            ThreadManager.getInstance().postToMain(() -> listener.onQuestionsLoaded(list));
        }, () -> {
            questions = Collections.emptyList();
            listener.onConnectError();
            ThreadManager.getInstance().postToMain(() -> listener.onQuestionsLoaded(new ArrayList<>()));
        });
    }

    /** Loads the page before beforeId, or the newest page for 0. */
    public void loadMessages(final long beforeId) {
        execute(() -> {
            List<Message> list = RequestManager.getInstance().getMessages(userId(), beforeId);
            for (Message message : list) {
                seen(message.getMsgId());
            }
            loaded |= beforeId == 0;
            listener.onMessagesLoaded(beforeId, list);
        }, () -> {
            listener.onLoadError();
            // A null page still ends the pull-to-refresh spinner.
            listener.onMessagesLoaded(beforeId, null);
        });
    }

    public void sendMessage(String content) {
        send(content, null);
    }

    /** Answers the "solved?" ask. */
    public void sendReply(String content) {
        send(content, null);
    }

    public void sendQuestion(AppQuestion question, SendCallback callback) {
        send(question.getQuestion(), callback);
    }

    private void send(final String content, final SendCallback callback) {
        execute(() -> {
            Message message = RequestManager.getInstance().sendMessage(userId(), content);
            seen(message.getMsgId());
            prefs().edit().putBoolean("written", true).apply();
            listener.onMessageSent(message);
            if (callback != null) {
                callback.onComplete(true);
                // No questions are offered any more: the input comes back.
                listener.onReady();
            }
        }, () -> {
            listener.onSendError();
            if (callback != null) {
                callback.onComplete(false);
            }
        });
    }

    public boolean isAskAnswered(long msgId) {
        return prefs().contains("ask_" + msgId);
    }

    public void markSolved(long msgId) {
        prefs().edit().putBoolean("ask_" + msgId, true).apply();
    }

    public void markUnsolved(long msgId) {
        prefs().edit().putBoolean("ask_" + msgId, false).apply();
    }

    public void markRead() {
        prefs().edit().putLong("read_msg_id", lastMsgId).apply();
    }

    public synchronized void startPolling() {
        if (poller == null) {
            poller = Executors.newSingleThreadScheduledExecutor();
            poller.scheduleWithFixedDelay(this::poll, 0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stopPolling() {
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
    }

    /** Replies newer than any message seen; the user's own messages came through onMessageSent. */
    private void poll() {
        if (!loaded) {
            return;
        }
        try {
            for (Message message : RequestManager.getInstance().getNewMessages(userId(), lastMsgId)) {
                seen(message.getMsgId());
                if (!message.isFromMe()) {
                    listener.onMessageReceived(message);
                }
            }
        } catch (Exception e) {
            // The next poll tries again.
            Log.w(TAG, "poll failed", e);
        }
    }

    private synchronized void seen(long msgId) {
        lastMsgId = Math.max(lastMsgId, msgId);
    }

    private synchronized String userId() {
        String id = prefs().getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("user_id", id).apply();
        }
        return id;
    }

    private SharedPreferences prefs() {
        return MyApplication.appContext.getSharedPreferences("feedback", Context.MODE_PRIVATE);
    }

    private void execute(final Task task, final Runnable onError) {
        ThreadManager.getInstance().execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Log.w(TAG, "feedback request failed", e);
                onError.run();
            }
        });
    }

    private interface Task {
        void run() throws Exception;
    }

    public interface MessageListener {

        void onReady();

        void onHideInput();

        void onSendError();

        void onLoadError();

        void onConnectError();

        void onMessageSent(Message message);

        void onMessageReceived(Message message);

        /** Called on the UI thread. */
        void onQuestionsLoaded(List<Message> list);

        void onMessagesLoaded(long lastMsgId, List<Message> list);
    }
}
