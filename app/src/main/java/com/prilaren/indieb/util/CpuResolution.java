/*
 * Chooses a bounded width and height for a given size, keeping its aspect ratio, with a bound that
 * shrinks on weaker CPUs and lower memory. The CPU tier comes from a hardware name read once from
 * /proc/cpuinfo or Build.HARDWARE, stripped of spaces and looked up in cpuConfig's lists when set,
 * else in the built-in ones. getHighResSize and getMediumResSize pick a bound from memory and tier
 * and hand it to fitSize, which never enlarges.
 */
package com.prilaren.indieb.util;

import android.os.Build;
import android.util.Size;

import com.prilaren.indieb.MyApplication;
import com.prilaren.indieb.bean.CPUConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;

public class CpuResolution {

    public static String hardware;
    public static CPUConfig cpuConfig;

    //计算等比缩放后的尺寸
    private static Size fitSize(int width, int height, int maxWidth, int maxHeight) {
        // A ratio above 1 is landscape; for portrait or square input the bounds swap so the larger
        // limit applies to height. E.g. 1000x3000 under 1920x1080 gets bounds 1080x1920, and
        // height 3000 scales it to 640x1920.
        float ratio = width * 1.0f / height;
        boolean rotate = ratio > 1;

        if (!rotate) {
            int tmp = maxWidth;
            maxWidth = maxHeight;
            maxHeight = tmp;
        }

        if (width > maxWidth) {
            height = Math.round(maxWidth / ratio);
            width = maxWidth;
        }
        // This test uses the height already cut by the width step, so both bounds hold: 4000x3000
        // under 1920x1080 goes to 1920x1440, then 1440x1080.
        if (height > maxHeight) {
            width = Math.round(maxHeight * ratio);
            height = maxHeight;
        }

        return new Size(width, height);
    }

    public static String getHardware() {
        // The read result is cached in the static field after the first call.
        if (hardware == null) {
            hardware = readHardware();
        }
        if (hardware != null) {
            // Removes every space so names match list entries, e.g. "Qualcomm Technologies, Inc
            // SM8250" becomes "QualcommTechnologies,IncSM8250".
            hardware = hardware.replaceAll(" +", "");
        }
        return hardware;
    }

    // 没有CPUConfig时使用的高端CPU列表
    private static List<String> getHighEndList() {
        // Lookup uses List.contains, which is exact and case-sensitive, so each spelling a device
        // reports needs its own entry.
        List<String> list = new LinkedList<>();

        list.add("HisiliconKirin990");
        list.add("HisiliconKirin980");
        list.add("HisiliconKirin970");
        list.add("HisiliconKirin810");

        list.add("kirin990");
        list.add("kirin980");
        list.add("kirin970");
        list.add("HisiliconKirin810");
        list.add("HisiliconKirin820");

        list.add("QualcommTechnologies,IncKONA");
        list.add("QualcommTechnologies,IncSM8250");
        list.add("QualcommTechnologies,IncSM8150_Plus");
        list.add("QualcommTechnologies,IncSM8150");
        list.add("QualcommTechnologies,IncSM8150P");
        list.add("QualcommTechnologies,IncSDM845");
        list.add("QualcommTechnologies,IncSDM730GAIE");
        list.add("QualcommTechnologies,IncSDM730");
        list.add("QualcommTechnologies,IncSDM765");
        list.add("QualcommTechnologies,IncSDM765GATE");
        list.add("QualcommTechnologies,IncMSM8998");

        list.add("SAMSUNGExynos9820");
        list.add("SAMSUNGExynos9810");
        list.add("SAMSUNGExynos8895");

        list.add("MT6885");
        list.add("MTK6785");

        return list;
    }

    /**
     * Each later check overrides the earlier ones, so the smallest matching bound wins: a 6 GB
     * high-end device with high memory starts at 4096x2460, drops to 2560x1440 for under 8 GB, and
     * keeps that.
     */
    public static Size getHighResSize(int originWidth, int originHeight) {
        int memoryGb = MemoryUtils.getTotalMemoryGb(MyApplication.appContext);
        boolean isHighEnd = isHighEnd();
        // isMediumEnd is only checked when the CPU is not high-end; isLowEnd means neither list
        // matched.
        boolean isMediumEnd = !isHighEnd && isMediumEnd();
        boolean isLowEnd = !isHighEnd && !isMediumEnd;


        long freeHeapMb = MemoryUtils.getFreeHeapMb();
        float availGb = MemoryUtils.getAvailMemoryGb(MyApplication.appContext);
        // freeHeapMb is max heap minus allocated heap plus free heap, in MB. availGb is system
        // free RAM. Both must clear the bar for each tier.
        boolean isHighMemory = freeHeapMb > 400 && availGb > 1.6f;
        boolean isMediumMemory = !isHighMemory && freeHeapMb > 160 && availGb > 0.8f;
        boolean isLowMemory = !isHighMemory && !isMediumMemory;

        int maxWidth = 4096;
        int maxHeight = 2460;

        if (!isHighMemory) {
            maxWidth = 3840;
            maxHeight = 2160;
        }
        if (memoryGb < 8) {
            maxWidth = 2560;
            maxHeight = 1440;
        }
        if (memoryGb < 6 || isLowEnd || isLowMemory) {
            maxWidth = 1920;
            maxHeight = 1080;
        }
        if (memoryGb < 4) {
            maxWidth = 1280;
            maxHeight = 720;
        }

        return fitSize(originWidth, originHeight, maxWidth, maxHeight);
    }

