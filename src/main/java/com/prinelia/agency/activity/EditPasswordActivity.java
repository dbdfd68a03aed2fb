/*
 * Lets the signed-in user change the password. onCreate shows the account from the "phone" extra
 * and wires the submit button; onClick routes the tap to submit, which validates the three fields
 * and then sends one PUT through EKZClient. ResolveHelper is initialised with this screen in
 * onCreate, and every message and the reading of the server reply go through it. Only a reply that
 * ResolveHelper treats as success sets EKZCore.isLoginOut and finishes the screen with RESULT_OK.
 * A network failure only shows a message and leaves the screen open.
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
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.EKZCore;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.utils.StringUtils;

/**
 * Changes the password from the old one. On success it returns data to SettingActivity (request
 * 12000), which sends the user to sign in with the new password.
 */
public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView editPasswordPhone;
    private EditText editPasswordOld;
    private EditText editPasswordNew;
    private EditText editPasswordNewAg;
    private Button editPasswordSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        setTitle("修改密码");

        /** init **/
        ResolveHelper.newInstance(this);

        editPasswordPhone = (TextView) findViewById(R.id.editPasswordPhone);
        editPasswordOld = (EditText) findViewById(R.id.editPasswordOld);
        editPasswordNew = (EditText) findViewById(R.id.editPasswordNew);
        editPasswordNewAg = (EditText) findViewById(R.id.editPasswordNewAg);
        editPasswordSubmit = (Button) findViewById(R.id.editPasswordSubmit);

        // getStringExtra returns null when the caller passes no "phone", and string concatenation
        // then shows the text "null" after the label.
        editPasswordPhone.setText("账号：" + getIntent().getStringExtra("phone"));
        editPasswordSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button registers this listener, so the switch has a single case.
        switch (v.getId()) {
            case R.id.editPasswordSubmit:
                submit();
                break;
        }
    }

    private void submit() {
        // trim drops leading and trailing spaces, so a password of only spaces counts as empty,
        // and " abc123 " is checked and hashed as "abc123".
        String oldPassword = editPasswordOld.getText().toString().trim();
        String newPassword = editPasswordNew.getText().toString().trim();
        String newPasswordAg = editPasswordNewAg.getText().toString().trim();

        // Checks run in order and only the first failure is shown.
        if (TextUtils.isEmpty(oldPassword)) {
            ResolveHelper.onFailed("忘记填写原密码啦！");
        } else if (TextUtils.isEmpty(newPassword)) {
            ResolveHelper.onFailed("忘记填写新密码啦！");
        } else if (newPassword.length() < 6) {
            // Bounds apply to the trimmed length: 5 characters fail here, 6 to 15 pass, and 16
            // fail at the next check.
            ResolveHelper.onFailed("密码太短很不安全！");
        } else if (newPassword.length() > 15) {
            ResolveHelper.onFailed("这么长的密码肯定记不住！");
        } else if (!newPassword.equals(newPasswordAg)) {
            // The repeat is compared only after the length checks pass, so a short, mismatched
            // pair reports the length error.
            ResolveHelper.onFailed("输入的密码不一致");
        } else {
            HttpParams params = new HttpParams();
            // Only the SHA-256 hashes go to the server.
            params.put("oldPassword", StringUtils.encryptSHA256(oldPassword));
            params.put("newPassword", StringUtils.encryptSHA256(newPassword));
            // newTask calls onStart on this thread and posts onSuccess or onFailure to the main
            // thread, so the callbacks below may touch views and call finish.
            EKZClient.newTask(HTTP.PUT, EKZClient.URL.EDIT_PASSWORD, params, new OnHttpResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(String response) {
                    // onResolve decides from the reply body which of the three callbacks runs;
                    // only success acts here.
                    ResolveHelper.onResolve(response, new OnResolveListener() {
                        @Override
                        public void success(String d) {
                            ResolveHelper.onSuccess("密码修改成功，请重新登录");
                            // Sign-in must not reuse the saved account with the old password.
                            EKZCore.isLoginOut = true;
                            // An empty Intent is passed so the caller's onActivityResult gets
                            // non-null data along with RESULT_OK.
                            setResult(RESULT_OK, new Intent());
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
                    // The exception text goes to ResolveHelper.e, while the user sees only a
                    // general network message.
                    ResolveHelper.e(e.toString());
                    ResolveHelper.onError("请检查网络是否通畅");
                }
            });
        }
    }
}
