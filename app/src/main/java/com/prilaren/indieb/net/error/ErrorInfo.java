package com.prilaren.indieb.net.error;

/**
 * Why a request failed: the HTTP status, or -1 when no answer came, with a message.
 */
public class ErrorInfo {

    public final int code;
    public final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