    /**
     * Fixed 1280x720 bound, regardless of device.
     */
    public static Size getDefaultSize(int originWidth, int originHeight) {
        return fitSize(originWidth, originHeight, 1280, 720);
    }

    // 没有CPUConfig时使用的中端CPU列表
    private static List<String> getMediumEndList() {

        List<String> list = new LinkedList<>();
        list.add("QualcommTechnologies,IncSDM636");
        list.add("QualcommTechnologies,IncSDM660");
        list.add("QualcommTechnologies,IncSDM665");
        list.add("QualcommTechnologies,IncSDM670");
        list.add("QualcommTechnologies,IncSDM675");
        list.add("QualcommTechnologies,IncMSM8996");
        list.add("QualcommTechnologies,IncMSM8996pro");
        list.add("QualcommTechnologies,IncSM7125");
        list.add("QualcommTechnologies,IncSM6150");
        list.add("QualcommTechnologies,IncMSM8976SG");

        list.add("HisiliconKirin710");
        list.add("HisiliconKirin950");
        list.add("HisiliconKirin955");
        list.add("HisiliconKirin965");

        list.add("samsungexynos8890");

        list.add("MT6771");
        list.add("MT6768");
        list.add("MT6762");
        list.add("MT6763");

        return list;
    }

    /**
     * Unlike getHighResSize, any CPU that is not high-end caps at 2560x1440 even with 8 GB, and
     * under 2 GB drops to 854x480: an 8 GB medium-end device with high memory gets 2560x1440 here
     * but 4096x2460 there.
     */
    public static Size getMediumResSize(int originWidth, int originHeight) {
        int totalMemoryGb = MemoryUtils.getTotalMemoryGb(MyApplication.appContext);
        boolean isHighEnd = isHighEnd();
        boolean isMediumEnd = !isHighEnd && isMediumEnd();
        boolean isLowEnd = !isHighEnd && !isMediumEnd;


        long freeHeapMb = MemoryUtils.getFreeHeapMb();
        float availGb = MemoryUtils.getAvailMemoryGb(MyApplication.appContext);
        boolean isHighMemory = freeHeapMb > 400 && availGb > 1.6f;
        boolean isMediumMemory = !isHighMemory && freeHeapMb > 160 && availGb > 0.8f;
        boolean isLowMemory = !isHighMemory && !isMediumMemory;

        int maxWidth = 4096;
        int maxHeight = 2460;

        if (!isHighMemory) {
            maxWidth = 3840;
            maxHeight = 2160;
        }
        if (totalMemoryGb < 8 || !isHighEnd) {
            maxWidth = 2560;
            maxHeight = 1440;
        }
        if (totalMemoryGb < 6 || isLowEnd || isLowMemory) {
            maxWidth = 1920;
            maxHeight = 1080;
        }
        if (totalMemoryGb < 4) {
            maxWidth = 1280;
            maxHeight = 720;
        }
        if (totalMemoryGb < 2) {
            maxWidth = 854;
            maxHeight = 480;
        }

        return fitSize(originWidth, originHeight, maxWidth, maxHeight);
    }

    public static boolean isHighEnd() {
        // A cpuConfig list, even an empty one, replaces the built-in list; only a missing list
        // falls back.
        List<String> list = cpuConfig != null ? cpuConfig.highList : null;
        if (list == null) {
            list = getHighEndList();
        }

        return list.contains(getHardware());
    }

    public static boolean isMediumEnd() {
        List<String> list = cpuConfig != null ? cpuConfig.mediumList : null;
        if (list == null) {
            list = getMediumEndList();
        }

        return list.contains(getHardware());
    }

    public static String readHardware() {
        String result = "";
        try (FileReader localFileReader = new FileReader("/proc/cpuinfo");
             BufferedReader localBufferedReader = new BufferedReader(localFileReader)) {
            String string;
            // Only the last line read survives, so a value is taken only when the file ends in a
            // Hardware line; otherwise Build.HARDWARE is used.
            while ((string = localBufferedReader.readLine()) != null) {
                result = string;
            }
            if (result.contains("Hardware")) {
                // Splits once on the colon and the whitespace after it, so "Hardware\t: Qualcomm
                // Technologies, Inc SM8250" yields the text after ": ". A line with no whitespace
                // after the colon throws here and also falls through to Build.HARDWARE.
                return result.split(":\\s+", 2)[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Build.HARDWARE;
    }
}
