/*
 * A FutureTask that carries a ThreadPriority for ordering in a priority queue and an index that it
 * reports to MJThreadManager when it completes. done() calls get() to surface the outcome:
 * interruption or cancellation is only logged, while a failure in the wrapped runnable is rethrown
 * as a RuntimeException. The finally block calls finishTask on every path. compareTo subtracts
 * priority values, so the task with the smaller value compares as less.
 */
package com.dradenix.thread.wrapper;

import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.thread.MJThreadManager;
import com.dradenix.thread.ThreadPriority;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 默认优先级为ThreadPriority.LOW,如果需要更改请调用setPriority() 方法
 */
public class MJFutureTask<V> extends FutureTask<V> implements Comparable<MJFutureTask>{
    private ThreadPriority priority = ThreadPriority.LOW;
    /**
     * Stays -1 until setTaskIndex receives a non-negative value, and -1 is what finishTask gets
     * for a task that was never indexed.
     */
    private int taskIndex = -1;

    public MJFutureTask(Runnable runnable, V result, ThreadPriority priority) {
        super(runnable, result);
        this.priority = priority;
    }

    public void setPriority(ThreadPriority priority){
        this.priority = priority;
    }

    @Override
    protected void done() {
        try {
            get();
        } catch (InterruptedException | CancellationException e) {
            MJLogger.error("MJFutureTask",e.getMessage());
        } catch (ExecutionException e) {
            // The finally block still runs finishTask before this exception leaves done().
            throw new RuntimeException("An error occurred while executing MJFutureTask",e.getCause());
        }finally {
            MJThreadManager.getInstance().finishTask(taskIndex);
        }
    }


    public ThreadPriority getPriority() {
        return priority;
    }

    @Override
    public int compareTo(MJFutureTask task) {
        if(task == null){
            return 1;
        }else{
            // Example: values 1 and 3 give -2, so this task comes first in an ascending priority
            // queue. A null argument gives 1, so this task compares as greater than null.
            return this.getPriority().getPriorityValue() - task.getPriority().getPriorityValue();
        }
    }

    public void setTaskIndex(int taskIndex) {
        if(taskIndex >= 0){
            this.taskIndex = taskIndex;
        }
    }
}
