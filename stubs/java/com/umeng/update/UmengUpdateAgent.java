// Stand-in for the update agent (UmengUpdateAgent): no update service here, so it reports the
// installed version as the latest.
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {
    public static void forceUpdate(Context context) {
        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
