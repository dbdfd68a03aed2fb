/*
 * Holds one store's profile and counters. It is built either empty, through the no-arg constructor
 * and setters, or from a JSON object. The JSON constructor reads every field with a throwing
 * getter, so any missing key, or a value that cannot be read as the expected type, aborts
 * construction with JSONException. Setters overwrite their field with no checks.
 */
package com.prinelia.agency.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreEntity implements Serializable{

	private  long id;  //ID 
	private  String name; // 名称
	private  String address; // 地址
	private  String phone; //电话
	private  String summary; //概述
	private  String photoUrl;//头像
	private  String remark; //备注
	private  long hot;// 热度
	private  long fansCount;// 粉丝数量
	private  String autName; //真实姓名 	
	private  String autCard;//证件号码	
	private  long pv ;
	private  long sv ;
	private  long score ; //评分
	/**
	 * Leaves every field at its default (0 or null) for callers that fill the entity through
	 * setters.
	 */
	public StoreEntity() {
		
	}
	public StoreEntity(JSONObject jObject) throws JSONException {
		this.id = jObject.getLong("id");
		this.name = jObject.getString("name");
		// The address is nested: the top-level "address" key holds an object whose own "address"
		// string is kept, and other members of that object are dropped.
		JSONObject addressObject = jObject.getJSONObject("address");
		this.address = addressObject.getString("address");
		// JSON key names differ from field names here: "tel" feeds phone and "url" feeds photoUrl.
		this.phone = jObject.getString("tel");
		this.summary = jObject.getString("summary");
		this.photoUrl = jObject.getString("url");
		this.remark = jObject.getString("remark");
		this.hot = jObject.getLong("hot");
		this.fansCount = jObject.getLong("fansCount");
		this.autName = jObject.getString("autName");		
		this.autCard = jObject.getString("autCard");
		// pv, sv and score are read as longs, so a fractional JSON number is truncated toward zero
		// by getLong.
		this.pv = jObject.getLong("pv");
		this.sv = jObject.getLong("sv");
		this.score = jObject.getLong("score");	
	}
	public String getAutName() {
		return autName;
	}

	public void setAutName(String autName) {
		this.autName = autName;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public long getHot() {
		return hot;
	}
	public void setHot(long hot) {
		this.hot = hot;
	}
	public long getFansCount() {
		return fansCount;
	}
	public void setFansCount(long fansCount) {
		this.fansCount = fansCount;
	}

	public String getAutCard() {
		return autCard;
	}

	public void setAutCard(String autCard) {
		this.autCard = autCard;
	}

	public long getPv() {
		return pv;
	}

	public void setPv(long pv) {
		this.pv = pv;
	}

	public long getSv() {
		return sv;
	}

	public void setSv(long sv) {
		this.sv = sv;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}


}
