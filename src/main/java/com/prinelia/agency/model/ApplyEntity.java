package com.prinelia.agency.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pending application from APPLY. Every key read here is required; a missing one throws
 * JSONException and no entity is built.
 */
public class ApplyEntity {
    private long id;
    private long memberId;
    private String headPhoto;
    private String nickName;
    private String companyName;
    private String telPhone;
    private String applyTime;

    public ApplyEntity(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("id");
        this.memberId = jsonObject.getLong("memberId");
        // A JSON null arrives as the text "null", not as a Java null.
        this.headPhoto = jsonObject.getString("headUrl");
        this.nickName = jsonObject.getString("userName");
        this.companyName = jsonObject.getString("companyName");
        this.telPhone = jsonObject.getString("telphone");
        String time = jsonObject.getString("applyTime");
        // "yyyy-MM-dd HH:mm:ss" is shown as "MM-dd HH:mm"; text in another form is shown as it is.
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).parse(time);
            this.applyTime = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE).format(date);
        } catch (ParseException e) {
            this.applyTime = time;
        }
    }

    public long getId() {
        return id;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public String getApplyTime() {
        return applyTime;
    }
}
