/*
 * Settings screen that shows the installed version name and routes taps to password change, phone
 * change, the ID card view, a forced update check and logout. The Member passed under "member" in
 * the launching intent supplies the phone number for both edit screens and is forwarded to the ID
 * card screen. Results from the edit screens decide whether the user goes back to login or the
 * main screen restarts. A successful logout clears the stored user, signs out of the IM client,
 * opens login and exits the process.
 */
package com.prinelia.agency.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.model.Member;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZCore;
import com.prinelia.agency.utils.EKZData;
import com.prinelia.agency.utils.LoginManager;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private Activity activity = this;
	private TextView mSettingVersion,mSettingEditPassword,mSettingEditPhone,mSettingLogout,mSettingIDCard,mSettingCheckVersion;
	private Member member;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mSettingVersion = (TextView) findViewById(R.id.mSettingVersion);
		mSettingEditPassword = (TextView) findViewById(R.id.mSettingEditPassword);
		mSettingEditPhone = (TextView) findViewById(R.id.mSettingEditPhone);
		mSettingLogout = (TextView) findViewById(R.id.mSettingLogout);
		mSettingIDCard = (TextView) findViewById(R.id.mSettingIDCard);
		mSettingCheckVersion = (TextView) findViewById(R.id.mSettingCheckVersion);
		mSettingEditPassword.setOnClickListener(this);
		mSettingEditPhone.setOnClickListener(this);
		mSettingLogout.setOnClickListener(this);
		mSettingIDCard.setOnClickListener(this);
		mSettingCheckVersion.setOnClickListener(this);
		setTitle("安全与隐私");
		// Must be present in the launching intent: editPhone and editPassword call
		// member.getPhone() and throw NullPointerException without it.
		member = (Member) getIntent().getSerializableExtra("member");
		try {
			// Falls back to a fixed label if the package lookup throws NameNotFoundException.
			mSettingVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			mSettingVersion.setText("未知版本");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mSettingEditPassword:
			editPassword();
			break;
		case R.id.mSettingEditPhone:
			editPhone();
			break;
		case R.id.mSettingLogout:
			if (!LoginManager.isLogout) {

				LoginManager.getInstance(SettingActivity.this).logout(logoutListener);

			}
			// The screen closes whether or not a logout request was sent, without waiting for its
			// result.
			finish();
			break;
		case R.id.mSettingIDCard:
			lookIDCard();
			break;
		case R.id.mSettingCheckVersion:
			UmengUpdateAgent.forceUpdate(activity);
			break;
		default:
			break;
		}
	}

	private void lookIDCard() {
		Intent it = new Intent(activity, IDCardActivity.class);
		it.putExtra("member", member);
		startActivity(it);
	}

	private void editPhone() {
		Intent phoneIntent = new Intent(activity, EditPhoneActivity.class);
		phoneIntent.putExtra("phone", member.getPhone());
		// Request code 13000 marks the phone edit in onActivityResult, where only an "edited"
		// extra of true triggers a restart.
		startActivityForResult(phoneIntent, 13000);

	}
	private void editPassword() {
		Intent passwordIntent = new Intent(activity, EditPasswordActivity.class);
		passwordIntent.putExtra("phone", member.getPhone());
		// Request code 12000 marks the password edit; any non-null result for it sends the user
		// back to login.
		startActivityForResult(passwordIntent, 12000);
	}

	public static void killThisPackageIfRunning(final Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		activityManager.killBackgroundProcesses(packageName);
	}

	private LoginManager.LogoutListener logoutListener = new LoginManager.LogoutListener() {
		@Override
		public void success() {
			EKZCore.isLoginOut = true;
			EKZData.setUser("", "", SettingActivity.this);

			if (RongIM.getInstance() != null) {
				RongIM.getInstance().disconnect();
				RongIM.getInstance().logout();
			}

			Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
			startActivity(intent);
			// Ends the process right after starting login, so nothing after this line runs.
			System.exit(0);

		}

		@Override
		public void logoutFalse() {
			// do nothing
		}
	};
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result Intent skips all handling below, including the 14000 check.
		if (data != null) {


			// Result code 14000 forces a return to login whatever the request code, and the
			// switch below is skipped.
			if (resultCode == 14000) {
				EKZCore.isLoginOut = true;
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
				// The static MainActivity.activity must be set, or this throws; finishing it
				// together with this screen removes both behind the login screen.
				MainActivity.activity.finish();
				finish();
				return;
			}
			switch (requestCode) {
				case 12000:
					Intent it = new Intent(this, LoginActivity.class);
					startActivity(it);
					MainActivity.activity.finish();
					finish();
					break;
				case 13000:
					if (data.getBooleanExtra("edited", false)) {
						// restart
						com.prinelia.agency.utils.ActivityManager.getInstance().removeActivity();
						startActivity(new Intent(this, MainActivity.class));
						finish();
					}
					break;
			}
		}
		// Always forwarded to the superclass, except when the 14000 case above has already
		// returned.
		super.onActivityResult(requestCode, resultCode, data);
	}



}
