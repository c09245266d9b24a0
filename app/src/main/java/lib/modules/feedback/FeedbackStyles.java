package lib.modules.feedback;

import com.changpeng.instafilter.R;

/**
 * Styles of the feedback and crash screens, aliasing the app's R.
 */
public final class FeedbackStyles {

    /** Full-screen, untitled theme of CrashDetailDialog. */
    public static final int crash_dialog = R.style.CrashDialog;

    private FeedbackStyles() {
    }
}
