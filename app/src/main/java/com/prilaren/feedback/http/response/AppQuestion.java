package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A preset question the feedback server offers before the chat starts, bound by Jackson.
 */
public class AppQuestion {

    @JsonProperty
    private String question;

    public String getQuestion() {
        return question;
    }
}
