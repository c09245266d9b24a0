package com.prilaren.crash.bean;

/**
 * One recorded crash: when it happened and its stack trace. Every crash is recorded as a log; a
 * long press on its row in the crash browser marks it as a report (or back), and CrashManager
 * keeps the two kinds in separate folders.
 */
public class CrashLog {

    private final long time;
    private final String stackTraceContent;
    private boolean report;

    public CrashLog(long time, String stackTraceContent, boolean report) {
        this.time = time;
        this.stackTraceContent = stackTraceContent;
        this.report = report;
    }

    public long getTime() {
        return time;
    }

    public String getStackTraceContent() {
        return stackTraceContent;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }
}
