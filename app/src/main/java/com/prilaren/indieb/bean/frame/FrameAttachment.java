/*
 * A view that holds a Frame and a full-size child Attachment for content; the frame is only stored
 * and returned by getFrame.
 */
package com.prilaren.indieb.bean.frame;

import android.content.Context;
import android.widget.FrameLayout;

import com.prilaren.indieb.bean.Attachment;

public class FrameAttachment extends Attachment {

    private Attachment content;
    private Frame frame;

    public FrameAttachment(Context context) {
        this(context, null);
    }

    public FrameAttachment(Context context, Frame frame) {
        super(context);
        this.frame = frame;
        content = new Attachment(context);
        // -1 is MATCH_PARENT for both width and height, so the child fills this view.
        addView(content, new FrameLayout.LayoutParams(-1, -1));
    }

    public Frame getFrame() {
        return frame;
    }

}
