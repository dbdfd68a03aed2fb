/*
 * Resets a forgotten password using the phone number, a new password and a six-digit SMS code. The
 * code button sends a GET to the valid-code endpoint and starts a 60-second countdown kept in
 * number, which also blocks new requests until it is back at 60. The reset button validates all
 * three fields and sends a PUT to the reset-password endpoint with the password SHA-256 hashed,
 * closing on success. The "phone" and "password" intent extras prefill the fields, and a text
 * watcher spaces the phone number as 3-4-4 digits while it is typed.
 */
package com.prinelia.agency.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinelia.agency.R;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.utils.StringUtils;

public class FindMyPsdActivity extends BaseActivity implements View.OnClickListener {

	private EditText findCode, findNumber, findPsd;
	private ImageView findPsdShow;
	private Button findButton, findCodeButton;
	private String phone, password, code;
	/**
	 * Read once in onCreate: the button background while counting down, and while a new code can
	 * be requested.
	 */
	private int countdownColor, readyColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		resolveHelper = ResolveHelper.newInstance(this);
		
		setTitle("找回密码");

		findNumber = (EditText) findViewById(R.id.findNumber);
		findPsd = (EditText) findViewById(R.id.findPsd);
		findCode = (EditText) findViewById(R.id.findCode);

		findPsdShow = (ImageView) findViewById(R.id.findPsdShow);
		findButton = (Button) findViewById(R.id.findButton);
		findCodeButton = (Button) findViewById(R.id.findCodeButton);

		findPsdShow.setOnClickListener(this);
		findButton.setOnClickListener(this);
		findCodeButton.setOnClickListener(this);

		countdownColor = getResources().getColor(R.color.GRAY);
		readyColor = getResources().getColor(R.color.RED);

		// The tag holds the show flag read by show(); false means the next tap switches the field
		// to plain text.
		findPsdShow.setTag(false);

		// Registered before the prefill, but setText replaces the whole text with start 0, so an
		// already spaced number such as "138 0013 8000" gets no extra spaces.
		findNumber.addTextChangedListener(mTextWatcher);
		
		findNumber.setText(getIntent().getStringExtra("phone"));
		findPsd.setText(getIntent().getStringExtra("password"));

