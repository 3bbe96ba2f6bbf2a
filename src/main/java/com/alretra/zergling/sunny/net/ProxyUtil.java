/*
 * Returns an HTTP proxy only when the active network is mobile, built from the http.proxyHost and
 * http.proxyPort system properties. Callers get null when there is no active network, when it is
 * Wi-Fi or any other non-mobile type, or when either property is missing or unusable.
 */
package com.alretra.zergling.sunny.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * 移动网络下根据系统属性返回 http 代理
 */
public class ProxyUtil {

    private static final String HTTP_PROXY_HOST = "http.proxyHost";
    private static final String HTTP_PROXY_PORT = "http.proxyPort";

    public static Proxy getProxy(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        Proxy proxy = null;

        if (ni == null || ni.getType() != ConnectivityManager.TYPE_MOBILE)
            return null;

        if (proxy == null) {
            final String proxyPort = System.getProperty(HTTP_PROXY_PORT);
            // -1 stays when the port is empty or has non-digits: "8080" gives 8080, but "80a"
            // leaves -1.
            int port = -1;
            if (!TextUtils.isEmpty(proxyPort)
                    && TextUtils.isDigitsOnly(proxyPort)) {
                port = Integer.valueOf(proxyPort);
            }

            final String proxyHost = System.getProperty(HTTP_PROXY_HOST);

            // Both parts are needed and the port must be positive, so "0" parses to 0 and still
            // yields null.
            if (!TextUtils.isEmpty(proxyHost) && port > 0) {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        proxyHost, port));
            } else {
                proxy = null;
            }
        }

        return proxy;
    }

}
