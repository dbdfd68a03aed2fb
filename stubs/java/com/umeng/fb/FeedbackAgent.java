// Stand-in for the feedback agent (FeedbackAgent): no feedback service here, so nothing arrives.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void openFeedbackPush() {
    }

    public void sync() {
        Log.d("FeedbackAgent", "sync " + context.getPackageName() + ": no new replies");
    }
}
