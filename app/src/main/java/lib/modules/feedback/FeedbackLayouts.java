package lib.modules.feedback;

import com.changpeng.instafilter.R;

/**
 * Layouts of the feedback chat and the crash browser, aliasing the app's R.
 */
public final class FeedbackLayouts {

    public static final int activity_crash_browse = R.layout.activity_crash_browse;
    public static final int dialog_crash_detail = R.layout.dialog_crash_detail;
    public static final int activity_feedback = R.layout.activity_feedback;
    // Rows of FeedbackActivity's MessageAdapter.
    public static final int feedback_item_message = R.layout.feedback_item_message;
    public static final int feedback_item_ask = R.layout.feedback_item_ask;
    public static final int feedback_item_questions = R.layout.feedback_item_questions;

    private FeedbackLayouts() {
    }
}
