// Stand-in for the IM client (RongIMClient): the connect callback, error codes and the
// in-memory conversation list that RongIM keeps.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

public class RongIMClient {
    private final List<Conversation> conversations;

    public RongIMClient(List<Conversation> conversations) {
        this.conversations = conversations;
    }

    /** A copy of the conversations, newest first. */
    public List<Conversation> getConversationList() {
        synchronized (conversations) {
            return new ArrayList<>(conversations);
        }
    }

    public enum ErrorCode {
        NET_UNAVAILABLE, TOKEN_INCORRECT, SERVER_UNAVAILABLE, UNKNOWN
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onFail(int errorCode);

        public abstract void onFail(ErrorCode errorCode);
    }
}
