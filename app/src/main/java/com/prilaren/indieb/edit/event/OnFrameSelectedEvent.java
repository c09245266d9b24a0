/*
 * Event object carrying one selected Frame to EventBus subscribers.
 */
package com.prilaren.indieb.edit.event;

import com.prilaren.indieb.bean.frame.Frame;

public class OnFrameSelectedEvent {

    public Frame frame;

    public OnFrameSelectedEvent(Frame frame) {
        this.frame = frame;
    }
}
