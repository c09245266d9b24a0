package lib.modules.crash;

import android.content.Context;

import com.prilaren.crash.bean.CrashLog;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's crash module. Every uncaught exception is written as a log, one file named by its
 * time in files/crash/logs, before the previous handler runs. A log marked as a report in the
 * crash browser moves to files/crash/reports when notifyLogsChanged is called.
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {

    private File logDir;
    private File reportDir;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /** Read from the files on the first query; the browser marks these same objects. */
    private List<CrashLog> logs;

    private CrashManager() {
    }

    public static CrashManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Sets the folders under the app's files and installs the handler once, keeping the previous
     * one.
     */
    public void init(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        synchronized (this) {
            logDir = new File(dir, "logs");
            reportDir = new File(dir, "reports");
            logs = null;
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        record(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    private synchronized void record(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        CrashLog log = new CrashLog(System.currentTimeMillis(), trace.toString(), false);
        logDir.mkdirs();
        try (OutputStream out = new FileOutputStream(fileOf(log))) {
            out.write(log.getStackTraceContent().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        if (logs != null) {
            logs.add(log);
        }
    }

    /**
     * Answers on a background thread with the logs (logsNotReports) or the reports, of today or
     * of all days (allDays), newest first.
     */
    public void queryLogs(final ResultCallback<List<CrashLog>> callback, final boolean allDays,
                          final boolean logsNotReports) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(filterLogs(allDays, logsNotReports));
            }
        });
    }

    private synchronized List<CrashLog> filterLogs(boolean allDays, boolean logsNotReports) {
        if (logs == null) {
            logs = new ArrayList<>();
            readDir(logDir, false);
            readDir(reportDir, true);
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        List<CrashLog> result = new ArrayList<>();
        for (CrashLog log : logs) {
            if (log.isReport() != logsNotReports && (allDays || log.getTime() >= today.getTimeInMillis())) {
                result.add(log);
            }
        }
        Collections.sort(result, new Comparator<CrashLog>() {
            @Override
            public int compare(CrashLog a, CrashLog b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return result;
    }

    private void readDir(File dir, boolean report) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            long time = Long.parseLong(name.substring(0, name.length() - ".txt".length()));
            logs.add(new CrashLog(time, FileUtil.readText(file.getPath()), report));
        }
    }

    /**
     * Moves the file of every log whose mark changed in the browser into the folder of its kind.
     */
    public synchronized void notifyLogsChanged() {
        if (logs == null) {
            return;
        }
        for (CrashLog log : logs) {
            File file = fileOf(log);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                new File(log.isReport() ? logDir : reportDir, file.getName()).renameTo(file);
            }
        }
    }

    private File fileOf(CrashLog log) {
        return new File(log.isReport() ? reportDir : logDir, log.getTime() + ".txt");
    }

    private static class SingletonHolder {
        private final static CrashManager instance = new CrashManager();
    }
}
