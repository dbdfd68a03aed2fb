package com.prinelia.agency.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification from MESSAGE_LIST. Type 2 messages point at an agency, whose coordinates may be
 * missing.
 */
public class MessageEntity {
    private int type;
    private String content;
    private String datetime;
    private String latitude;
    private String longitude;

    /**
     * type, content and datetime are required; a missing one throws JSONException.
     */
    public MessageEntity(JSONObject jsonObject) throws JSONException {
        this.type = jsonObject.getInt("type");
        this.content = jsonObject.getString("content");
        // Milliseconds, read as text for EKZMethod.formatTime.
        this.datetime = jsonObject.getString("datetime");
        // A missing or null coordinate becomes "".
        String lat = jsonObject.optString("latitude", "");
        String lng = jsonObject.optString("longitude", "");
        this.latitude = lat.equals("null") ? "" : lat;
        this.longitude = lng.equals("null") ? "" : lng;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
