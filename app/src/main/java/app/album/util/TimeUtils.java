package app.album.util;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * Rounds to the nearest second and prints minutes and seconds padded to two digits: 61500 ms
     * gives 62 s and "01:02"; minutes are not capped, so 3723000 ms gives "62:03".
     */
    public static String formatDuration(long durationMs) {
        long totalSeconds = Math.round(durationMs / 1000f);
        long currentMinutes = totalSeconds / 60;
        long currentSeconds = totalSeconds % 60;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(currentMinutes < 10 ? "0" + currentMinutes + ":" : "" + currentMinutes + ":");
        stringBuilder.append(currentSeconds < 10 ? "0" + currentSeconds : "" + currentSeconds);
        return stringBuilder.toString();
    }
}
