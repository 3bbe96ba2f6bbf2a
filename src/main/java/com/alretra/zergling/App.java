/*
 * Keeps one process-wide Context in a static field; getContext returns null until setContext runs.
 */
package com.alretra.zergling;

import android.content.Context;

public class App {
    
    private static Context context = null;
    
    public static void setContext(Context app) {
        context = app;
    }
    
    public static Context getContext() {
        return context;
    }
}
