/*
 * Process-wide singleton cookie store; add overwrites a value by name, and getCookieString joins
 * every pair into one string.
 */
package com.alretra.zergling.sunny.net;

import java.util.HashMap;
import java.util.Set;

public enum CookiePool {
    INSTANCE;

    HashMap<String, String> cookies = new HashMap<String, String>();


    public void add(String name, String value) {
        cookies.put(name, value);
    }


    public String getCookieString() {
        if (cookies.size() == 0)
            return "";

        Set<String> keys = cookies.keySet();
        StringBuffer sb = new StringBuffer();
        for (String key : keys) {
            sb.append(key);
            sb.append("=");
            sb.append(cookies.get(key));
            sb.append(";");
        }

        // Drops the trailing semicolon, so {a=1, b=2} gives "a=1;b=2", in HashMap iteration order.
        sb.delete(sb.length() - 1, sb.length());

        return sb.toString();
    }
}
