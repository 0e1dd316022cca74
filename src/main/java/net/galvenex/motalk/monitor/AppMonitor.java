/*
 * Keeps one process-wide flag that activities set true in onResume and false in onPause, so any
 * code can ask whether the app is in the foreground.
 */
package net.galvenex.motalk.monitor;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppMonitor {
    private static final AtomicBoolean isForeground = new AtomicBoolean(false);

    public synchronized static void onPause() {
        isForeground.set(false);
    }

    public synchronized static void onResume() {
        isForeground.set(true);
    }

    public synchronized static boolean isForeground() {
        return isForeground.get();
    }
}
