package app.kad.sdk;

import java.util.Locale;

/**
 * Formats durations as hours, minutes and seconds.
 */
public final class TimeFormat {
    private TimeFormat() {
    }

    /** 3725000 ms gives "01:02:05". */
    public static String formatDuration(long millis) {
        long s = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
