/*
 * Gives Runnables an order by ThreadPriority value: compareTo subtracts the values, so the smaller
 * value compares as less, and null compares as less than any task.
 */
package com.dradenix.thread.wrapper;

import com.dradenix.thread.ThreadPriority;

abstract  public class MJRunnable implements Runnable,Comparable<MJRunnable> {
    private ThreadPriority priority = ThreadPriority.LOW;

    public ThreadPriority getPriority() {
        return priority;
    }

    @Override
    public int compareTo(MJRunnable task) {
        if(task == null){
            return 1;
        }else{
            return this.getPriority().getPriorityValue() - task.getPriority().getPriorityValue();
        }

    }
}
