package com.prinelia.agency.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on the store from COMMENT_STORE, with the store's reply if there is one.
 */
public class CommentStoreEntity {
    private long id;
    private String headUrl;
    private String content;
    private float score;
    private String time;
    private String replyContent;

    /**
     * id, headUrl, content, score and time are required; a missing one throws JSONException.
     */
    public CommentStoreEntity(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("id");
        this.headUrl = jsonObject.getString("headUrl");
        this.content = jsonObject.getString("content");
        this.score = (float) jsonObject.getDouble("score");
        // Milliseconds, read as text for EKZMethod.formatTime.
        this.time = jsonObject.getString("time");
        // No reply yet: the key is missing, null or empty, and all of them become "".
        String reply = jsonObject.optString("rcUser", "");
        this.replyContent = reply.equals("null") ? "" : reply;
    }

    public long getId() {
        return id;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getContent() {
        return content;
    }

    public float getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }

    public String getReplyContent() {
        return replyContent;
    }
}
