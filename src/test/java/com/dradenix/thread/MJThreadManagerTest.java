/*
 * Checks MJThreadManager's shared pool in three ways. A waiting HIGH task must start before tasks
 * queued earlier through MJPools, and a task that throws must still give up its slot. The task
 * wrappers must also compare equal at their default priority. The priority test first fills all
 * POOL_SIZE slots with blocking tasks, so every later task has to wait in the queue.
 */
package com.dradenix.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradenix.thread.wrapper.MJFutureTask;
import com.dradenix.thread.wrapper.MJRunnable;
import com.dradenix.thread.wrapper.MJThread;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MJThreadManagerTest {
    private final MJThreadManager manager = MJThreadManager.getInstance();

    @Test
    public void waitingHighPriorityTaskStartsBeforeLowerOnes() throws Exception {
        // releaseOne frees exactly one slot while releaseAll keeps the other blockers running, so
        // only one waiting task can start.
        CountDownLatch releaseOne = new CountDownLatch(1);
        CountDownLatch releaseAll = new CountDownLatch(1);
        CountDownLatch blockersRunning = new CountDownLatch(MJThreadManager.POOL_SIZE);
        for (int i = 0; i < MJThreadManager.POOL_SIZE; i++) {
            CountDownLatch release = i == 0 ? releaseOne : releaseAll;
            MJPools.submit(() -> {
                blockersRunning.countDown();
                await(release);
            });
        }
        // All blockers must be running before anything else is queued; otherwise a later task
        // could take a free slot directly.
        assertTrue(blockersRunning.await(5, TimeUnit.SECONDS));

        List<String> order = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(3);
        MJPools.execute(() -> { order.add("low-1"); finished.countDown(); });
        MJPools.execute(() -> { order.add("low-2"); finished.countDown(); });
        manager.execute(new MJFutureTask<Void>(() -> { order.add("high"); finished.countDown(); }, null, ThreadPriority.HIGH));
        // Every slot is still busy, so none of the three tasks has run yet.
        assertEquals(0, order.size());

        // one slot frees: only the first waiting task in priority order may start
        releaseOne.countDown();
        // Polls for up to about 2 seconds for the first waiting task to run.
        for (int i = 0; i < 100 && order.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // HIGH was queued last but runs first, which matches ThreadPriority's rule that a smaller
        // value sorts first.
        assertEquals("high", order.get(0));
        releaseAll.countDown();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void failedTasksStillFreeTheirSlots() throws Exception {
        // Queues twice POOL_SIZE failing tasks. If a thrown exception kept its slot, the pool
        // would stay full and the next task would not run within 5 seconds.
        for (int i = 0; i < MJThreadManager.POOL_SIZE * 2; i++) {
            MJPools.execute(() -> {
                throw new IllegalStateException("task failure");
            });
        }
        CountDownLatch ran = new CountDownLatch(1);
        MJPools.execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void wrappersCompareAtTheirDefaultPriority() {
        MJRunnable runnable = new MJRunnable() {
            @Override
            public void run() {
            }
        };
        assertEquals(0, runnable.compareTo(new MJRunnable() {
            @Override
            public void run() {
            }
        }));
        // Two anonymous subclasses with no priority set compare as 0.
        assertEquals(0, new MJThread() {}.compareTo(new MJThread() {}));
    }

    /**
     * Restores the interrupt flag rather than dropping it. A timeout just lets the blocker end, so
     * a stuck test cannot pin a slot forever.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
