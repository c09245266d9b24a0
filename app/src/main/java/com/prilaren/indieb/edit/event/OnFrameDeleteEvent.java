package com.prilaren.indieb.edit.event;

/**
 * Posted when the user removes the applied frame.
 */
public class OnFrameDeleteEvent {
}
