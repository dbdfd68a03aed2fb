// Stand-in for the Qiniu SDK's ResponseInfo: the HTTP status of an upload and its error, if any.
package com.qiniu.android.http;

public class ResponseInfo {
    // -1 when no answer came
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }
}
