/*
 * Reports JVM heap headroom in MB, system available RAM in GB, and total RAM in whole GB, the last
 * cached after its first read.
 */
package com.prilaren.indieb.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryUtils {

    private static int cachedMemoryGb;

    public static long getFreeHeapMb() {
        // Heap still obtainable: the room the heap may still grow plus free space already
        // allocated, divided by 1,048,576 to get MB.
        float total = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        return (long) (total / 1048576.0F);
    }

    public static float getAvailMemoryGb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes; dividing by 1024 three times gives binary GB as a fraction.
        return mi.availMem / 1024.0f / 1024.0f / 1024.0f;
    }

    public static int getTotalMemoryGb(Context context) {
        if (cachedMemoryGb > 0) {
            return cachedMemoryGb;
        }

        // Kept if /proc/meminfo cannot be read, and then cached, so the read is not retried.
        int gb = 2;// 默认内存

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            // Decimal GB rounded to nearest: 7,700,000,000 bytes gives 7.7, then 8.
            gb = Math.round(outInfo.totalMem * 1.0f / 1000.0f / 1000.0f / 1000.0f);
        } else {
            try {
                FileReader fr = new FileReader("/proc/meminfo");
                BufferedReader br = new BufferedReader(fr, 2048);
                String text = br.readLine();
                String[] array = text.split("\\s+");
                for (int i = 0, n = array.length; i < n; i++) {
                    Log.i(text, array[i] + "\t");
                }
                int initial_memory = Integer.valueOf(array[1]);
                br.close();

                // The first line is MemTotal in kB; dividing by 1024 twice and casting truncates,
                // so 3,900,000 kB gives 3.
                gb = (int) (initial_memory * 1.0f / 1024 / 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cachedMemoryGb = gb;
        return gb;
    }
}
