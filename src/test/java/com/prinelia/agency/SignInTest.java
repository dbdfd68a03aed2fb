package com.prinelia.agency;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.prinelia.agency.activity.LoginActivity;
import com.prinelia.agency.activity.MainActivity;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void signInWithSpacedPhoneOpensMainScreen() {
        LoginActivity login = start(LoginActivity.class);
        EditText number = login.findViewById(R.id.loginNumber);
        for (char c : "13800000001".toCharArray()) {
            number.append(String.valueOf(c));
        }
        assertEquals("138 0000 0001", number.getText().toString());
        type(login, R.id.loginPsd, "123456");
        click(login, R.id.loginButton);
        MainActivity main = next(login, MainActivity.class);
        await("nickname", () -> text(main, R.id.loginNickName).length() > 0);
    }
}
