/*
 * Global click throttle that reports a click as rapid if it comes under 500 ms after the last
 * accepted one.
 */
package app.util;

public class ClickThrottle {
    private static long lastClickTime;
    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastClickTime;
        // A rejected click does not reset the timer: for clicks at 0, 300 and 600 ms, only 300 is
        // rapid. A difference of zero or less is accepted.
        if (0 < diff && diff < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
