package com.alretra.zergling.sunny.threadpool;

import android.text.TextUtils;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 排序策略
 */
public class SortType {

    /**
     * 1 :: FIFO
     * 0 :: LIFO
     */
    private static ConcurrentHashMap<String, Integer> fifoMap;

    static {
        fifoMap = new ConcurrentHashMap<String, Integer>();
    }

    /**
     * An unregistered type throws NullPointerException when the missing Integer is unboxed.
     */
    public static boolean isFIFO(String sortType) {
        return fifoMap.get(sortType) == 1;
    }

    public static String setFIFO(boolean ifFIFO) {
        // a fresh key each call, so two calls in the same millisecond keep their own order
        String type = UUID.randomUUID().toString();
        fifoMap.put(type, ifFIFO ? 1 : 0);
        return type;
    }

    public static void setFIFO(String type, boolean ifFIFO) {
        // A null or empty type is ignored.
        if (!TextUtils.isEmpty(type))
            fifoMap.put(type, ifFIFO ? 1 : 0);
    }

}
