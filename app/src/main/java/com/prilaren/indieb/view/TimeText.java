/*
 * Shows playback progress as "mm:ss/mm:ss". Both times arrive in microseconds, are divided by
 * 1,000,000 and are rounded to whole seconds. updateTime caches the last second and the last
 * duration, so setText runs only when one of them changes. The four string fields keep the parts,
 * so either half can be rebuilt on its own.
 */
package com.prilaren.indieb.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 显示当前播放时间
 */

public class TimeText extends AppCompatTextView {

    public TimeText(Context context) {
        super(context);
    }

    public TimeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    String currentMinutes = "00";
    String currentSeconds = "00";
    String totalMinutes = "00";
    String totalSeconds = "00";

    /**
     * Only values below 10 are padded. Larger values, such as 125 minutes, are printed whole.
     */
    private String padTwoDigits(int number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return number + "";
        }
    }

    private int lastSecond;
    private long lastDuration;

    public void updateTime(long currentTime, long totalTime) {
        // For example, 61,600,000 µs rounds to 62 s and is shown as 01:02.
        int rounded = Math.round(currentTime * 1f / 1_000_000);
        int second = rounded % 60;
        // The text is rebuilt only when the rounded time changes. lastSecond starts at 0, so a
        // first call under half a second sets nothing here.
        if (rounded != lastSecond) {
            lastSecond = rounded;
            int minute = rounded / 60;
            currentMinutes = padTwoDigits(minute);
            currentSeconds = padTwoDigits(second);
            setText(currentMinutes + ":" + currentSeconds + "/" + totalMinutes + ":" + totalSeconds);
        }

        // The total uses the same conversion, so 59,500,000 rounds to 60 s and is shown as 01:00.
        if (totalTime != lastDuration) {
            lastDuration = totalTime;
            int total = Math.round(totalTime * 1f / 1_000_000);
            int totalMin = total / 60;
            int totalSec = total % 60;
            totalMinutes = padTwoDigits(totalMin);
            totalSeconds = padTwoDigits(totalSec);
            setText(currentMinutes + ":" + currentSeconds + "/" + totalMinutes + ":" + totalSeconds);
        }
    }
}
