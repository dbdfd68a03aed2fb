/*
 * Sign-in screen, which also links to the register and find-password screens. On create it signs
 * in with the saved account through LoginManager unless EKZCore.isLoginOut is set; the login
 * button signs in with the typed phone, spaces removed, and password. Both paths share
 * loginListener, which opens MainActivity with the server response or just dismisses the loading
 * dialog. The forget link passes the typed phone and password on to FindMyPsdActivity when they
 * look usable.
 */
package com.prinelia.agency.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.dialog.LoadingActionDialog;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZCore;
import com.prinelia.agency.utils.LoginManager;

import io.simi.widget.RectangleButton;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText loginNumber, loginPsd;
	private TextView loginRegister, loginForget;
	private RectangleButton loginButton;
	private String phone, password;
	/**
	 * Built once in onCreate; shown for a manual sign-in and dismissed by the listener or the back
	 * key.
	 */
	private LoadingActionDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		dialog=new LoadingActionDialog(LoginActivity.this, "正在登陆中,请稍候...");
		loginNumber = (EditText) findViewById(R.id.loginNumber);
		loginPsd = (EditText) findViewById(R.id.loginPsd);
		loginRegister = (TextView) findViewById(R.id.loginRegister);
		loginForget = (TextView) findViewById(R.id.loginForget);
		loginButton = (RectangleButton) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(this);
		loginRegister.setOnClickListener(this);
		loginForget.setOnClickListener(this);
		loginNumber.addTextChangedListener(mTextWatcher);
		// Signs in with the saved account, unless the user was just sent back here to sign in.
		if (!EKZCore.isLoginOut) {
			LoginManager.getInstance(this).login(loginListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginButton:
			// Shown before the call; loginListener dismisses it in both of its outcomes.
			dialog.show();
			phone = loginNumber.getText().toString().trim()
					.replace(" ", "");
			password = loginPsd.getText().toString().trim();
			// The text watcher adds spaces to the number, so they are removed before it is sent.
			LoginManager.getInstance(this).login(phone, password,loginListener);
			break;
		case R.id.loginRegister:
			startActivity(new Intent(this, RegisterActivity.class));
			break;

		case R.id.loginForget:
			Intent intent = new Intent(this, FindMyPsdActivity.class);
			// the number field holds the formatted "xxx xxxx xxxx" text, 13 chars
			phone = loginNumber.getText().toString();
			password = loginPsd.getText().toString().trim();
			if (!TextUtils.isEmpty(phone)
					&& phone.length() == 13
					&& phone.startsWith("1")
					) {
				intent.putExtra("phone", phone);
			}
			// Forwarded only when 6 to 14 characters long (more than 5, fewer than 15).
			if (!TextUtils.isEmpty(password) && password.length() < 15
					&& password.length() > 5) {
				intent.putExtra("password", password);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once, dismisses the dialog if it is showing, and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds a space after the 3rd and 7th digit as they are typed, producing the 13-character "xxx
	 * xxxx xxxx" form that the forget-password check expects.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if ((start == 2 && s.length() == 3)
					|| (start == 7 && s.length() == 8)) {
				loginNumber.setText(s + " ");
				Selection.setSelection(loginNumber.getText(), s.length() + 1);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Shared by the automatic and the manual sign-in. success passes the response string to
	 * MainActivity as "response" and closes this screen; toLogin only dismisses the dialog, so the
	 * user stays here to sign in.
	 */
	LoginManager.LoginListener loginListener=new LoginManager.LoginListener() {
		
		@Override
		public void success(String string) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.putExtra("response", string);
			startActivity(intent);
			finish();
			dialog.dismiss();
		}
		
		@Override
		public void toLogin() {
			dialog.dismiss();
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
}
