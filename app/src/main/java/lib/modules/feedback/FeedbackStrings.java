package lib.modules.feedback;

import com.changpeng.instafilter.R;

/**
 * Strings of the feedback chat, aliasing the app's R.
 */
public final class FeedbackStrings {

    /** Sent when the user answers "Yes" to "Is your problem solved?". */
    public static final int message_ack_yes = R.string.message_ack_yes;
    /** Sent when the user answers "No". */
    public static final int message_ack_no = R.string.message_ack_no;
    public static final int network_error = R.string.network_error;

    private FeedbackStrings() {
    }
}
