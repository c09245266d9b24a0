/*
 * Integer constants that give the feedback and crash-browser screens their view ids from the app's
 * R, grouped by the layout each id belongs to.
 */
package lib.modules.feedback;

import com.changpeng.instafilter.R;

/**
 * View ids of the feedback chat and the crash browser, aliasing the app's R.
 */
public final class FeedbackIds {

    // activity_crash_browse (back_button is in dialog_crash_detail too)
    public static final int crash_log_list = R.id.crash_log_list;
    public static final int back_button = R.id.back_button;
    public static final int tab_today_logs = R.id.tab_today_logs;
    public static final int tab_all_logs = R.id.tab_all_logs;
    public static final int tab_today_reports = R.id.tab_today_reports;
    public static final int tab_all_reports = R.id.tab_all_reports;

    // dialog_crash_detail
    public static final int stack_trace_text = R.id.stack_trace_text;

    // activity_feedback
    public static final int refresh_layout = R.id.refresh_layout;
    public static final int message_list = R.id.message_list;
    public static final int input_edit = R.id.input_edit;
    public static final int send_button = R.id.send_button;
    public static final int add_media_button = R.id.add_media_button;
    public static final int bottom_panel = R.id.bottom_panel;

    // feedback_item_ask
    public static final int ask_yes = R.id.ask_yes;
    public static final int ask_no = R.id.ask_no;

    /**
     * The private constructor stops instances from being made; the class holds only these
     * constants.
     */
    private FeedbackIds() {
    }
}
