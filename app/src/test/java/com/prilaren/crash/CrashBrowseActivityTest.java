/*
 * Checks the crash browser on Robolectric. Crashes are raised as real uncaught exceptions on
 * separate threads, then read back both through CrashBrowseActivity's list and through
 * CrashManager.queryLogs. Listing and querying finish off the main thread, so rows polls the
 * adapter and query blocks on a one-slot queue until the callback's result arrives.
 */
package com.prilaren.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.crash.bean.CrashLog;

import lib.modules.crash.CrashManager;
import lib.modules.feedback.FeedbackIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashBrowseActivityTest {

    /** An uncaught exception on a thread of its own, as the app would have one. */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        // join returns only after the thread has ended. The uncaught-exception handling runs on
        // that thread before it ends, so whatever records the crash is done by the time crash
        // returns.
        thread.join();
    }

    /** Waits for the list to show count rows and lays them out. */
    private static RecyclerView rows(CrashBrowseActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(FeedbackIds.crash_log_list);
        // Up to 500 passes of 10 ms, about 5 s. Each pass idles the main looper so results posted
        // from background work reach the adapter.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Another 100 ms of looper time lets the rows be laid out, so getChildAt can return them.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    private static List<CrashLog> query(boolean allDays, boolean logsNotReports) throws InterruptedException {
        // Holds one result. poll returns null if the callback has not delivered within 5 s.
        BlockingQueue<List<CrashLog>> result = new ArrayBlockingQueue<>(1);
        CrashManager.getInstance().queryLogs(result::add, allDays, logsNotReports);
        return result.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void listsTodaysCrashAndOpensItsStackTrace() throws Exception {
        crash("boom");
        CrashBrowseActivity activity = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();

        rows(activity, 1).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String trace = ((TextView) dialog.findViewById(FeedbackIds.stack_trace_text)).getText().toString();
        // The trace is passed as the assertion message, so a failure prints what was actually
        // shown.
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
        dialog.findViewById(FeedbackIds.back_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressMakesReportAndQueriesSplitTodayAllLogsReports() throws Exception {
        // The file name is a millisecond timestamp two days back (2 × 86,400,000 ms), so this log
        // belongs to an earlier day than today's crash.
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "crash/logs/" + (System.currentTimeMillis() - 2 * 86400000L) + ".txt");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "java.lang.RuntimeException: old".getBytes());
        crash("today");
        CrashBrowseActivity activity = Robolectric.buildActivity(CrashBrowseActivity.class).setup().get();

        // The row leaves today's logs and becomes today's report.
        rows(activity, 1).getChildAt(0).performLongClick();
        // Waits until the pressed row has left the list.
        rows(activity, 0);
        // Worked trace of queryLogs(allDays, logsNotReports): today's logs are now 0 and all logs
        // still hold the old one. Today's reports hold the pressed crash, and all reports count
        // exactly 1.
        assertEquals(0, query(false, true).size());
        assertEquals("java.lang.RuntimeException: old", query(true, true).get(0).getStackTraceContent());
        assertTrue(query(false, false).get(0).getStackTraceContent().contains("today"));
        assertEquals(1, query(true, false).size());

        // The mark is kept in the files.
        CrashManager.getInstance().init(RuntimeEnvironment.getApplication());
        // init runs again over the same files directory. Unchanged counts show that the report
        // state is read back from disk.
        assertEquals(1, query(true, false).size());
        assertEquals(1, query(true, true).size());
    }
}
