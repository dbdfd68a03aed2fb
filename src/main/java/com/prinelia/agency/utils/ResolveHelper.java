/*
 * Parses JSON server responses and routes each to an OnResolveListener by the integer "result"
 * field, toasting failure messages through a Context held in static state. newInstance must run
 * before any toast or malformed-response path, since those read the stored Context. Unparseable
 * JSON relaunches the app's launch activity before reporting an error.
 */
package com.prinelia.agency.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolveHelper {
    private static Context mContext;
    private static ResolveHelper instance;

    private ResolveHelper() {
    }

    /**
     * Only the first call stores its context; later calls return the existing instance and ignore
     * their argument.
     */
    public static ResolveHelper newInstance(Context context) {
        if (instance == null) {
            mContext = context;
            instance = new ResolveHelper();
        }
        return instance;
    }

    public static void e(String msg) {
        Log.e("KuaiZhi", msg);
    }

    public static String onSuccess(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
        return msg;
    }


    public static String onFailed(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
        return msg;
    }

    public static String onError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
        return msg;
    }

    public static void onResolve(String response, OnResolveListener mListener) {
        onResolve(response, true, mListener);
    }

    /**
     * Result 1 passes the raw string to success; 2 optionally toasts and passes "message" to
     * failed; any other value optionally toasts a fixed text and passes "message" to error.
     * Example: {"result":2,"message":"x"} gives failed("x").
     */
    public static void onResolve(String str, Boolean isToast, OnResolveListener mListener) {
        if (mListener != null && !TextUtils.isEmpty(str)) {
            try {
                JSONObject object = new JSONObject(str);
                // A missing or non-integer "result", or a missing "message" in the failed and
                // error cases, throws JSONException and takes the catch path.
                switch (object.getInt("result")) {
                    case 1:
                        mListener.success(str);
                        break;
                    case 2:
                        if (isToast) {
                            onFailed(object.getString("message"));
                        }
                        mListener.failed(object.getString("message"));
                        break;
                    default:
                        if (isToast) {
                            onError("服务异常，快向工程师提交反馈吧");
                        }
                        mListener.error(object.getString("message"));
                        break;
                }
            } catch (JSONException e) {
                // Unparseable response: bring the app back to its launch activity
                Intent i = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                // If the launch activity is already in the task, activities above it are finished
                // instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i);
                mListener.error(e.toString());
            }
        } else {
            if (isToast) {
                onError("网络错误，请检查网络是否畅通");
            }
            if (mListener != null) {
                // With no response text, the listener receives the string form of a new
                // NullPointerException as the error text.
                mListener.error(new NullPointerException().toString());
            }
        }

    }
}
