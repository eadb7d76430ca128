/*
 * Runnable that defers starting a session: run passes its stored tracker and context to
 * SessionTracker.onSessionStart on whatever thread executes it.
 */
package cn.jiguang.session;

import android.content.Context;

final class StartTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    StartTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.onSessionStart(tracker, context);
    }
}
