/*
 * Caps concurrency with a fixed slot array in front of an unbounded cached thread pool. execute
 * queues a task and startWaiting fills the empty slots from the queue, while finishTask clears a
 * slot and refills it. Both public methods are synchronized, so the slots and the queue change
 * only under the instance lock.
 */
package com.dradenix.thread;

import com.dradenix.thread.wrapper.MJFutureTask;

import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs at most POOL_SIZE tasks at once, each in its own slot; waiting tasks start by priority.
 * A task frees its slot through finishTask when it is done.
 */
public class MJThreadManager {
    static final int POOL_SIZE = 4;

    private static final MJThreadManager INSTANCE = new MJThreadManager();

    private final MJFutureTask<?>[] running = new MJFutureTask<?>[POOL_SIZE];
    /**
     * PriorityQueue orders tasks by MJFutureTask's natural ordering, so that type must be
     * Comparable.
     */
    private final PriorityQueue<MJFutureTask<?>> waiting = new PriorityQueue<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "MJThreadManager");
        // Daemon threads do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    public static MJThreadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void execute(MJFutureTask<?> task) {
        waiting.add(task);
        startWaiting();
    }

    public synchronized void finishTask(int taskIndex) {
        // An out-of-range index frees nothing but still lets queued tasks start.
        if (taskIndex >= 0 && taskIndex < POOL_SIZE) {
            running[taskIndex] = null;
        }
        startWaiting();
    }

    private void startWaiting() {
        for (int i = 0; i < POOL_SIZE && !waiting.isEmpty(); i++) {
            if (running[i] == null) {
                MJFutureTask<?> task = waiting.poll();
                task.setTaskIndex(i);
                running[i] = task;
                executor.execute(task);
            }
        }
    }
}
