/*
 * Lets the user browse recorded crash entries under four tabs: today or all, each for logs or
 * reports. A single list switches between two adapters, one for the today tabs and one for the all
 * tabs. A tab click moves the selection, recolours the tabs and starts an asynchronous
 * CrashManager query. Each result is applied on the UI thread only if the tab that asked for it is
 * still selected, so late answers from a tab the user has left are dropped. Clicking an entry
 * opens a reused detail dialog, and a change to an entry reloads the current tab and tells
 * CrashManager the logs changed.
 */
package com.prilaren.crash.acitivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.modules.crash.CrashManager;
import lib.modules.crash.ResultCallback;
import lib.modules.crash.adapter.CrashLogAdapter;
import lib.modules.feedback.FeedbackIds;
import lib.modules.feedback.FeedbackLayouts;

import com.prilaren.crash.bean.CrashLog;

import java.util.List;

public class CrashBrowseActivity extends AppCompatActivity {

    private TextView tabTodayLogs;
    private TextView tabAllLogs;

    private TextView tabTodayReports;
    private TextView tabAllReports;

    private RecyclerView logList;

    private CrashLogAdapter todayAdapter;
    private CrashLogAdapter allAdapter;

    /**
     * Created on the first item click and reused for every later one, so only one dialog instance
     * exists at a time.
     */
    protected CrashDetailDialog currentDialog;

    /**
     * Colours follow the selected state, so it must run after every selection change: the selected
     * tab gets the accent colour and the others black.
     */
    private void updateTabColors() {
        tabAllLogs.setTextColor(tabAllLogs.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        tabTodayLogs.setTextColor(tabTodayLogs.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        tabAllReports.setTextColor(tabAllReports.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
        tabTodayReports.setTextColor(tabTodayReports.isSelected() ? Color.parseColor("#FF5722") : Color.parseColor("#000000"));
    }

    /**
     * Must run after setupViews: both the initial load and the item listeners read the tab views,
     * which are null before then.
     */
    private void setupAdapters() {
        todayAdapter = new CrashLogAdapter();
        // Loads the today logs because setupViews preselects that tab; the query callback checks
        // the selection, so with another tab selected nothing would show.
        loadTodayLogs();
        todayAdapter.setItemListener(new CrashLogAdapter.ItemListener() {
            @Override
            public void onItemChanged(int position, CrashLog item) {
                // Reloads only if one of the today tabs is showing. The manager is notified even
                // when neither is, for example after the user has moved to an all tab.
                if (tabTodayLogs.isSelected()) {
                    loadTodayLogs();
                } else if (tabTodayReports.isSelected()) {
                    loadTodayReports();
                }
                CrashManager.getInstance().notifyLogsChanged();
            }

            @Override
            public void onItemClick(int position, CrashLog item) {
                showDetailDialog(item);
            }
        });

        allAdapter = new CrashLogAdapter();
        allAdapter.setItemListener(new CrashLogAdapter.ItemListener() {
            @Override
            public void onItemChanged(int position, CrashLog item) {
                // Same as the today adapter's listener, but for the all tabs; the manager is
                // notified in every case.
                if (tabAllLogs.isSelected()) {
                    loadAllLogs();
                } else if (tabAllReports.isSelected()) {
                    loadAllReports();
                }
                CrashManager.getInstance().notifyLogsChanged();
            }

            @Override
            public void onItemClick(int position, CrashLog item) {
                showDetailDialog(item);
            }
        });
    }

    private void setupViews() {
        logList = findViewById(FeedbackIds.crash_log_list);
        logList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) logList.getItemAnimator()).setSupportsChangeAnimations(false);

        findViewById(FeedbackIds.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // ---------- the 4 tabs ----------
        tabTodayLogs = findViewById(FeedbackIds.tab_today_logs);
        // Today logs is the one tab selected at start, which setupAdapters relies on for its first
        // load.
        tabTodayLogs.setSelected(true);
        tabTodayLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing, so the same query is not
                // sent again.
                if (v.isSelected()) {
                    return;
                }
                deselectTabs();
                v.setSelected(true);
                updateTabColors();

                loadTodayLogs();
            }
        });

        tabAllLogs = findViewById(FeedbackIds.tab_all_logs);
        tabAllLogs.setSelected(false);
        tabAllLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                deselectTabs();
                v.setSelected(true);
                updateTabColors();

                loadAllLogs();
            }
        });

        tabTodayReports = findViewById(FeedbackIds.tab_today_reports);
        tabTodayReports.setSelected(false);
        tabTodayReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                deselectTabs();
                v.setSelected(true);
                updateTabColors();

                loadTodayReports();
            }
        });

        tabAllReports = findViewById(FeedbackIds.tab_all_reports);
        tabAllReports.setSelected(false);
        tabAllReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    return;
                }
                deselectTabs();
                v.setSelected(true);
                updateTabColors();

                loadAllReports();
            }
        });
        updateTabColors();
    }

    /**
     * Clears every tab so that, together with the setSelected(true) that follows in each click
     * handler, exactly one tab stays selected.
     */
    private void deselectTabs() {
        tabTodayLogs.setSelected(false);
        tabAllLogs.setSelected(false);
        tabTodayReports.setSelected(false);
        tabAllReports.setSelected(false);
    }

    /**
     * The log is set before show because the dialog fills its text in onStart, so each show
     * displays the newly clicked entry.
     */
    private void showDetailDialog(CrashLog log) {
        if (currentDialog == null) {
            currentDialog = new CrashDetailDialog(this);
        }
        currentDialog.setCrashLog(log);
        currentDialog.show();
    }

    private void loadAllReports() {
        // The two flags follow the tab: the first is true for the all tabs and the second true for
        // the log tabs. Here that gives true, false for all reports.
        CrashManager.getInstance().queryLogs(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> logs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the user has switched tabs before it arrived, or if
                        // it is null; the list then keeps whatever it showed before.
                        if (tabAllReports.isSelected() && logs != null) {
                            allAdapter.setData(logs);
                            // Setting the adapter again on each result is what switches the list
                            // between the today and all adapters when the tab changes.
                            logList.setAdapter(allAdapter);
                        }
                    }
                });
            }
        }, true, false);
    }

    private void loadAllLogs() {
        CrashManager.getInstance().queryLogs(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> logs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tabAllLogs.isSelected() && logs != null) {
                            allAdapter.setData(logs);
                            logList.setAdapter(allAdapter);
                        }
                    }
                });
            }
        }, true, true);
    }

    private void loadTodayReports() {
        CrashManager.getInstance().queryLogs(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> logs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tabTodayReports.isSelected() && logs != null) {
                            todayAdapter.setData(logs);
                            logList.setAdapter(todayAdapter);
                        }
                    }
                });
            }
        }, false, false);
    }

    private void loadTodayLogs() {
        CrashManager.getInstance().queryLogs(new ResultCallback<List<CrashLog>>() {
            @Override
            public void onResult(final List<CrashLog> logs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tabTodayLogs.isSelected() && logs != null) {
                            todayAdapter.setData(logs);
                            logList.setAdapter(todayAdapter);
                        }
                    }
                });
            }
        }, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FeedbackLayouts.activity_crash_browse);

        setupViews();
        setupAdapters();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed only while it is showing; otherwise the reference is kept as is.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        super.onDestroy();
    }
}
