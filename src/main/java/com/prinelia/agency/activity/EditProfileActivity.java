/*
 * Lets the user edit the Member passed in the "member" intent extra and sends the changes to the
 * server. onCreate fills the fields from that member and highlights its gender; gender taps change
 * the in-memory member right away, while the text fields are only read when submit runs. submit
 * validates the input, copies each non-empty field into both the member and a PUT request to the
 * update-user endpoint, and on a successful reply returns the same member object to the caller and
 * closes.
 */
package com.prinelia.agency.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.model.Member;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.IDCard;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.utils.StringUtils;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

	private EditText profileAge, profileUserName, profileRealName, profileRealCode;
	private TextView profileGenderFemale, profileGenderMale;
	private Button profileButton;
	/**
	 * The one object this screen edits: gender clicks and submit change it in place, and it is
	 * sent back as the result.
	 */
	private Member member;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		profileUserName = (EditText) findViewById(R.id.profileUserName);
		profileAge = (EditText) findViewById(R.id.profileAge);
		profileRealName = (EditText) findViewById(R.id.profileRealName);
		profileRealCode = (EditText) findViewById(R.id.profileRealCode);

		profileGenderFemale = (TextView) findViewById(R.id.profileGenderFemale);
		profileGenderMale = (TextView) findViewById(R.id.profileGenderMale);
		profileButton = (Button) findViewById(R.id.profileButton);

		profileGenderFemale.setOnClickListener(this);
		profileGenderMale.setOnClickListener(this);
		profileButton.setOnClickListener(this);

		setTitle("修改资料");

		// Null when the caller gave no "member" extra; an error is then shown and the screen
		// closes before any field is read from it.
		member = (Member) getIntent().getSerializableExtra("member");

		// Created here, before the first ResolveHelper call below.
		ResolveHelper.newInstance(this);

		if (member == null) {
			ResolveHelper.onError("数据出错，请重新打开此页面");
			finish();
			return;
		}
		profileAge.setText(member.getAge());
		profileUserName.setText(member.getName());
		profileRealName.setText(member.getRealName());
		profileRealCode.setText(member.getRealCode());
		// Gender "1" highlights male; any other value highlights female.
		if (member.getGender().equals("1")) {
			profileGenderMale.setTextColor(0xff009efc);
		} else {
			profileGenderFemale.setTextColor(0xff009efc);
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Gender taps set "1" or "2" and swap the two label colors; nothing reaches the server
		// until submit.
		case R.id.profileGenderMale:
			member.setGender("1");
			profileGenderMale.setTextColor(0xff009efc);
			profileGenderFemale.setTextColor(0xff636363);
			break;
		case R.id.profileGenderFemale:
			member.setGender("2");
			profileGenderMale.setTextColor(0xff636363);
			profileGenderFemale.setTextColor(0xff009efc);
			break;
		case R.id.profileButton:
			submit();
			break;
		default:
			break;
		}
	}
	/**
	 * Each rule only applies to a non-empty field, so a blank field passes and is left out of the
	 * request; the first failing rule shows its message and stops. Example: age "7" has length 1
	 * and is rejected, while "17" passes; a one-character real name is rejected. An ID number is
	 * checked by IDCard.verify.
	 */
	private void submit() {
		String username = profileUserName.getText().toString().trim();
		String age = profileAge.getText().toString().trim();
		String realname = profileRealName.getText().toString().trim();
		String realcode = profileRealCode.getText().toString().trim();

		if (!TextUtils.isEmpty(username) && StringUtils.isNumber(username)) {
			ResolveHelper.onFailed("昵称不能都是数字哟");
		} else if (!TextUtils.isEmpty(username) && username.length() < 2) {
			ResolveHelper.onFailed("昵称至少是两个字哟");
		} else if (!TextUtils.isEmpty(realname) && realname.length() == 1) {
			ResolveHelper.onFailed("姓名至少是两个字哟");
		} else if (!TextUtils.isEmpty(age) && age.length() == 1) {
			ResolveHelper.onFailed(age + "岁！难道你在读幼儿园？");
		} else if (!TextUtils.isEmpty(realcode)
				&& !new IDCard().verify(realcode)) {
			ResolveHelper.onFailed("身份证填写错误！");
		} else {
			HttpParams params = new HttpParams();

			// Gender is always sent, even when no text field was filled in.
			params.put("gender", member.getGender());
			if (!TextUtils.isEmpty(username)) {
				// The member is changed before the request goes out, but it is only handed back to
				// the caller in the success path.
				member.setName(username);
				params.put("username", username);
			}
			if (!TextUtils.isEmpty(age)) {
				member.setAge(age);
				params.put("age", age);
			}
			if (!TextUtils.isEmpty(realname)) {
				member.setRealName(realname);
				params.put("realName", realname);
			}
			if (!TextUtils.isEmpty(realcode)) {
				member.setRealCode(realcode);
				params.put("idCardNo", realcode);
			}

			EKZClient.newTask(HTTP.PUT, EKZClient.URL.UPDATE_USER, params,
					new OnHttpResponseListener() {

						@Override
						public void onSuccess(String resolve) {
							ResolveHelper
									.onResolve(resolve, new OnResolveListener() {

										@Override
										public void success(String response) {
											ResolveHelper.onSuccess("修改成功！");
											
											// 返回修改后所有新数据
											Intent intent = new Intent(
													EditProfileActivity.this,
													MainActivity.class);
											intent.putExtra("member", member);
											// The caller reads the updated member from the
											// "member" extra with result code 10000.
											setResult(10000, intent);

											finish();
										}

										@Override
										public void failed(String message) {

										}

										@Override
										public void error(String message) {

										}
									});
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onFailure(Exception e) {
							// On a network failure the screen stays open with the entered values,
							// so the user can retry.
							ResolveHelper.onError("请检查网络是否通畅");
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
