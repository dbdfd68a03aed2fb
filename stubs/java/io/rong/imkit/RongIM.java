// Stand-in for the IM kit entry (RongIM): "connects" from the token, keeps conversations in memory
// and opens a private chat through the implicit VIEW intent rong://<package>/conversation/private.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static RongIM instance;
    private static UserInfoProvider userInfoProvider;

    private final List<Conversation> conversations = new ArrayList<>();
    private final RongIMClient client = new RongIMClient(conversations);
    private String userId;
    private boolean connected;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** The token is "rc-<userId>-<anything>"; any other text is refused as incorrect. */
    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        final String id = userIdOf(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub only ever answers onTokenIncorrect or onSuccess, whereas the real
                // client also reports network and server failures through onError.
                if (id == null) {
                    callback.onTokenIncorrect();
                    return;
                }
                // Another user starts with an empty conversation list.
                if (instance == null || !id.equals(instance.userId)) {
                    instance = new RongIM();
                    instance.userId = id;
                }
                instance.connected = true;
                callback.onSuccess(id);
            }
        });
    }

    private static String userIdOf(String token) {
        if (token == null || !token.startsWith("rc-")) return null;
        int end = token.indexOf('-', 3);
        return end > 3 ? token.substring(3, end) : null;
    }

    /** Null until the first successful connect. */
    public static RongIM getInstance() {
        return instance;
    }

    /**
     * isCacheUserInfo is ignored here, while the real kit uses it to decide whether to cache the
     * user info the provider returns.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /** Signs the user out: forgets the user and the conversations. */
    public void logout() {
        connected = false;
        userId = null;
        synchronized (conversations) {
            conversations.clear();
        }
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        synchronized (conversations) {
            for (int i = conversations.size() - 1; i >= 0; i--) {
                if (conversations.get(i).getTargetId().equals(targetId)) conversations.remove(i);
            }
            conversations.add(0, new Conversation(Conversation.ConversationType.PRIVATE, targetId, title));
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName() + "/conversation/private?targetId="
                + Uri.encode(targetId) + "&title=" + Uri.encode(title));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
