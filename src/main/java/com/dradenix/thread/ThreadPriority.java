package com.dradenix.thread;

/**
 * A smaller value sorts first, so it runs first when tasks wait for a slot.
 */
public enum ThreadPriority {
    /**
     * HIGH at 1 sorts ahead of LOW at 10.
     */
    HIGH(1),
    LOW(10);

    private final int priorityValue;

    ThreadPriority(int priorityValue) {
        this.priorityValue = priorityValue;
    }

    public int getPriorityValue() {
        return priorityValue;
    }
}
