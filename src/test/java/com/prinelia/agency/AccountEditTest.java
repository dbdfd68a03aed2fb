/*
 * Drives the account-edit paths end to end: sign in, open settings, change the phone or the
 * password, follow the result back to the sign-in form, then show that the old credentials are
 * refused and the new ones accepted. setting() and refused() are shared steps. back() hands the
 * edit screen's result to settings by hand, because Robolectric does not deliver activity results
 * by itself. It may only run once the edit screen is finishing.
 */
package com.prinelia.agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.prinelia.agency.activity.EditPasswordActivity;
import com.prinelia.agency.activity.EditPhoneActivity;
import com.prinelia.agency.activity.LoginActivity;
import com.prinelia.agency.activity.MainActivity;
import com.prinelia.agency.activity.SettingActivity;
import com.prinelia.agency.utils.EKZCore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AccountEditTest extends AppTest {

    /**
     * Every test starts here: sign in as 13800000001/123456, then open settings from the main
     * screen's side entry.
     */
    private SettingActivity setting() {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.mainLeftSet);
        return next(main, SettingActivity.class);
    }

    /** Hands the finished edit screen's result to settings and follows it to the sign-in form. */
    private static LoginActivity back(SettingActivity setting, Activity edit, int request) {
        await("edit finished", edit::isFinishing);
        ShadowActivity.IntentForResult r = shadowOf(setting).getNextStartedActivityForResult();
        // Settings must have started the edit screen for result with the expected code (13000 for
        // phone, 12000 for password), so the replayed result reaches the matching request.
        assertEquals(request, r.requestCode);
        // Feeds the edit screen's result code and intent into settings, which is then expected to
        // start the sign-in screen that next() waits for.
        shadowOf(setting).receiveResult(r.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        return next(setting, LoginActivity.class);
    }

    private static void refused(LoginActivity login, String phone, String password) {
        type(login, R.id.loginNumber, phone);
        type(login, R.id.loginPsd, password);
        click(login, R.id.loginButton);
        // The old credentials must now be rejected with the sign-in error toast, which shows the
        // change reached the server.
        awaitToast("手机号或密码错误");
    }

    @Test
    public void editPhoneSignsInWithNewPhone() {
        SettingActivity setting = setting();
        click(setting, R.id.mSettingEditPhone);
        EditPhoneActivity edit = next(setting, EditPhoneActivity.class);
        assertEquals("当前手机号：13800000001", text(edit, R.id.editPhoneOld));
        type(edit, R.id.editPhoneNew, "13900000009");
        click(edit, R.id.editPhoneGetCode);
        // The code is read from the server's record of the last code sent to the new number; await
        // polls because the send runs asynchronously.
        await("code", () -> server.lastCode("13900000009") != null);
        type(edit, R.id.editPhoneValidCode, server.lastCode("13900000009"));
        click(edit, R.id.editPhoneSubmit);
        LoginActivity login = back(setting, edit, 13000);
        // 14000 is the result the phone screen sets on success; it is read only after back(), once
        // the screen has finished.
        assertEquals(14000, shadowOf(edit).getResultCode());
        assertTrue(EKZCore.isLoginOut);
        refused(login, "13800000001", "123456");
        signIn("13900000009", "123456");
    }

    @Test
    public void editPasswordSignsInWithNewPassword() {
        SettingActivity setting = setting();
        click(setting, R.id.mSettingEditPassword);
        EditPasswordActivity edit = next(setting, EditPasswordActivity.class);
        type(edit, R.id.editPasswordOld, "123456");
        type(edit, R.id.editPasswordNew, "654321");
        // Each attempt reuses the fields already typed, so only the changed field is retyped:
        // first a mismatched confirmation, then a wrong old password, then the right one.
        type(edit, R.id.editPasswordNewAg, "654320");
        click(edit, R.id.editPasswordSubmit);
        awaitToast("输入的密码不一致");
        type(edit, R.id.editPasswordOld, "111111");
        type(edit, R.id.editPasswordNewAg, "654321");
        click(edit, R.id.editPasswordSubmit);
        awaitToast("原密码错误");
        type(edit, R.id.editPasswordOld, "123456");
        click(edit, R.id.editPasswordSubmit);
        LoginActivity login = back(setting, edit, 12000);
        refused(login, "13800000001", "123456");
        signIn("13800000001", "654321");
    }
}
