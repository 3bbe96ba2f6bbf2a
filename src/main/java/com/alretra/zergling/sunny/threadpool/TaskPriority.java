/*
 * Six priority levels, declared from BACK_MIN up to UI_MAX.
 */
package com.alretra.zergling.sunny.threadpool;

/**
 * 任务优先级
 */
public enum TaskPriority {
    BACK_MIN,
    BACK_NORM,
    BACK_MAX,
    UI_MIN,
    UI_NORM,
    UI_MAX
}
