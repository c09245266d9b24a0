package com.prilaren.feedback.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.feedback.http.response.AppQuestion;

import java.util.List;

/**
 * One row of the chat. Text messages come from the feedback server, bound by Jackson to the JSON
 * keys of the same name; the "solved?" ask row and the preset-question row are made here and
 * never sent.
 */
public class Message {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_ASK = 1;
    public static final int TYPE_QUESTIONS = 2;

    @JsonProperty
    private long msgId;
    @JsonProperty
    private String content;
    @JsonProperty
    private boolean fromMe;
    /** Written by the server itself, not by a person: it gets no "solved?" ask. */
    @JsonProperty
    private boolean autoReply;
    /** Closes a bout of the conversation: no "solved?" ask follows it. */
    @JsonProperty
    private boolean boutEnd;

    private int type = TYPE_TEXT;
    private List<AppQuestion> questions;

    public static Message createAskMessage() {
        Message message = new Message();
        message.type = TYPE_ASK;
        return message;
    }

    static Message createQuestionMessage(List<AppQuestion> questions) {
        Message message = new Message();
        message.type = TYPE_QUESTIONS;
        message.questions = questions;
        return message;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public boolean isAutoReply() {
        return autoReply;
    }

    public boolean isBoutEnd() {
        return boutEnd;
    }

    public int getType() {
        return type;
    }

    public List<AppQuestion> getQuestions() {
        return questions;
    }
}
