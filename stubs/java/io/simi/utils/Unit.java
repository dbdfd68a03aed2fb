// Stand-in for io.simi's unit helper: dp to pixels with the screen density.
package io.simi.utils;

import android.content.Context;

public class Unit {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
