package com.dradenix.thread;

import com.dradenix.thread.wrapper.MJFutureTask;

/**
 * Runs work in the background through MJThreadManager, at the default priority.
 */
public class MJPools {
    public static void submit(Runnable runnable) {
        // Same as execute; no Future is returned.
        execute(runnable);
    }

    public static void execute(Runnable runnable) {
        // The result is always null, and every task gets LOW priority.
        MJThreadManager.getInstance().execute(new MJFutureTask<Void>(runnable, null, ThreadPriority.LOW));
    }
}
