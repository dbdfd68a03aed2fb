/*
 * Sends form-encoded requests with HttpURLConnection on a fixed pool of three daemon threads and
 * hands each reply body back on the main looper. newTask builds the address from the base setting,
 * the path and an optional id. GET parameters go in the query and those of other methods in the
 * body; onStart is called on the calling thread before the work is queued. One shared cookie is
 * taken from each Set-Cookie header and sent with every later request, so all calls share one
 * session. Any status other than 200, or an I/O error, reaches onFailure, and onFinish follows
 * either outcome.
 */
package com.prinelia.agency.utils;

import android.os.Handler;
import android.os.Looper;

import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's HTTP client. Requests run on a small pool; the listener hears onStart at once and the
 * answer (then onFinish) on the main thread.
 */
public class EKZClient {

    /**
     * Paths on the server; the base address is the "agency.server" setting, read at each call.
     */
    public static class URL {
        public static final String LOGIN = "/member/login";
        public static final String LOGOUT = "/member/logout";
        public static final String REGISTER = "/member/register";
        public static final String INVITE_CODE = "/member/code";
        public static final String VALID_CODE = "/member/validcode";
        public static final String RESET_PASSWORD = "/member/password/reset";
        public static final String UPDATE_USER = "/member/update";
        public static final String GET_RONG_CLOUD_TOKEN = "/member/imtoken";
        public static final String UPDATE_LOCAL_USER = "/member/users";
        public static final String PUSH_HEAD = "/member/head";
        public static final String EDIT_PHONE = "/member/phone";
        public static final String EDIT_PASSWORD = "/member/password";
        public static final String MESSAGE_LIST = "/store/messages";
        public static final String STORE_INFO = "/store/info";
        public static final String UPDATE_STORE = "/store/update";
        public static final String APPLY = "/store/apply";
        public static final String APPLY_ENTRY = "/store/apply/entry";
        public static final String APPLY_SURE = "/store/apply/sure";
        public static final String COMMENT = "/store/comment";
        public static final String COMMENT_STORE = "/store/comments";
        public static final String SET_STAFF = "/store/staff/service";
        public static final String STAFF_LIST = "/store/staff";
        public static final String COUNT = "/store/count";
        public static final String QINIU_TOKEN = "/upload/token";
    }

    // 登录后服务器给的会话 cookie，之后的请求都带上
    private static volatile String cookie;
    /**
     * At most three requests run at once, and daemon threads do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "EKZClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void newTask(String method, String url, HttpParams params, OnHttpResponseListener listener) {
        // Delegates with a null id, so the path is used as given.
        newTask(method, url, null, params, listener);
    }

    /**
     * The id, when given, is appended to the path as "/id".
     */
    public static void newTask(final String method, String url, String id, HttpParams params,
                               final OnHttpResponseListener listener) {
        // The base comes from a system property, with a local default when it is unset, and is
        // read again on every call.
        String address = System.getProperty("agency.server", "http://127.0.0.1:8765") + url;
        if (id != null) {
            address += "/" + id;
        }
        final String form = encode(params);
        // For a GET with params a=1 and b="x y" the target ends in "?a=1&b=x+y"; with no params no
        // "?" is added.
        final String target = HTTP.GET.equals(method) && form.length() > 0 ? address + "?" + form : address;
        // The handler uses the main looper whatever thread calls newTask, so the callbacks may
        // touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        // onStart runs on the caller's thread before the request is queued, which lets callers
        // start UI work such as a countdown there.
        listener.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // GET sends no body; any other method sends the form, even when it is empty.
                    final String body = request(method, target, HTTP.GET.equals(method) ? null : form);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onFinish always follows the outcome callback within the same posted
                            // task.
                            listener.onSuccess(body);
                            listener.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                            listener.onFinish();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取七牛上传凭证，结果交给 ResolveHelper 解析
     */
    public static void getQiniuToken(final OnResolveListener listener) {
        // A GET with no params; the reply body goes to ResolveHelper.onResolve, which picks one of
        // the listener's callbacks.
        newTask(HTTP.GET, URL.QINIU_TOKEN, null, new OnHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String s) {
                ResolveHelper.onResolve(s, listener);
            }

            @Override
            public void onFailure(Exception e) {
                ResolveHelper.onError("网络错误，请检查网络是否畅通");
                // On a network failure the user sees a message, and the listener's error callback
                // also gets the exception text.
                listener.error(e.toString());
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private static String request(String method, String address, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new java.net.URL(address).openConnection();
        try {
            connection.setRequestMethod(method);
            // Connecting may take up to 10 seconds and each read up to 20 seconds before the
            // exception ends in onFailure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // The field is read once into a local, so the header uses one value even if another
            // thread replaces the cookie meanwhile.
            String sent = cookie;
            if (sent != null) {
                connection.setRequestProperty("Cookie", sent);
            }
            if (form != null) {
                byte[] bytes = form.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the exact byte count, taken from the UTF-8 bytes
                // and not the characters.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            // getHeaderField returns a single Set-Cookie value, and only the name=value part
            // before the first ";" is kept, so "id=abc; Path=/" stores "id=abc".
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                // The cookie is stored before the status check, so an error reply can still
                // replace it.
                cookie = setCookie.split(";")[0];
            }
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails, other 2xx codes included.
                throw new IOException("HTTP " + code + " " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // All the bytes are collected before decoding, so a UTF-8 character split across two
            // chunks still decodes correctly.
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // Runs on both the success and the error path.
            connection.disconnect();
        }
    }

    private static String encode(HttpParams params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    // URLEncoder turns spaces into "+", and String.valueOf turns a null value into
                    // the text "null".
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this is not expected; it is rethrown unchecked so
                // encode declares no exception.
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }
}
