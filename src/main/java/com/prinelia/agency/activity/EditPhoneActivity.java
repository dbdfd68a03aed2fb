/*
 * Changes the account phone in two steps on one screen. The get-code button sends the new number
 * to INVITE_CODE and starts a countdown; submit sends the number and the six-digit code as a PUT
 * to EDIT_PHONE. The countdown state is shared by the number field, the mRunnale task and
 * mHandler. onClick asks for a code only while number is 60, so no second request goes out until
 * the countdown ends. A successful submit finishes the screen with result code 14000 and the new
 * number in the "phone" extra; a network failure only shows a message.
 */
package com.prinelia.agency.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.utils.StringUtils;

/**
 * Changes the account's phone: new phone and the SMS code sent to it. On success it returns
 * result 14000 with the new "phone", and SettingActivity sends the user to sign in.
 */
public class EditPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView editPhoneOld;
    private EditText editPhoneNew;
    private EditText editPhoneValidCode;
    private Button editPhoneGetCode;
    private Button editPhoneSubmit;

    /**
     * Countdown seconds. 60 means idle; any other value means a countdown is running.
     */
    private int number = 60;
    /**
     * Both colours are resolved once in onCreate, and each countdown tick sets one of them on the
     * button.
     */
    private int countdownColor;
    private int readyColor;
    /**
     * Created with the activity on the main thread, so posted ticks run on the UI thread and may
     * change the button.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);
        setTitle("修改手机号");

        /** init **/
        ResolveHelper.newInstance(this);
        countdownColor = getResources().getColor(R.color.GRAY);
        readyColor = getResources().getColor(R.color.RED);

        editPhoneOld = (TextView) findViewById(R.id.editPhoneOld);
        editPhoneNew = (EditText) findViewById(R.id.editPhoneNew);
        editPhoneValidCode = (EditText) findViewById(R.id.editPhoneValidCode);
        editPhoneGetCode = (Button) findViewById(R.id.editPhoneGetCode);
        editPhoneSubmit = (Button) findViewById(R.id.editPhoneSubmit);

        // The current number only labels the screen; submit and sendCodeToPhone read the new
        // number from editPhoneNew.
        editPhoneOld.setText("当前手机号：" + getIntent().getStringExtra("phone"));
        editPhoneGetCode.setOnClickListener(this);
        editPhoneSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editPhoneGetCode:
                // Taps during the countdown send nothing.
                if (number == 60) {
                    sendCodeToPhone();
                }
                break;
            case R.id.editPhoneSubmit:
                submit();
                break;
        }
    }

    private void submit() {
        // Inner spaces are removed too, so a number typed in groups of 3, 4 and 4 digits is
        // checked as 11 characters.
        final String phone = editPhoneNew.getText().toString().trim().replace(" ", "");
        String code = editPhoneValidCode.getText().toString().trim();

        // Checks run in order and only the first failure is shown.
        if (TextUtils.isEmpty(phone)) {
            ResolveHelper.onFailed("忘记填写手机号啦");
        } else if (phone.length() != 11) {
            ResolveHelper.onFailed("手机长度不对");
        } else if (!phone.startsWith("1")) {
            ResolveHelper.onFailed("手机号码肯定1开头");
        } else if (TextUtils.isEmpty(code)) {
            ResolveHelper.onFailed("忘记填写验证码了！");
        } else if (code.length() != 6) {
            // The code must be exactly 6 characters after trimming, and StringUtils.isNumber must
            // then accept it.
            ResolveHelper.onFailed("验证码是6位数！");
        } else if (!StringUtils.isNumber(code)) {
            ResolveHelper.onFailed("验证码只能是数字！");
        } else {
            HttpParams params = new HttpParams();
            params.put("phone", phone);
            params.put("validCode", code);
            // The final phone captured above is what the success callback returns, so the caller
            // gets the number that was sent, not any later edit of the field.
            EKZClient.newTask(HTTP.PUT, EKZClient.URL.EDIT_PHONE, params, new OnHttpResponseListener() {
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
                            ResolveHelper.onSuccess("手机号修改成功，请重新登录");
                            // 14000 is passed as the result code itself, in place of RESULT_OK, so
                            // the caller must test for that value.
                            setResult(14000, new Intent().putExtra("phone", phone));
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
                    ResolveHelper.e(e.toString());
                    ResolveHelper.onError("请检查网络是否通畅");
                }
            });
        }
    }

    /**
     * 发送验证码到新手机上
     */
    private void sendCodeToPhone() {
        // Spaces are removed the same way as in submit.
        String phone = editPhoneNew.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            ResolveHelper.onFailed("未填写新手机号");
        } else if (!StringUtils.isNumber(phone) || phone.length() != 11 || !phone.startsWith("1")) {
            ResolveHelper.onFailed("新手机号格式错误");
        } else {
            // This overload passes the phone as the id, so it becomes the last path segment, and
            // with null params the GET has no query.
            EKZClient.newTask(HTTP.GET, EKZClient.URL.INVITE_CODE, phone, null, new OnHttpResponseListener() {
                @Override
                public void onStart() {
                    // As in RegisterActivity, the countdown starts with the request.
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
                    // The countdown started in onStart keeps running after a failure, so the user
                    // waits for it to end before asking again.
                    ResolveHelper.onError("请检查网络是否通畅");
                }
            });
        }
    }

    /**
     * Each run lowers number by one and posts itself again one second later while number is above
     * 0; at 0 it resets number to 60, which reopens onClick's guard. Starting from 60, the first
     * run shows 59 at once, and the button is restored 59 seconds later.
     */
    private Runnable mRunnale = new Runnable() {

        @Override
        public void run() {
            // 59 shows at once, then one tick a second down to 0, which restores the button.
            number--;
            if (number > 0) {
                editPhoneGetCode.setText(number + "秒重新获取");
                editPhoneGetCode.setBackgroundColor(countdownColor);
                mHandler.postDelayed(mRunnale, 1000);
            } else {
                editPhoneGetCode.setText("获取验证码");
                editPhoneGetCode.setBackgroundColor(readyColor);
                number = 60;
                // Removes any other queued run of this task, so no tick follows the reset.
                mHandler.removeCallbacks(mRunnale);
            }
        }
    };
}
