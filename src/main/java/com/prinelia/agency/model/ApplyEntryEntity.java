/*
 * Builds one entry-application record from a JSON object, turning the numeric gender into a
 * display character and the entry time into a zero-padded yyyy-MM-dd string. Every key is read
 * with a throwing getter, so a missing or mistyped field aborts construction with JSONException.
 * After construction the object is a plain mutable bean.
 */
package com.prinelia.agency.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyEntryEntity {
	private long                 id;
	private long                 memberId;
    private String               headPhoto;
	private String               nickName;
	private String               gender;
	private String               telPhone;
	private String               applyTime;
	private long                 applyTimeMonth;
	private long                 applyTimeDays;
	private String               companyName;
	private int                  status;
	private String               remark;

	public ApplyEntryEntity(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getLong("id");
		this.memberId = jsonObject.getLong("memberId");
		this.headPhoto = jsonObject.getString("headUrl");
		this.nickName = jsonObject.getString("userName");
		this.companyName = jsonObject.getString("companyName");
		this.telPhone = jsonObject.getString("telphone");
		// Only 1 maps to "男"; every other value, including 0 or 2, maps to "女".
		this.gender =  jsonObject.getInt("gender") == 1 ? "男" : "女";
		this.status = jsonObject.getInt("status");
		this.remark = jsonObject.getString("remark");
        String time = jsonObject.getString("entryTime");

		// 入职时间就是直接以字符串显示
		SimpleDateFormat sdf   = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		Date entryDate=null;
		try {
			entryDate = sdf.parse(time);
			DateFormat padded = new SimpleDateFormat("yyyy-MM-dd");
			this.applyTime = padded.format(entryDate);
		} catch (ParseException e) {
			// On a parse failure applyTime stays null, so callers must handle a null time. The
			// month and day fields are zero here and are also left at zero when parsing succeeds.
			this.applyTimeMonth = 0;
			this.applyTimeDays = 0;
		}

	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public long getApplyTimeMonth() {
		return applyTimeMonth;
	}

	public void setApplyTimeMonth(long applyTimeMonth) {
		this.applyTimeMonth = applyTimeMonth;
	}

	public long getApplyTimeDays() {
		return applyTimeDays;
	}

	public void setApplyTimeDays(long applyTimeDays) {
		this.applyTimeDays = applyTimeDays;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
