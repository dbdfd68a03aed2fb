/*
 * Drives the signed-in main screen under Robolectric and checks it against the test server, which
 * it reads over plain HTTP. ask, open and read sign in with a fixed account and keep the session
 * cookie from the login reply. They then either return that login reply or reuse the cookie for
 * one GET. Expected values such as day counts, the saved head picture and profile fields are
 * therefore fetched fresh rather than written into the tests. series and serverCounts turn the
 * count endpoint into day-ordered lists and their last-day figures, in the same order that counts
 * reads the three figures off the screen.
 */
package com.prinelia.agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.prinelia.agency.activity.ChatActivity;
import com.prinelia.agency.activity.EditProfileActivity;
import com.prinelia.agency.activity.IDCardActivity;
import com.prinelia.agency.activity.MainActivity;
import com.prinelia.agency.activity.SettingActivity;
import com.prinelia.agency.model.Member;
import com.prinelia.agency.utils.EKZData;

import io.rong.imkit.RongIM;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /** Signs in over plain HTTP (optionally into a store) and answers GET path, or the login when path is null. */
    private JSONObject ask(String storeId, String path) throws Exception {
        // Writing to the output stream turns the request into a POST with the form below as its
        // body; the store id is appended only when one is asked for.
        HttpURLConnection c = open("/member/login");
        c.setDoOutput(true);
        c.getOutputStream().write(("username=13800000001&password=123456"
                + (storeId == null ? "" : "&storeId=" + storeId)).getBytes(StandardCharsets.UTF_8));
        // Asking for the header sends the request. Only the name=value pair before the first ';'
        // is kept, so attributes such as the path are dropped from the cookie that is sent back.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        JSONObject login = new JSONObject(read(c));
        // With no path the login reply itself is the answer; tests read its entity to see what the
        // server has saved for the member.
        if (path == null) {
            return login;
        }
        // A second, fresh connection carries only the session cookie, so the GET sees the store
        // chosen at login, or the default one when storeId was null.
        c = open(path);
        c.setRequestProperty("Cookie", cookie);
        return new JSONObject(read(c));
    }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
    }

    private static String read(HttpURLConnection c) throws Exception {
        // The whole body is buffered and decoded as UTF-8; try-with-resources closes the stream
        // even when the copy fails.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The server's day series of one kind (interest, evalute, invite), in day order. */
    private List<Integer> series(String storeId, String kind) throws Exception {
        // The counts object holds one map per kind, keyed by day.
        JSONObject days = ask(storeId, "/store/count").getJSONObject("entity").getJSONObject(kind);
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = days.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // JSONObject does not keep key order, so the keys are sorted as strings; for keys such as
        // 01-10, 01-11 and 01-12 that gives day order.
        Collections.sort(keys);
        List<Integer> values = new ArrayList<>();
        for (String k : keys) {
            values.add(days.getInt(k));
        }
        return values;
    }

    private static int last(List<Integer> values) {
        // The latest day's value; an empty series makes this get(-1) and throw.
        return values.get(values.size() - 1);
    }

    /** Today's counts as shown: 求职, 关注, 评论. */
    private static String counts(Activity main) {
        return text(main, R.id.HomeInvite) + "," + text(main, R.id.HomeEvalutation) + "," + text(main, R.id.HomeInterest);
    }

    private String serverCounts(String storeId) throws Exception {
        // The kinds are taken in crossed order: the evaluation field is compared with the server's
        // interest series and the interest field with its evalute series. This matches
        // CountEntity, where today's evaluation figure comes from the interest map.
        return last(series(storeId, "invite")) + "," + last(series(storeId, "interest")) + "," + last(series(storeId, "evalute"));
    }

    private static GraphView graph(Activity main) {
        return main.findViewById(R.id.graphEvalute);
    }

    private static void pick(String row) {
        // The row is looked up in the most recently shown popup. The parent of the view with the
        // row text is clicked, not the text view itself.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) find(content, row).getParent()).performClick();
    }

    @Test
    public void mainScreenShowsMemberStoreCountsMenuAndChat() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        assertEquals("王店长", text(main, R.id.loginNickName));
        assertEquals("邀请码:1", text(main, R.id.loginHeadStoreId));
        assertEquals("快职人力天河店", text(main, R.id.loginHeadStore).trim());
        assertNotNull(find(main.findViewById(R.id.mNavigatorView), "主页"));
        // Counts reach the screen only after a server reply. Waiting for the graph's three series
        // means the text fields are filled before they are compared.
        await("graph", () -> graph(main).getSeries().size() == 3);
        assertEquals(serverCounts(null), counts(main));
        ViewGroup menu = main.findViewById(R.id.HomeMenuRecyclerView);
        await("menu rows", () -> menu.getChildCount() == 4);
        for (String entry : new String[]{"求职列表", "已安排职位", "历史求职", "店铺评价"}) {
            assertNotNull(entry, find(menu, entry));
        }
        View chat = main.findViewById(R.id.mLocationLayout);
        // The chat entry gets its click listener only once the IM side is ready, so the test waits
        // for it before clicking.
        await("IM", () -> chat.hasOnClickListeners());
        assertTrue(RongIM.getInstance().isConnected());
        chat.performClick();
        next(main, ChatActivity.class);
    }

    @Test
    public void switchingStoreFollowsAndIsReusedAtNextSignIn() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        await("counts", () -> graph(main).getSeries().size() == 3);
        click(main, R.id.loginHeadStore);
        pick("快职人力白云店");
        await("store 12", () -> text(main, R.id.loginHeadStore).trim().equals("快职人力白云店"));
        // The picked store's counts are read by signing in with that store's id, so the server
        // answers for the same store the screen now shows.
        String expected = serverCounts("12");
        await("counts of store 12", () -> counts(main).equals(expected));
        // The choice is saved as an index into the member's stores; the second store is index 1.
        assertEquals(1, EKZData.getStoreIndex(main));
        MainActivity again = signIn("13800000001", "123456");
        assertEquals("快职人力白云店", text(again, R.id.loginHeadStore).trim());
        // A saved index of 5 does not hold. The next sign-in falls back to the first store and
        // saves 0 again, as the two asserts below show.
        EKZData.setStoreIndex(5, again);
        MainActivity third = signIn("13800000001", "123456");
        assertEquals("快职人力天河店", text(third, R.id.loginHeadStore).trim());
        assertEquals(0, EKZData.getStoreIndex(third));
    }

    @Test
    public void graphFilterShowsOnlyTheChosenSeries() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        await("graph", () -> graph(main).getSeries().size() == 3);
        click(main, R.id.HomeGraphChoose);
        pick("求职");
        assertEquals("求职", text(main, R.id.HomeGraphChoose));
        // After the pick only the chosen series stays on the graph, so its values can be compared
        // point by point with the server's invite series.
        assertEquals(1, graph(main).getSeries().size());
        List<Integer> shown = new ArrayList<>();
        for (DataPoint p : graph(main).getSeries().get(0).getValues()) {
            shown.add((int) p.getY());
        }
        assertEquals(series(null, "invite"), shown);
    }

    @Test
    public void graphFilterBeforeCountsArriveKeepsTheScreen() {
        MainActivity main = signIn("13800000001", "123456");
        // The counts asked for with the store have not been handled yet.
        click(main, R.id.HomeGraphChoose);
        pick("求职");
        // Filtering with no counts yet leaves the graph empty without ending the screen; the
        // counts that arrive later still fill all three series.
        assertEquals(0, graph(main).getSeries().size());
        await("counts", () -> graph(main).getSeries().size() == 3);
    }

    @Test
    public void recreatedMainScreenLoadsItsCounts() {
        MainActivity first = signIn("13800000001", "123456");
        // A second main screen is built from the first one's intent, so it starts with the same
        // login reply.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        await("counts", () -> graph(main.get()).getSeries().size() == 3);
        // After recreation the new instance must ask for and draw the counts again; main.get()
        // returns that new instance.
        main.recreate();
        await("counts again", () -> graph(main.get()).getSeries().size() == 3);
    }

    @Test
    public void headPictureIsPickedCroppedUploadedAndSaved() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.loginHeadPhoto);
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The picked image's content URI must be passed on unchanged as the crop intent's data.
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getData().toString());
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The cropped picture comes back as a bitmap in the data extra, which is what the screen
        // uploads.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        awaitToast("头像更换成功");
        String head = ask(null, null).getJSONObject("entity").getString("headPicUrl");
        // The new head URL must point at the upload area of this local server, and the screen's
        // member must hold the same URL.
        assertTrue(head, head.startsWith("http://127.0.0.1:" + server.getPort() + "/files/upload"));
        assertEquals(head, main.member.getHead());
    }

    /** Intents cross a process on a device, so extras arrive as copies. */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Without rewinding, createFromParcel would start reading at the end of what was just
        // written.
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    private EditProfileActivity openProfile(MainActivity main) {
        click(main, R.id.mainLeftMember);
        // Peeking leaves the started intent queued, so the caller can still take the same request
        // with getNextStartedActivityForResult.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditProfileActivity.class, parcelled(intent)).setup().get();
    }

    @Test
    public void editedProfileIsSavedAndHandedBack() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        EditProfileActivity edit = openProfile(main);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("王店长", text(edit, R.id.profileUserName));
        type(edit, R.id.profileUserName, "王老板");
        click(edit, R.id.profileButton);
        awaitToast("修改成功！");
        assertTrue(edit.isFinishing());
        // The edit screen hands the member back with result code 10000. Main is fed that code with
        // the parcelled copy, so it must read the name from the copy and not from a shared object.
        assertEquals(10000, shadowOf(edit).getResultCode());
        Intent result = parcelled(shadowOf(edit).getResultIntent());
        assertEquals("王老板", ((Member) result.getSerializableExtra("member")).getName());
        assertEquals("王老板", ask(null, null).getJSONObject("entity").getString("username"));
        shadowOf(main).receiveResult(request, 10000, result);
        assertEquals("王老板", main.member.getName());
    }

    @Test
    public void profileChecksStopBadFieldsAndPassAValidIdNumber() throws Exception {
        EditProfileActivity edit = openProfile(signIn("13800000001", "123456"));
        // Each row is: nickname, real name, age, ID number, then the toast the button must show.
        // The last row differs from the valid number only in its last, check digit.
        String[][] cases = {
                {"12345", "王建国", "35", "440106198503122037", "昵称不能都是数字哟"},
                {"王", "王建国", "35", "440106198503122037", "昵称至少是两个字哟"},
                {"王店长", "王", "35", "440106198503122037", "姓名至少是两个字哟"},
                {"王店长", "王建国", "5", "440106198503122037", "5岁！难道你在读幼儿园？"},
                {"王店长", "王建国", "35", "440106198503122038", "身份证填写错误！"}};
        for (String[] c : cases) {
            // The toast is cleared first, so the latest toast can only come from this row's click.
            ShadowToast.reset();
            type(edit, R.id.profileUserName, c[0]);
            type(edit, R.id.profileRealName, c[1]);
            type(edit, R.id.profileAge, c[2]);
            type(edit, R.id.profileRealCode, c[3]);
            click(edit, R.id.profileButton);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
        }
        // The fields still hold the last row's values, so replacing only the ID number is enough
        // to make the form pass.
        type(edit, R.id.profileRealCode, "110105199003071239");
        click(edit, R.id.profileButton);
        awaitToast("修改成功！");
        assertEquals("110105199003071239", ask(null, null).getJSONObject("entity").getString("idCard"));
    }

    private static View staffRow(Dialog dialog, String name) {
        ListView list = dialog.findViewById(R.id.cityView);
        // The list fills from a server reply; the test waits until the adapter is set and exactly
        // three rows exist.
        await("staff rows", () -> list.getAdapter() != null && list.getChildCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void serviceStaffIsMarkedAndChanged() {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.mainLeftStaff);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(staffRow(dialog, "陈小红"), "当前客服"));
        View zhang = staffRow(dialog, "张伟");
        assertNull(find(zhang, "当前客服"));
        ListView list = dialog.findViewById(R.id.cityView);
        // The row's child index is passed as the item position for the click.
        list.performItemClick(zhang, list.indexOfChild(zhang), 0);
        awaitToast("设置成功!");
        // A successful change closes the dialog. Reopening it loads the list again, so the mark
        // must have moved on the server and not only on screen.
        assertFalse(dialog.isShowing());
        click(main, R.id.mainLeftStaff);
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertNotNull(find(staffRow(reopened, "张伟"), "当前客服"));
        assertNull(find(staffRow(reopened, "陈小红"), "当前客服"));
    }

    @Test
    public void settingsShowVersionIdCardAndCheckUpdate() {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.mainLeftSet);
        SettingActivity setting = next(main, SettingActivity.class);
        assertEquals("1.0", text(setting, R.id.mSettingVersion));
        click(setting, R.id.mSettingIDCard);
        IDCardActivity card = next(setting, IDCardActivity.class);
        assertEquals("王建国", text(card, R.id.idcardName));
        assertEquals("440106198503122037", text(card, R.id.idcardCode));
        click(setting, R.id.mSettingCheckVersion);
        awaitToast("当前已是最新版本");
    }

    @Test
    public void backThenLeaveDisconnectsImAndKillsTheProcess() {
        MainActivity main = signIn("13800000001", "123456");
        await("IM", () -> RongIM.getInstance() != null && RongIM.getInstance().isConnected());
        // The back key is consumed and shows a sheet instead of leaving the screen; nothing is
        // ended until a sheet item is chosen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Choosing to leave must disconnect the IM client and kill the app's process before the
        // sheet is dismissed.
        find(sheet.getWindow().getDecorView(), "残忍离开").performClick();
        assertFalse(RongIM.getInstance().isConnected());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(sheet.isShowing());
    }
}
