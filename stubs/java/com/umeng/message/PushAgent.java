// Stand-in for the push service's agent (PushAgent): keeps the aliases and the tags in memory;
// nothing is sent anywhere.
package com.umeng.message;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;
    private final JSONObject aliases = new JSONObject();
    private final TagManager tagManager = new TagManager();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void enable() {
    }

    public void onAppStart() {
    }

    /** One alias per type; a new one replaces the old. */
    public boolean addAlias(String alias, String type) throws JSONException {
        synchronized (aliases) {
            aliases.put(type, alias);
        }
        return true;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public static class TagManager {
        private final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());

        public void add(String... newTags) {
            Collections.addAll(tags, newTags);
        }
    }
}
