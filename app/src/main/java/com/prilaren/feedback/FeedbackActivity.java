/*
 * Runs a feedback chat screen on top of the MessageManager singleton. It registers itself as the
 * manager's listener, loads the first page of messages, and starts polling shortly after. Results
 * arrive through listener callbacks that update the message adapter, the input panel and error
 * toasts, mostly by posting to the UI thread. Loaded pages may get a yes/no "solved?" prompt
 * inserted after the last unanswered reply, and suggested questions may be shown before free
 * input. Polling stops in onStop and onDestroy and restarts in onRestart, and onDestroy swaps the
 * listener for the no-op NO_SCREEN.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.modules.feedback.FeedbackIds;
import lib.modules.feedback.FeedbackLayouts;
import lib.modules.feedback.FeedbackStrings;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.keyboard.KeyboardStateHelper;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageAdapter;
import com.prilaren.feedback.message.MessageManager;
import com.prilaren.feedback.message.QuestionSelector;
import com.prilaren.feedback.message.callback.SendCallback;
import com.prilaren.feedback.message.holder.MessageAskHolder;

import java.util.List;

public class FeedbackActivity extends Activity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView messageList;
    private EditText inputEdit;
    private View sendButton;
    private View addMediaButton;
    private RelativeLayout bottomPanel;

    private MessageAdapter messageAdapter;

    /**
     * Set when the screen is destroyed, so the manager keeps no dead screen and results still in
     * flight go nowhere.
     */
    private static final MessageManager.MessageListener NO_SCREEN = new MessageManager.MessageListener() {
        public void onReady() {
        }

        public void onHideInput() {
        }

        public void onSendError() {
        }

        public void onLoadError() {
        }

        public void onConnectError() {
        }

        public void onMessageSent(Message message) {
        }

        public void onMessageReceived(Message message) {
        }

        public void onQuestionsLoaded(List<Message> list) {
        }

        public void onMessagesLoaded(long lastMsgId, List<Message> list) {
        }
    };

    /**
     * Changes the given list in place and returns it, so the list must be mutable; null comes back
     * as null. Auto-replies and the user's own messages are skipped, and messages whose prompt is
     * already answered leave the index alone. Among the rest, the last one decides. Example: [A
     * reply, B mine, C reply], with A and C unanswered and C not ending a bout, gives index 2, and
     * the prompt is inserted at 3. If C ends a bout, the index resets to -1 and no prompt is
     * added.
     */
    private List<Message> insertAskMessage(List<Message> list) {
        if (list == null) {
            return null;
        }

        int unansweredIdx = -1;
        for (int i = 0; i < list.size(); i++) {
            Message msg = list.get(i);
            if (msg.isAutoReply() || msg.isFromMe()) {
                continue;
            }
            if (!MessageManager.getInstance().isAskAnswered(msg.getMsgId())) {
                // A message that ends a bout clears any earlier candidate, so a prompt only
                // follows a reply in a bout that is still open.
                if (msg.isBoutEnd()) {
                    unansweredIdx = -1;
                } else {
                    unansweredIdx = i;
                }
            }
        }
        if (unansweredIdx != -1) {
            Message askMsg = Message.createAskMessage();
            // The prompt goes right after the chosen reply; messages after it shift one place
            // down.
            list.add(unansweredIdx + 1, askMsg);
        }

        return list;
    }

    private void bindViews() {
        refreshLayout = findViewById(FeedbackIds.refresh_layout);
        messageList = findViewById(FeedbackIds.message_list);
        inputEdit = findViewById(FeedbackIds.input_edit);
        sendButton = findViewById(FeedbackIds.send_button);
        addMediaButton = findViewById(FeedbackIds.add_media_button);
        bottomPanel = findViewById(FeedbackIds.bottom_panel);
    }

    private void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Both the initial state and every text change leave the send button visible and the media
     * button hidden.
     */
    private void setupInputWatcher() {
        sendButton.setVisibility(View.VISIBLE);
        addMediaButton.setVisibility(View.INVISIBLE);
        inputEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setVisibility(View.VISIBLE);
                addMediaButton.setVisibility(View.INVISIBLE);
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupMessageList() {
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);

        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // Pull-to-refresh asks for the page before the oldest shown message; the answer comes back
        // through onMessagesLoaded with a non-zero id and is prepended there.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MessageManager.getInstance().loadMessages(messageAdapter.getFirstMsgId());
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        // Returns false so the touch still reaches the list for scrolling after the keyboard is
        // hidden.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });
        new KeyboardStateHelper(getWindow().getDecorView(), new KeyboardStateHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyBoardHeight) {
                // Jumps to the newest message when the keyboard opens, and skips it when the list
                // is empty so there is no position to scroll to.
                if (messageAdapter.getMessageCount() <= 0) {
                    return;
                }
                messageList.scrollToPosition(messageAdapter.getLastPosition());
            }

            @Override
            public void onKeyboardHidden() {

            }
        });

        messageAdapter.setQuestionClickListener(new QuestionSelector.OnQuestionClickListener() {
            @Override
            public void onQuestionClick(final AppQuestion question) {
                // Questions are cleared before the send result is known. On failure the clicked
                // question is put back and the input panel shown, which is posted to the UI thread
                // because it touches views.
                messageAdapter.clearQuestions();
                MessageManager.getInstance().sendQuestion(question, new SendCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (!success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.restoreQuestion(question);
                                    bottomPanel.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
            }
        });
        messageAdapter.setAskClickListener(new MessageAskHolder.AskClickListener() {
            @Override
            public void onClick(boolean isYes) {
                // The prompt may already be gone, for example after an earlier tap, so a null
                // result ends the click.
                Message message = messageAdapter.getAskMessage();
                if (message == null) {
                    return;
                }
                // Records the answer for the prompt's message id, which is what isAskAnswered
                // checks later, so the same prompt is not inserted again on the next load. Then
                // the matching acknowledgement text is sent as a reply.
                if (isYes) {
                    MessageManager.getInstance().markSolved(message.getMsgId());
                    MessageManager.getInstance().sendReply(getString(FeedbackStrings.message_ack_yes));
                } else {
                    MessageManager.getInstance().markUnsolved(message.getMsgId());
                    MessageManager.getInstance().sendReply(getString(FeedbackStrings.message_ack_no));
                }
                messageAdapter.removeAskMessage();
            }
        });
    }

    /**
     * Order matters: the listener is set before prepare and the first load, so no callback is
     * missed, and polling starts 200 ms later.
     */
    private void loadMessages() {
        MessageManager.getInstance().setListener(new MessageManager.MessageListener() {
            @Override
            public void onSendError() {
                showErrorToast();
            }

            @Override
            public void onMessageSent(final Message message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.addMessage(message);
                        messageList.scrollToPosition(messageAdapter.getLastPosition());
                    }
                });
            }

            @Override
            public void onReady() {
                // When questions are due, the manager is asked to show them; otherwise the input
                // panel is revealed right away.
                if (MessageManager.getInstance().shouldShowQuestions()) {
                    MessageManager.getInstance().showQuestions();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onQuestionsLoaded(List<Message> list) {
                messageAdapter.appendMessages(list);
                // If questions no longer need showing, free input is offered and the list scrolls
                // to the end.
                if (!MessageManager.getInstance().shouldShowQuestions()) {
                    bottomPanel.setVisibility(View.VISIBLE);
                    messageList.scrollToPosition(messageAdapter.getLastPosition());
                }
            }

            @Override
            public void onHideInput() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bottomPanel.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onLoadError() {
                showErrorToast();
            }

            @Override
            public void onMessageReceived(final Message message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.addMessage(message);
                        messageList.scrollToPosition(messageAdapter.getLastPosition());
                        // Messages that arrive while this screen is listening are marked read as
                        // soon as they are shown.
                        MessageManager.getInstance().markRead();
                    }
                });
            }

            @Override
            public void onConnectError() {
                showErrorToast();
            }

            @Override
            public void onMessagesLoaded(final long lastMsgId, final List<Message> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh spinner is stopped on every result, including an empty page,
                        // before the early return.
                        refreshLayout.setRefreshing(false);
                        if (list == null || list.size() == 0) {
                            return;
                        }
                        List<Message> msgList = insertAskMessage(list);
                        // Id 0 marks the initial load, which replaces the adapter's contents. Any
                        // other id is an older page and goes in front of the current messages.
                        if (lastMsgId == 0) {
                            messageAdapter.setMessages(msgList);
                        } else {
                            messageAdapter.prependMessages(msgList);
                        }
                        // On the initial load, scrolls to the end only when more than one message
                        // is shown; an older page keeps the current position.
                        if (lastMsgId == 0 && messageAdapter.getMessageCount() > 1) {
                            messageList.scrollToPosition(messageAdapter.getLastPosition());
                        }
                    }
                });
            }
        });
        MessageManager.getInstance().prepare();
        MessageManager.getInstance().loadMessages(0);
        // Posted through a view so that polling starts on the UI thread after the first load has
        // been requested.
        bottomPanel.postDelayed(new Runnable() {
            public void run() {
                MessageManager.getInstance().startPolling();
            }
        }, 200);
    }

    /**
     * Shared by send, load and connect errors; it posts the toast to the UI thread so it can be
     * called from any callback.
     */
    private void showErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FeedbackActivity.this, getString(FeedbackStrings.network_error), 0).show();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAddMediaClick(View view) {
        // Opens the system picker for images from external storage, with request code 100.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 100);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FeedbackLayouts.activity_feedback);

        this.bindViews();
        this.setupMessageList();
        this.setupInputWatcher();
        this.loadMessages();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stopped in both onStop and onDestroy; loadMessages and onRestart start it.
        MessageManager.getInstance().stopPolling();
        // The listener is replaced, not cleared, so the manager can keep calling it without
        // holding this finished screen.
        MessageManager.getInstance().setListener(NO_SCREEN);
    }

    protected void onRestart() {
        super.onRestart();
        // Polling resumes when the screen comes back after onStop; the first start happens in
        // loadMessages.
        MessageManager.getInstance().startPolling();
    }

    public void onSendBtnClick(View view) {
        String msg = inputEdit.getText().toString().trim();
        // The field is cleared before the check, so input made only of spaces is wiped and nothing
        // is sent. The keyboard is hidden only after a real send.
        inputEdit.setText("");
        if (msg.length() <= 0) {
            return;
        }
        MessageManager.getInstance().sendMessage(msg);
        hideKeyboard(view);
    }

    protected void onStop() {
        super.onStop();
        MessageManager.getInstance().stopPolling();
    }
}
