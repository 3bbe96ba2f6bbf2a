/*
 * Sends HTTP requests on the calling thread through HttpURLConnection and saves downloads to
 * files. A factory such as get or post2 builds an HttpRequest, the setters add a JSON body or file
 * parts, open sends it and fills a Result, and getResult reads it back. Every connection comes
 * from connect, which applies the proxy and timeouts and attaches the shared CookiePool's cookies.
 * After a complete answer, keepCookies stores the server's Set-Cookie pairs back into that pool,
 * so later requests carry them.
 */
package com.alretra.zergling.sunny;

import com.alretra.zergling.App;
import com.alretra.zergling.sunny.net.CookiePool;
import com.alretra.zergling.sunny.net.ProxyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步 http 请求：open() 在调用线程上完成请求
 */
public class HttpUtil {

    public static class Result {
        /**
         * The HTTP status, such as 200 or 404, read from the connection before the body.
         */
        public int statusCode;
        /**
         * The body, also of 4xx and 5xx answers; "" when there is none.
         */
        public String response;

        @Override
        public String toString() {
            return "Result{statusCode=" + statusCode + ", response=" + response + "}";
        }
    }

    /**
     * One request, built by a factory and sent by open; each open call opens a new connection and
     * replaces the result.
     */
    public static class HttpRequest {
        private final String method;
        private final String url;
        /**
         * True sends the file parts as multipart/form-data, and content is then not sent even if
         * it was set.
         */
        private final boolean multipart;
        private String content;
        /**
         * Each entry is {part name, File, MIME type}, the order in which open's cast and header
         * text read it.
         */
        private final List<Object[]> files = new ArrayList<Object[]>();
        /**
         * Null until an open call gets as far as the status code.
         */
        private Result result;

        HttpRequest(String method, String url, boolean multipart) {
            this.method = method;
            this.url = url;
            this.multipart = multipart;
        }

        /**
         * A JSON body.
         */
        public HttpRequest setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * A file part of a multipart/form-data request (post2).
         */
        public HttpRequest setFileParam(String name, File file, String mimeType) {
            files.add(new Object[]{name, file, mimeType});
            return this;
        }

        /**
         * Sends the request and waits for the answer; an unreachable server throws.
         */
        public HttpRequest open() throws IOException {
            // The connection already carries the proxy, timeouts and cookies; the finally below
            // disconnects it whatever happens.
            HttpURLConnection conn = connect(url);
            try {
                conn.setRequestMethod(method);
                if (multipart) {
                    // The boundary is a fixed prefix plus the current time in milliseconds; each
                    // part opens with "--" and the boundary, and the body ends with the boundary
                    // followed by "--".
                    String boundary = "----sunny" + System.currentTimeMillis();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    for (Object[] f : files) {
                        File file = (File) f[1];
                        // The part header gives the part and file names as form fields, then the
                        // file's MIME type, then a blank line before the raw bytes.
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + f[2]
                                + "\r\n\r\n").getBytes("UTF-8"));
                        FileInputStream in = new FileInputStream(file);
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                        // The CRLF ends the part's data before the next boundary line.
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    // Closing the stream ends the body; getResponseCode below then waits for the
                    // answer.
                    out.close();
                } else if (content != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(content.getBytes("UTF-8"));
                    out.close();
                }
                result = new Result();
                // getResponseCode sends the request if it has not gone yet, and throws when the
                // server can't be reached.
                result.statusCode = conn.getResponseCode();
                // Codes of 400 and up keep their body on the error stream; getErrorStream may give
                // null, and the check below then leaves response as "".
                InputStream in = result.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    copy(in, body);
                    in.close();
                }
                // The body is decoded as UTF-8 whatever charset the server names.
                result.response = body.toString("UTF-8");
                // Cookies are stored only after the whole body was read; an exception before this
                // point keeps none.
                keepCookies(conn);
            } finally {
                conn.disconnect();
            }
            return this;
        }

        public Result getResult() {
            return result;
        }
    }

    public static HttpRequest get(String url) {
        return new HttpRequest("GET", url, false);
    }

    public static HttpRequest post(String url) {
        return new HttpRequest("POST", url, false);
    }

    public static HttpRequest put(String url) {
        return new HttpRequest("PUT", url, false);
    }

    public static HttpRequest del(String url) {
        return new HttpRequest("DELETE", url, false);
    }

    /**
     * A POST sent as multipart/form-data.
     */
    public static HttpRequest post2(String url) {
        return new HttpRequest("POST", url, true);
    }

    /**
     * Fetches url into file on a thread of its own and returns at once; nothing is written
     * unless the server answers 200.
     */
    public static void download(final String url, final File file) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A false from fetch, meaning a non-200 answer, passes silently; only
                    // IOExceptions are printed.
                    fetch(url, file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fetches url into file and waits; false, and file untouched, unless the answer is 200.
     */
    public static boolean fetch(String url, File file) throws IOException {
        HttpURLConnection conn = connect(url);
        try {
            // Any other code, such as 404, returns false before any file is created.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            // written beside the file first, so a broken transfer never stands as the file
            File part = new File(file.getPath() + ".part");
            InputStream in = conn.getInputStream();
            // A .part file left by an earlier try is overwritten from the start.
            OutputStream out = new FileOutputStream(part);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            keepCookies(conn);
            // renameTo's own result is returned, so a failed rename gives false and leaves the
            // .part file on disk.
            return part.renameTo(file);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection connect(String url) throws IOException {
        Proxy proxy = ProxyUtil.getProxy(App.getContext());
        URL u = new URL(url);
        // A null proxy from ProxyUtil means a direct connection.
        HttpURLConnection conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
        // 10 s to connect and 20 s between reads; either timeout surfaces as an IOException in the
        // caller's request.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        String cookies = CookiePool.INSTANCE.getCookieString();
        // An empty string means the pool holds no cookies, so no Cookie header is sent.
        if (cookies.length() > 0) {
            conn.setRequestProperty("Cookie", cookies);
        }
        return conn;
    }

    private static void keepCookies(HttpURLConnection conn) {
        List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
        if (cookies == null) {
            return;
        }
        for (String cookie : cookies) {
            // Only the name=value before the first ';' is kept, dropping attributes; e.g.
            // "sid=ab12; Path=/" stores name "sid" with value "ab12".
            String pair = cookie.split(";", 2)[0];
            int eq = pair.indexOf('=');
            // eq > 0 skips a pair with no '=' or with an empty name; an empty value, as in "sid=",
            // is still stored.
            if (eq > 0) {
                CookiePool.INSTANCE.add(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    /**
     * Reads until end of stream in 8 KB chunks and closes neither stream, so each caller closes
     * its own.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
