/*
 * Builds a user profile from a JSON object, mapping the literal text "null" in optional string
 * fields to an empty string, converting bindTime to epoch milliseconds, and splitting the bankAnts
 * array into an alipy account and a bank account. Parsing runs inside one try block: the first
 * JSONException is logged and ends parsing, leaving every later field at its default, so a Member
 * can come back partly filled without the caller being told. storeEntities and coutrycode are not
 * read from JSON and change only through their setters.
 */
package com.prinelia.agency.model;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	private   long id;
	private   long bindTime;
	private   int coin;
	private   int interestCode;
	private   boolean isIHO;
	private   String name;
	private   String head;
	private   String gender;
	private   String age;
	private   String realName;
	private   String realCode;
	private   String phone;
	private   boolean isRequireJob;
	private   String cityName;
	private   String cityCode;
	private   String device;
	private   String interestName;
	private   BankEntity alipy;
	private   BankEntity bank;
	private   String coutrycode;	
	private   String jobNum;
	private   boolean isFindStore = false;
	/**
	 * Starts as an empty Vector, so getStoreEntities returns null only after setStoreEntities has
	 * been given null.
	 */
	private   Vector<StoreEntity>  storeEntities = new Vector<>();

	public Member(JSONObject jObject) {
		try {
			// Order matters: these required keys come first, and a failure on any of them stops
			// all later parsing, including the bank accounts.
			this.id = jObject.getLong("id");
			this.coin = jObject.getInt("coin");
			this.interestCode = jObject.getInt("interestJobCode");		
			this.name = jObject.getString("username");
			this.head = jObject.getString("headPicUrl");
			this.gender = jObject.getString("gender");
			this.isRequireJob = jObject.getBoolean("isRequierdJob");
			this.isIHO = jObject.getBoolean("isIho");
			this.setPhone(jObject.getString("telphone"));
			// A value whose text is "null" becomes an empty string here, so views can show it
			// without a null check. Fields read above, such as name, head and gender, keep the
			// text "null" unchanged.
			String age = jObject.getString("age");
			this.age = age.equals("null") ? "" : age;
			String realName = jObject.getString("realName");
			this.realName = realName.equals("null") ? "" : realName;
			String realCode= jObject.getString("idCard");
			this.realCode = realCode.equals("null") ? "" : realCode;
			String jobNum= jObject.getString("jobNum");
			this.jobNum = jobNum.equals("null") ? "" :  jobNum;
			try {
				// The flag is optional: a missing key or a non-boolean value drops into this catch
				// and leaves false, without aborting the outer parse.
				this.isFindStore = jObject.getBoolean("isfindStore");
			}catch (Exception e) {
				this.isFindStore = false;
			}
			// bindTime itself is required; getString throws if the key is absent, which ends the
			// outer parse.
			String bindTime= jObject.getString("bindTime");

			try {
				// The pattern carries no zone, so the text is read in the device's default time
				// zone. An unparsable value gives 0 instead of aborting.
				SimpleDateFormat bindSimpleDateFormat   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINESE);
				Date bindDate =  bindSimpleDateFormat.parse(bindTime);
				this.bindTime =bindDate.getTime();
			} catch (ParseException e) {
				this.bindTime = 0;
			}
			String cityName= jObject.getString("cityName");
			this.cityName = cityName.equals("null") ? "" : cityName;

			String cityId= jObject.getString("cityId");
			this.cityCode = cityId.equals("null") ? "" : cityId;

			String deviceFlag= jObject.getString("deviceFlag");
			this.device = deviceFlag.equals("null") ?  "" : deviceFlag;

			String interestJobName= jObject.getString("interestJobName");
			this.interestName = interestJobName.equals("null") ?  "" :interestJobName;

			// An empty array leaves both alipy and bank null. When several entries share a kind,
			// each overwrites the last, so the final one in array order wins.
			JSONArray bankAnts = jObject.getJSONArray("bankAnts");
			if (bankAnts.length() > 0) {
				for (int i = 0; i < bankAnts.length(); i++) {
					JSONObject iJsonObject = bankAnts.getJSONObject(i);
					BankEntity bankEntity = new BankEntity();
					bankEntity.id = iJsonObject.getLong("id");
					bankEntity.type = iJsonObject.getString("bankType");
					bankEntity.name = iJsonObject.getString("bankName");
					bankEntity.account = iJsonObject.getString("bankAccount");
					bankEntity.owner = iJsonObject.getString("accountName");
					// Type "28" goes to alipy and every other type goes to bank.
					if(bankEntity.type.equals("28")){
						this.alipy = bankEntity;						
					}else{
						this.bank = bankEntity;
					}					
				}
			}
		} catch (JSONException e) {
			// Logs at verbose level with tag "log"; the constructor then completes normally with
			// whatever fields were set before the failure.
			Log.v("log", e.toString());
		}

	}
	public boolean getIsFindStore() {
		return isFindStore;
	}

	public  Vector<StoreEntity> getStoreEntities() {
		return storeEntities;
	}
	public void setStoreEntities(Vector<StoreEntity> storeEntities) {
		this.storeEntities = storeEntities;
	}

	public void setIsFindStore(boolean isFindStore) {
		this.isFindStore = isFindStore;
	}

	public String getCoutrycode() {
		return coutrycode;
	}

	public void setCoutrycode(String coutrycode) {
		this.coutrycode = coutrycode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getRealCode() {
		return realCode;
	}

	public void setRealCode(String realCode) {
		this.realCode = realCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isRequireJob() {
		return isRequireJob;
	}

	public void setRequireJob(boolean require) {
		this.isRequireJob = require;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public BankEntity getAlipy() {
		return alipy;
	}

	public void setAlipy(BankEntity alipy) {
		this.alipy = alipy;
	}

	public BankEntity getBank() {
		return bank;
	}

	public void setBank(BankEntity bank) {
		this.bank = bank;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}


	public int getInterestCode() {
		return interestCode;
	}

	public void setInterestCode(int interestCode) {
		this.interestCode = interestCode;
	}

	public String getInterestName() {
		return interestName;
	}

	public void setInterestName(String interestName) {
		this.interestName = interestName;
	}

	public boolean isIHO() {
		return isIHO;
	}

	public void setIHO(boolean iHO) {
		this.isIHO = iHO;
	}

	public String getJobNum() {
		return jobNum;
	}
	public void setJobNum(String jobNum) {
		this.jobNum = jobNum;
	}
	

	public long getBindTime() {
		return bindTime;
	}

	public void setBindTime(long bindTime) {
		this.bindTime = bindTime;
	}

}
