/*
 * Owns the list RecyclerView reads: single rows arrive through addMessage with an insert notice,
 * pages through setMessages, appendMessages or prependMessages with a full refresh, and removeType
 * strips every ask or question row. getItemViewType hands the message type to onCreateViewHolder,
 * which picks the holder, and onBindViewHolder fills question and text rows. The ask listener is
 * read when an ask holder is created and the question listener at each bind, so both should be set
 * before such rows appear.
 */
package com.prilaren.feedback.message;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.holder.MessageAskHolder;

import lib.modules.feedback.FeedbackLayouts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The chat rows, oldest first: text messages (mine at the end side), the "solved?" ask row and the
 * preset-question row. The view type is the message's type.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Oldest first; an index here is the adapter position.
     */
    private final List<Message> messages = new ArrayList<>();
    private QuestionSelector.OnQuestionClickListener questionClickListener;
    /**
     * Passed into each ask holder at creation; setting it later does not reach holders already
     * made.
     */
    private MessageAskHolder.AskClickListener askClickListener;

    public void setQuestionClickListener(QuestionSelector.OnQuestionClickListener listener) {
        questionClickListener = listener;
    }

    public void setAskClickListener(MessageAskHolder.AskClickListener listener) {
        askClickListener = listener;
    }

    /** The id of the first server message shown, 0 when there is none. */
    public long getFirstMsgId() {
        // Ask and question rows keep the default msgId of 0, so they are skipped. For [questions,
        // text 42, text 43] the result is 42.
        for (Message message : messages) {
            if (message.getMsgId() != 0) {
                return message.getMsgId();
            }
        }
        return 0;
    }

    public int getMessageCount() {
        return messages.size();
    }

    public int getLastPosition() {
        // -1 when the list is empty.
        return messages.size() - 1;
    }

    /** The reply the "solved?" row asks about, the row right above it; null without an ask row. */
    public Message getAskMessage() {
        // Searching from the end finds the latest ask row; the loop stops before position 0
        // because an ask row there has no row above. For [text 7, ask] it returns text 7.
        for (int i = messages.size() - 1; i > 0; i--) {
            if (messages.get(i).getType() == Message.TYPE_ASK) {
                return messages.get(i - 1);
            }
        }
        return null;
    }

    public void clearQuestions() {
        removeType(Message.TYPE_QUESTIONS);
    }

    public void restoreQuestion(AppQuestion question) {
        // The single question is appended as a new question row at the end.
        addMessage(Message.createQuestionMessage(Collections.singletonList(question)));
    }

    public void removeAskMessage() {
        removeType(Message.TYPE_ASK);
    }

    public void addMessage(Message message) {
        messages.add(message);
        // Only the new last position is announced, so rows above it are not rebound.
        notifyItemInserted(messages.size() - 1);
    }

    public void appendMessages(List<Message> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    public void setMessages(List<Message> list) {
        // Cleared and refilled with one full refresh.
        messages.clear();
        appendMessages(list);
    }

    public void prependMessages(List<Message> list) {
        // Older pages go in front, shifting every existing position by the page size.
        messages.addAll(0, list);
        notifyDataSetChanged();
    }

    private void removeType(int type) {
        // The iterator's remove avoids a ConcurrentModificationException; the refresh is sent even
        // when nothing matched.
        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == type) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == Message.TYPE_ASK) {
            // The ask listener is captured here, at creation.
            return new MessageAskHolder(inflater.inflate(FeedbackLayouts.feedback_item_ask, parent, false), askClickListener);
        }
        if (viewType == Message.TYPE_QUESTIONS) {
            return new QuestionSelector(inflater.inflate(FeedbackLayouts.feedback_item_questions, parent, false));
        }
        // ViewHolder is abstract, hence the empty subclass; its itemView is the TextView that
        // onBindViewHolder casts.
        return new RecyclerView.ViewHolder(inflater.inflate(FeedbackLayouts.feedback_item_message, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = messages.get(position);
        // Question rows are rebuilt at every bind; ask rows need nothing bound here.
        if (holder instanceof QuestionSelector) {
            ((QuestionSelector) holder).setQuestions(message.getQuestions(), questionClickListener);
        } else if (message.getType() == Message.TYPE_TEXT) {
            TextView text = (TextView) holder.itemView;
            text.setText(message.getContent());
            // Mine go to the end side, server replies to the start side.
            text.setGravity(message.isFromMe() ? Gravity.END : Gravity.START);
        }
    }
}
