/*
 * Runnable that defers ending a session: run passes its stored tracker and context to
 * SessionTracker.onSessionStop on whatever thread executes it.
 */
package cn.jiguang.session;

import android.content.Context;

final class FinishTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    FinishTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.onSessionStop(tracker, context);
    }
}
