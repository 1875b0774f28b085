/*
 * Formats a millisecond duration as H:M:SS or M:SS, appended to the given prefix.
 */
package com.amazon.muse.overlay;

public final class OverlayIconUtil {

    /**
     * For example, 3,725,400 ms rounds to 3725 s, giving "1:", then "2:", then "05", so "1:2:05";
     * 59,500 ms rounds up to 60 s and gives "1:00".
     */
    public static String formattedDuration(String text, long duration) {
        int durationInSecondsInInt = (int) Math.round(duration/ 1000.0);

        if (durationInSecondsInInt / 3600 >= 1) {
            text += String.format("%d:", durationInSecondsInInt / 3600);
            durationInSecondsInInt %= 3600;
        }

        text += String.format("%d:", durationInSecondsInInt / 60);
        text += String.format("%02d", durationInSecondsInInt % 60);
        return text;
    }
}
