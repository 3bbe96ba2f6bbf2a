/*
 * Base for runnable tasks that sort by priority, then by creation time.
 */
package com.alretra.zergling.sunny.threadpool;

/**
 * 任务基类
 */
public abstract class AbstractCommand implements
        Comparable<AbstractCommand>, Runnable {
    long time;

    int priority;

    private String sortType;

    public AbstractCommand(String sortType) {
        this(sortType, 0);
    }

    public AbstractCommand(String sortType, int priority) {
        this.sortType = sortType;
        this.priority = priority;
        this.time = System.currentTimeMillis();
    }

    public int compareTo(AbstractCommand another) {
        // Higher priority sorts first: 5 against 3 gives 3-5 = -2, so this one comes before. Ties
        // fall back to creation time, earliest first for FIFO and latest first otherwise.
        int result = another.priority - priority;
        if (result == 0) {
            result = (int) (SortType.isFIFO(sortType) ? time - another.time : another.time - time);
        }

        return result;
    }

}
