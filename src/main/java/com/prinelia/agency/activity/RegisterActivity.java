/*
 * Registers a new account from a phone number, an SMS verification code and a password entered
 * twice. Requesting a code starts a one-second countdown on the code button, driven by mRunnale on
 * mHandler, with number as the shared counter. A new code can be requested only once that counter
 * is back at 60. Registering validates the inputs locally, hashes the password with SHA-256 and
 * posts the phone, code and hash; a resolved success closes the screen. onDestroy removes any
 * pending countdown tick.
 */
package com.prinelia.agency.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import io.simi.widget.RectangleButton;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText loginNumber;
    private EditText loginPsd;
    private EditText loginPsdAg;
    private EditText editPhoneCode;
    private RectangleButton registerButton;
    private Button editPhoneCodeButton;

    /**
     * Seconds left in the countdown; 60 means idle, and mRunnale resets it to 60 when the count
     * reaches zero.
     */
    private int number = 60;
    private int countdownColor;
    private int readyColor;
    /**
     * Created on the main thread together with the activity, so countdown ticks run on the UI
     * thread and can update the button directly.
     */
    private Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        setTitle("用户注册");

        /** init **/
        ResolveHelper.newInstance(this);
        // Background colors for the code button: gray while counting down, red when a new code can
        // be requested.
        countdownColor = getResources().getColor(R.color.GRAY);
        readyColor = getResources().getColor(R.color.RED);

        loginNumber = (EditText) findViewById(R.id.loginNumber);
        loginPsd = (EditText) findViewById(R.id.loginPsd);
        loginPsdAg = (EditText) findViewById(R.id.loginPsdAg);
        editPhoneCode = (EditText) findViewById(R.id.editPhoneCode);
        registerButton = (RectangleButton) findViewById(R.id.registerButton);
        editPhoneCodeButton = (Button) findViewById(R.id.editPhoneCodeButton);

        registerButton.setOnClickListener(this);
        editPhoneCodeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any queued tick so the runnable does not touch the button after the activity is
        // gone.
        mHandler.removeCallbacks(mRunnale);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerButton:
                register();
                break;
            case R.id.editPhoneCodeButton:
                getCode();
                break;
        }
    }

    private void getCode() {
        // Any other value means a countdown is running, so taps during it are ignored.
        if (number == 60) {
            sendCodeToPhone();
        }
    }

    private void register() {
        // phone
        String phone = loginNumber.getText().toString().trim().replace(" ", "");
        // code
        String code = editPhoneCode.getText().toString().trim();

        String loginPsdString = loginPsd.getText().toString().trim();


        // Both entries are trimmed the same way before they are compared.
        String loginPsdAgainString = loginPsdAg.getText().toString().trim();
        // Runs before any phone or code check, so a mismatch is reported first; two empty entries
        // pass here and are caught only at the password step further down.
        if (!loginPsdAgainString.equals(loginPsdString)){
            ResolveHelper.onFailed("输入的密码不一致");
            return;
        }

        // The checks run in order and only the first failure is reported; for example, "138 0013
        // 8000" becomes "13800138000", which is 11 characters starting with 1 and passes.
        if (TextUtils.isEmpty(phone)) {
            ResolveHelper.onFailed("忘记填写手机号啦");
        } else if (phone.length() != 11) {
            ResolveHelper.onFailed("手机长度不对");
        } else if (!phone.startsWith("1")) {
            ResolveHelper.onFailed("手机号码肯定1开头");
        } else if (TextUtils.isEmpty(code)) {
            ResolveHelper.onFailed("忘记填写验证码了！");
        } else if (code.length() != 6) {
            ResolveHelper.onFailed("验证码是6位数！");
        } else if (!StringUtils.isNumber(code)) {
            // The code must be exactly six characters, all digits: "012345" passes, while "12345a"
            // fails here.
            ResolveHelper.onFailed("验证码只能是数字！");
        } else {
            // params
            HttpParams params = new HttpParams();
            params.put("phone", phone);
            params.put("inviteCode", code);
            if (!TextUtils.isEmpty(loginPsdString)) {
                // Only the SHA-256 hash of the password goes into the request, not the typed text.
                params.put("password", StringUtils.encryptSHA256(loginPsdString));
            }else {
                // Reached only after the phone and code have passed, so an empty password is
                // reported last and no request is sent.
                Toast.makeText(this, "密码不可以为空", Toast.LENGTH_LONG).show();
                return;
            }
            // request http
            EKZClient.newTask(HTTP.POST, EKZClient.URL.REGISTER, params, new OnHttpResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String response) {
                    ResolveHelper.onResolve(response, new OnResolveListener() {
                        @Override
                        public void success(String d) {
                            ResolveHelper.onSuccess("注册成功，可以进行登录啦!");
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
                public void onFailure(Exception e) {
                    // Logs the exception before telling the user to check the network.
                    ResolveHelper.e(e.toString());
                    // show error
                    ResolveHelper.onError("请检查网络是否通畅");
                }
            });
        }
    }

    /**
     * 发送验证码到手机上
     */
    private void sendCodeToPhone() {
        // Normalised the same way as in register, so the same input is read identically in both
        // places.
        final String phone = loginNumber.getText().toString().trim().replace(" ", "");

        if (phone != null && !TextUtils.isEmpty(phone)) {
            // 手机号码不为空
            if (StringUtils.isNumber(phone) && phone.length() == 11 && phone.startsWith("1")) {
                // Unlike register, this path also requires all digits; the phone is passed as its
                // own argument, with no params.
                EKZClient.newTask(HTTP.GET, EKZClient.URL.INVITE_CODE, phone, null, new OnHttpResponseListener() {
                    @Override
                    public void onStart() {
                        // The countdown starts when the request starts, not when the code is
                        // confirmed sent, so a failed request still holds the button until the
                        // count ends.
                        mHandler.post(mRunnale);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        ResolveHelper.onResolve(response, new OnResolveListener() {
                            @Override
                            public void success(String d) {
                                ResolveHelper.onSuccess("验证码获取成功，请注意查收");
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
                    public void onFailure(Exception e) {
                        ResolveHelper.onError("请检查网络是否通畅");
                    }
                });
            } else {
                // err
                ResolveHelper.onFailed("新手机号格式错误");
            }
        } else {
            ResolveHelper.onFailed("未填写新手机号");
        }
    }

    private Runnable mRunnale = new Runnable() {

        @Override
        public void run() {
            // Decrements first: starting from 60, the first tick runs at once and shows 59, then
            // one tick per second down to 1. The tick that reaches 0 restores the label and color
            // and resets number to 60, which lets getCode send again.
            number--;
            if (number > 0) {
                editPhoneCodeButton.setText(number + "秒重新获取");
                editPhoneCodeButton.setBackgroundColor(countdownColor);
                mHandler.postDelayed(mRunnale, 1000);
            } else {
                editPhoneCodeButton.setText("获取验证码");
                editPhoneCodeButton.setBackgroundColor(readyColor);
                number = 60;
                // Clears any tick still queued so the countdown cannot continue past the reset.
                mHandler.removeCallbacks(mRunnale);
            }
        }
    };

}