		// Puts the cursor at the end of each prefilled field.
		Selection.setSelection(findPsd.getText(), findPsd.getText().length());
		Selection.setSelection(findNumber.getText(), findNumber.getText()
				.length());
	}

	/**
	 * Flips between plain text and password input. With the tag false the field becomes
	 * TYPE_CLASS_TEXT, the tag becomes true and the password_show icon is set; the next tap
	 * reverses all three.
	 */
	private void show() {
		boolean show = (Boolean) findPsdShow.getTag();
		findPsd.setInputType(!show ? InputType.TYPE_CLASS_TEXT
				: (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
		findPsdShow.setTag(!show);
		findPsdShow.setImageResource(show ? R.drawable.password_not_show
				: R.drawable.password_show);
		// Puts the cursor back at the end after the input type changes.
		Selection.setSelection(findPsd.getText(), findPsd.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findPsdShow:
			show();
			break;
		case R.id.findCodeButton:
			getCode();
			break;
		case R.id.findButton:
			codeLogin();
			break;

		default:
			break;
		}
	}

	/**
	 * Seconds left on the countdown; 60 means no countdown is running, which getCode checks before
	 * sending.
	 */
	private int number = 60;
	private Handler mHandler = new Handler();
	private Runnable mRunnale = new Runnable() {

		@Override
		public void run() {
			// Pre-decrement, so the first run shows 59; the runnable reposts itself every 1000 ms
			// until number reaches 0, then resets the label, the color and number to 60.
			if (--number > 0) {
				findCodeButton.setText(number + "秒重新获取");
				findCodeButton.setBackgroundColor(countdownColor);
				mHandler.postDelayed(mRunnale, 1000);
			} else {
				findCodeButton.setText("获取验证码");
				findCodeButton.setBackgroundColor(readyColor);
				number = 60;
				mHandler.removeCallbacks(mRunnale);
			}

		}
	};

	/**
	 * Spaces are removed from the phone, so "138 0013 8000" becomes 11 digits starting with 1. The
	 * password must be 6 to 15 characters and the code exactly six digits; the first failed check
	 * shows a toast and nothing is sent.
	 */
	private void codeLogin() {
		code = findCode.getText().toString().trim();
		phone = findNumber.getText().toString().trim().replace(" ", "");
		password = findPsd.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号不可以为空哦！", Toast.LENGTH_SHORT).show();
		} else if (phone.length() != 11) {
			Toast.makeText(this, "手机号码长度不对啦！", Toast.LENGTH_SHORT).show();
		} else if (!phone.startsWith("1")) {
			Toast.makeText(this, "手机号码开头肯定是1啦！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "忘记填写密码啦！", Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(this, "密码太短很不安全！", Toast.LENGTH_SHORT).show();
		} else if (password.length() > 15) {
			Toast.makeText(this, "这么长的密码肯定记不住！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "忘记填写验证码了！", Toast.LENGTH_SHORT).show();
		} else if (code.length() != 6) {
			Toast.makeText(this, "验证码是6位数！", Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.isNumber(code)) {
			Toast.makeText(this, "验证码只能是数字！", Toast.LENGTH_SHORT).show();
		} else {
			HttpParams params = new HttpParams();
			params.put("phone", phone);
			// Only the SHA-256 hash of the password is sent.
			params.put("passWord", StringUtils.encryptSHA256(password));
			params.put("validCode", code);
			EKZClient.newTask(HTTP.PUT, EKZClient.URL.RESET_PASSWORD, params,
					new OnHttpResponseListener() {

						@Override
						public void onSuccess(String s) {
							resolveHelper.onResolve(s,
									new OnResolveListener() {

										@Override
										public void success(String response) {
											Toast.makeText(
													FindMyPsdActivity.this,
													"恭喜！密码修改成功！！",
													Toast.LENGTH_SHORT).show();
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
							ResolveHelper.onError("请检查网络是否通畅");
						}
					});
		}
	}

	/**
	 * Taps during a countdown (number below 60) are ignored.
	 */
	private void getCode() {
		if (number == 60) {
			sendCodeToPhone();
		}
	}

	private void sendCodeToPhone() {
		String phoneNumber = findNumber.getText().toString().trim().replace(" ", "");
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, "忘记填写手机号码啦", Toast.LENGTH_SHORT).show();
		} else if (phoneNumber.length() != 11) {
			Toast.makeText(this, "手机号码长度不对啦", Toast.LENGTH_SHORT).show();
		} else if (!phoneNumber.startsWith("1")) {
			Toast.makeText(this, "手机号码开头肯定是1啦", Toast.LENGTH_SHORT).show();
		} else {
			// The phone number is passed as its own argument, with no params.
			EKZClient.newTask(HTTP.GET, EKZClient.URL.VALID_CODE, phoneNumber, null,
					new OnHttpResponseListener() {

						@Override
						public void onSuccess(String s) {
							resolveHelper.onResolve(s,
									new OnResolveListener() {

										@Override
										public void success(String response) {
											Toast.makeText(
													FindMyPsdActivity.this,
													"验证码获取成功，请注意查收",
													Toast.LENGTH_SHORT).show();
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
							// The countdown starts when the request starts, before any reply, so
							// it runs whatever the outcome.
							mHandler.post(mRunnale);
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onFailure(Exception e) {
							ResolveHelper.onError("请检查网络是否通畅");
						}
					});
		}
	}

	/**
	 * Assigned in onCreate and used by the response callbacks.
	 */
	private ResolveHelper resolveHelper;
	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Adds a space after the 3rd and 7th digit as they are typed: typing the third digit
			// (start 2, length 3) gives "138 ", and the digit at index 7 (length 8) gives "138
			// 0013 ", 13 characters in all. The setText here fires the watcher again with start 0,
			// so it does not repeat.
			if ((start == 2 && s.length() == 3)
					|| (start == 7 && s.length() == 8)) {
				findNumber.setText(s + " ");
				Selection.setSelection(findNumber.getText(), s.length() + 1);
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

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending countdown tick so the runnable does not run after the activity is
		// destroyed.
		mHandler.removeCallbacks(mRunnale);
		super.onDestroy();
	}
}
