/*
 * Drives sign-in, registration, password reset, logout and the no-store screen through the
 * activities against the test server. It also checks each form's validation toasts and how
 * ResolveHelper routes server replies. The saved account in EKZData and the static
 * EKZCore.isLoginOut flag together decide whether LoginActivity signs in by itself at start, so
 * tests set them before starting it or check them after leaving. rules feeds rows of field values
 * and expected toasts, exiting catches System.exit through a SecurityManager, sheet picks an item
 * from the back-key sheet, and noStore builds a member without stores.
 */
package com.prinelia.agency;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.prinelia.agency.activity.FindMyPsdActivity;
import com.prinelia.agency.activity.LoginActivity;
import com.prinelia.agency.activity.MainActivity;
import com.prinelia.agency.activity.NoStoreActivity;
import com.prinelia.agency.activity.RegisterActivity;
import com.prinelia.agency.activity.SettingActivity;
import com.prinelia.agency.utils.EKZCore;
import com.prinelia.agency.utils.EKZData;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import io.rong.imkit.RongIM;
import io.simi.utils.StringUtils;

import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {
    /**
     * NEW has no account until a test registers it, and the send-code check expects it to be
     * unknown. ME is the account the server already has.
     */
    private static final String NEW = "13800000009", ME = "13800000001", PW = "123456";

    @Test
    public void signInWithSpacedPhoneOpensMainScreen() {
        LoginActivity login = start(LoginActivity.class);
        EditText number = login.findViewById(R.id.loginNumber);
        // The digits are typed one at a time so the field's formatting runs per keystroke; the 11
        // digits end up in groups of 3, 4 and 4 with spaces.
        for (char c : ME.toCharArray()) {
            number.append(String.valueOf(c));
        }
        assertEquals("138 0000 0001", number.getText().toString());
        type(login, R.id.loginPsd, PW);
        click(login, R.id.loginButton);
        MainActivity main = next(login, MainActivity.class);
        await("nickname", () -> text(main, R.id.loginNickName).length() > 0);
    }

    @Test
    public void savedAccountSignsInAtStartUnlessSignedOut() {
        LoginActivity form = start(LoginActivity.class);
        // With no saved account nothing is started at launch.
        assertNull(shadowOf(form).getNextStartedActivity());
        EKZData.setUser(ME, PW, app());
        EKZCore.isLoginOut = true;
        LoginActivity out = start(LoginActivity.class);
        // Only time can show that something did not happen, so a fixed half second is given for an
        // automatic sign-in that must not come.
        long end = System.currentTimeMillis() + 500;
        await("half a second", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(out).getNextStartedActivity());
        EKZCore.isLoginOut = false;
        // With a saved account and the flag cleared, the form signs in by itself and passes the
        // login reply to the main screen as the response extra.
        MainActivity main = next(start(LoginActivity.class), MainActivity.class);
        assertTrue(main.getIntent().getStringExtra("response").contains(ME));
    }

    @Test
    public void registerWithSmsCodeThenSignIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.loginRegister);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.loginNumber, NEW);
        click(reg, R.id.editPhoneCodeButton);
        // The button counts down from 59 after a code is sent.
        await("countdown", () -> text(reg, R.id.editPhoneCodeButton).equals("59秒重新获取"));
        // Advancing the main looper's clock by one second runs exactly one countdown tick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("58秒重新获取", text(reg, R.id.editPhoneCodeButton));
        awaitToast("验证码获取成功，请注意查收");
        // The code is read back from the server instead of an SMS.
        type(reg, R.id.editPhoneCode, server.lastCode(NEW));
        type(reg, R.id.loginPsd, "654321");
        type(reg, R.id.loginPsdAg, "654321");
        click(reg, R.id.registerButton);
        awaitToast("注册成功，可以进行登录啦!");
        assertTrue(reg.isFinishing());
        type(login, R.id.loginNumber, NEW);
        type(login, R.id.loginPsd, "654321");
        click(login, R.id.loginButton);
        MainActivity main = next(login, MainActivity.class);
        assertTrue(main.getIntent().getStringExtra("response").contains(NEW));
    }

    @Test
    public void forgottenPasswordIsResetThenSignsIn() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.loginNumber, "138 0000 0001");
        type(login, R.id.loginPsd, "abcdef1");
        click(login, R.id.loginForget);
        FindMyPsdActivity find = next(login, FindMyPsdActivity.class);
        // The number and password typed on the sign-in form are carried over to the reset screen.
        assertEquals("138 0000 0001", text(find, R.id.findNumber));
        assertEquals("abcdef1", text(find, R.id.findPsd));
        EditText psd = find.findViewById(R.id.findPsd);
        click(find, R.id.findPsdShow);
        // Each click toggles between plain text and password input.
        assertEquals(InputType.TYPE_CLASS_TEXT, psd.getInputType());
        click(find, R.id.findPsdShow);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, psd.getInputType());
        click(find, R.id.findCodeButton);
        awaitToast("验证码获取成功，请注意查收");
        type(find, R.id.findCode, server.lastCode(ME));
        click(find, R.id.findButton);
        awaitToast("恭喜！密码修改成功！！");
        assertTrue(find.isFinishing());
        // The sign-in form still holds the password typed before, which is now the new one, so the
        // same click succeeds.
        click(login, R.id.loginButton);
        next(login, MainActivity.class);
    }

    @Test
    public void logoutClearsSavedAccountAndShowsForm() {
        MainActivity main = signIn(ME, PW);
        assertEquals(ME, EKZData.getUser(app())[0]);
        click(main, R.id.mainLeftSet);
        SettingActivity set = next(main, SettingActivity.class);
        // Logging out ends the app with System.exit(0), which exiting catches; the saved account
        // and flag are checked afterwards.
        exiting(() -> click(set, R.id.mSettingLogout));
        assertNull(EKZData.getUser(app()));
        assertTrue(EKZCore.isLoginOut);
        next(set, LoginActivity.class);
    }

    @Test
    public void noStoreBackSwitchesAccount() throws Exception {
        NoStoreActivity none = noStore();
        exiting(() -> sheet(none, "切换账号"));
        assertNull(EKZData.getUser(app()));
        assertTrue(EKZCore.isLoginOut);
        next(none, LoginActivity.class);
    }

    @Test
    public void noStoreBackLeaveEndsProcess() throws Exception {
        NoStoreActivity none = noStore();
        await("IM connect", () -> RongIM.getInstance() != null && RongIM.getInstance().isConnected());
        sheet(none, "残忍离开");
        assertFalse(RongIM.getInstance().isConnected());
        // Leaving also asks for the IM library's ipc package to be killed in the background before
        // the own process is killed.
        assertEquals("io.rong.imlib.ipc", shadowOf(none.getSystemService(android.app.ActivityManager.class)).getBackgroundPackage());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void signInFormRules() {
        LoginActivity login = start(LoginActivity.class);
        // Each check is hit with the other field valid. The last row passes every check but has
        // the wrong password, so the error comes from the server.
        rules(login, R.id.loginButton, new int[]{R.id.loginNumber, R.id.loginPsd},
                "", PW, "忘记填写手机号码啦",
                "1380000000a", PW, "手机号码是纯数字！",
                "1380000000", PW, "手机号码长度不对啦",
                "23800000001", PW, "手机号码开头肯定是1啦",
                ME, "", "忘记填写密码啦",
                ME, "1234567890123456", "这么长的密码肯定记不住",
                ME, "12345", "密码太短很不安全",
                ME, "654321", "手机号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerFormRules() {
        RegisterActivity reg = start(RegisterActivity.class);
        int[] f = {R.id.loginNumber, R.id.editPhoneCode, R.id.loginPsd, R.id.loginPsdAg};
        // The last row passes every local check, but no code was sent for NEW, so the server
        // rejects the code.
        rules(reg, R.id.registerButton, f,
                NEW, PW, PW, "1234567", "输入的密码不一致",
                "", PW, PW, PW, "忘记填写手机号啦",
                "1380000000", PW, PW, PW, "手机长度不对",
                "23800000001", PW, PW, PW, "手机号码肯定1开头",
                NEW, "", PW, PW, "忘记填写验证码了！",
                NEW, "12345", PW, PW, "验证码是6位数！",
                NEW, "12345a", PW, PW, "验证码只能是数字！",
                NEW, PW, "", "", "密码不可以为空",
                NEW, PW, PW, PW, "验证码错误");
        rules(reg, R.id.editPhoneCodeButton, new int[]{R.id.loginNumber},
                "", "未填写新手机号", "1380000000", "新手机号格式错误");
        // Failed send-code checks leave the button's label as it was, so no countdown started.
        assertEquals("获取验证码", text(reg, R.id.editPhoneCodeButton));
    }

    @Test
    public void findPasswordFormRules() {
        FindMyPsdActivity find = start(FindMyPsdActivity.class);
        rules(find, R.id.findButton, new int[]{R.id.findNumber, R.id.findPsd, R.id.findCode},
                "", PW, PW, "手机号不可以为空哦！",
                "1380000000", PW, PW, "手机号码长度不对啦！",
                "23800000001", PW, PW, "手机号码开头肯定是1啦！",
                ME, "", PW, "忘记填写密码啦！",
                ME, "12345", PW, "密码太短很不安全！",
                ME, "1234567890123456", PW, "这么长的密码肯定记不住！",
                ME, PW, "", "忘记填写验证码了！",
                ME, PW, "12345", "验证码是6位数！",
                ME, PW, "12345a", "验证码只能是数字！",
                ME, PW, PW, "验证码错误");
        // The last row is well formed but NEW has no account, which only the server can report.
        rules(find, R.id.findCodeButton, new int[]{R.id.findNumber},
                "", "忘记填写手机号码啦", "1380000000", "手机号码长度不对啦",
                "23800000001", "手机号码开头肯定是1啦", NEW, "该手机号还没有注册");
    }

    @Test
    public void resolveRoutesByResult() {
        // A started activity is needed so that the relaunch caused by an unreadable reply can be
        // read from its shadow.
        LoginActivity login = start(LoginActivity.class);
        List<String> got = new ArrayList<>();
        OnResolveListener l = new OnResolveListener() {
            public void success(String d) { got.add("s " + d); }
            public void failed(String e) { got.add("f " + e); }
            public void error(String m) { got.add("e " + m); }
        };
        ResolveHelper.onResolve("{\"result\":1}", l);
        // A result of 2 goes to failed with the message, which is also shown as a toast.
        ResolveHelper.onResolve("{\"result\":2,\"message\":\"不行\"}", l);
        assertEquals("不行", ShadowToast.getTextOfLatestToast());
        // A result of 3 goes to error with the message, while the toast shows a fixed text.
        ResolveHelper.onResolve("{\"result\":3,\"message\":\"坏了\"}", l);
        assertEquals("服务异常，快向工程师提交反馈吧", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        // Passing false suppresses the toast; the toast count must not change.
        ResolveHelper.onResolve("{\"result\":2,\"message\":\"静\"}", false, l);
        assertEquals(shown, ShadowToast.shownToastCount());
        // A reply that is not JSON relaunches LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
        // reports the JSONException to error.
        ResolveHelper.onResolve("<html>", l);
        Intent launch = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // An empty reply shows the network toast and reports a NullPointerException to error.
        ResolveHelper.onResolve("", l);
        assertEquals("网络错误，请检查网络是否畅通", ShadowToast.getTextOfLatestToast());
        assertEquals("[s {\"result\":1}, f 不行, e 坏了, f 静]", got.subList(0, 4).toString());
        assertTrue(got.get(4).startsWith("e org.json.JSONException"));
        assertEquals("e java.lang.NullPointerException", got.get(5));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    // Each row: a value per field, then the toast expected after the click.
    private static void rules(Activity a, int button, int[] fields, String... rows) {
        for (int r = 0; r < rows.length; r += fields.length + 1) {
            for (int f = 0; f < fields.length; f++) type(a, fields[f], rows[r + f]);
            // Clearing first keeps a toast from the previous row from satisfying this row's wait.
            ShadowToast.reset();
            click(a, button);
            awaitToast(rows[r + fields.length]);
        }
    }

    // Runs the action until the app calls System.exit, which is refused.
    private static void exiting(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // The replacement permits everything, including restoring the old manager in finally, but
        // turns any exit into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // The condition never holds; the expected way out is the SecurityException from
            // checkExit, whose message must show exit status 0.
            await("System.exit", () -> false);
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    private static void sheet(Activity a, String item) {
        // The back key must be consumed and show a sheet, and the item is found by its text in the
        // latest dialog.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
    }

    // A new member without stores (registered over HTTP) signed in through the form.
    private NoStoreActivity noStore() throws Exception {
        // Registration needs a code, so one is requested first and read back from the server. The
        // password is sent as its SHA-256 digest from StringUtils.encryptSHA256.
        http("/member/code/" + NEW, null);
        http("/member/register", "phone=" + NEW + "&inviteCode=" + server.lastCode(NEW)
                + "&password=" + StringUtils.encryptSHA256(PW));
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.loginNumber, NEW);
        type(login, R.id.loginPsd, PW);
        click(login, R.id.loginButton);
        // The main screen starts first, finds no store, shows a toast, opens NoStoreActivity and
        // finishes itself.
        MainActivity main = next(login, MainActivity.class);
        NoStoreActivity none = next(main, NoStoreActivity.class);
        assertTrue(ShadowToast.showedToast("用户暂无可选门店。"));
        assertTrue(main.isFinishing());
        return none;
    }

    private static void http(String path, String form) throws Exception {
        // The base address comes from the agency.server system property; a form body turns the
        // request into a POST.
        URLConnection c = new URL(System.getProperty("agency.server") + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), UTF_8);
        // The reply must contain the success result; on failure the reply text is the assertion
        // message.
        assertTrue(answer, answer.contains("\"result\":1"));
    }
}
