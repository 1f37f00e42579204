/*
 * Gives Threads an order by ThreadPriority value: compareTo subtracts the values, so a thread with
 * the smaller value compares as less, and compareTo returns 1 for null.
 */
package com.dradenix.thread.wrapper;

import com.dradenix.thread.ThreadPriority;

public abstract class MJThread extends Thread implements Comparable<MJThread> {
    private ThreadPriority priority = ThreadPriority.LOW;

    public ThreadPriority getThreadPriority() {
        return priority;
    }

    @Override
    public int compareTo(MJThread mjThread) {
        if(mjThread == null){
            return 1;
        }else{
            return this.getThreadPriority().getPriorityValue() - mjThread.getThreadPriority().getPriorityValue();
        }

    }
}
