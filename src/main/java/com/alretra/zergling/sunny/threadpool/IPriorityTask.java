/*
 * Contract for a task: a token, listener removal by hash code, run, and a repeat-put hook.
 */
package com.alretra.zergling.sunny.threadpool;

/**
 * 任务接口
 */
public interface IPriorityTask {

    String getToken();

    boolean unregisterListener(int hashCode);

    void run();

    /**
     * 重复put操作
     *
     * @param task
     * @return
     */
    boolean onRepeatPut(IPriorityTask task);

}
