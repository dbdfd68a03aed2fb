// Stand-in for the analytics agent (MobclickAgent): times the pages in memory and logs them.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, Long> pageStarts = new HashMap<>();

    /**
     * Only logs here, while Umeng's agent fetches the online parameters.
     */
    public static void updateOnlineConfig(Context context) {
        Log.d("MobclickAgent", "online config: " + context.getPackageName());
    }

    public static synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (start != null) Log.d("MobclickAgent", page + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
