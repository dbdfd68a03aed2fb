// Stand-in for the Qiniu SDK's UploadManager: posts the bytes with the token to the stand-in
// server's upload address (the "agency.server" setting) off the main thread and reports the JSON
// answer on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The options argument is ignored in this stub, whereas the Qiniu SDK applies the
     * UploadOptions it is given, such as extra parameters and a progress handler.
     */
    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler completion, UploadOptions options) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String error = null;
                JSONObject json = null;
                HttpURLConnection connection = null;
                try {
                    String address = System.getProperty("agency.server", "http://127.0.0.1:8765")
                            + "/upload?token=" + URLEncoder.encode(token, "UTF-8");
                    if (key != null) {
                        address += "&key=" + URLEncoder.encode(key, "UTF-8");
                    }
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setFixedLengthStreamingMode(data.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(data);
                    out.close();
                    status = connection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[4096];
                        for (int n; (n = in.read(chunk)) != -1; ) {
                            buffer.write(chunk, 0, n);
                        }
                        in.close();
                        json = new JSONObject(buffer.toString("UTF-8"));
                    } else {
                        error = "HTTP " + status;
                    }
                } catch (Exception e) {
                    error = e.toString();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final ResponseInfo info = new ResponseInfo(status, error);
                final JSONObject response = json;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.complete(key, info, response);
                    }
                });
            }
        }, "UploadManager");
        thread.setDaemon(true);
        thread.start();
    }
}
