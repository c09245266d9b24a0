/*
 * A lazily created single factory that builds Attachment views using a given view's Context, each
 * with a transparent background.
 */
package com.prilaren.indieb.edit.attachment;

import android.graphics.Color;
import android.view.View;

import com.prilaren.indieb.bean.Attachment;

public class AttachmentFactory {
    private static AttachmentFactory instance;

    private AttachmentFactory(){}

    public static AttachmentFactory getInstance(){
        if (instance==null)instance = new AttachmentFactory();
        return instance;
    }

    public Attachment createAttachment(View view){
        Attachment attachment = new Attachment(view.getContext());
        // Clears the background so whatever lies behind the attachment shows through.
        attachment.setBackgroundColor(Color.TRANSPARENT);
        return attachment;

    }
}
