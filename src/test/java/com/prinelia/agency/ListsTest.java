/*
 * Exercises the list and store screens against the server: paging of messages and comments, the
 * store photo and summary, arranging an application on the calendar, the arranged and history
 * lists, comment replies and refresh, the chat list, and refused changes. Helpers lay out
 * RecyclerView rows on demand. session() swaps the app's session cookie to force a 请先登录 answer.
 * query() signs in over plain HTTP to check what the server stored, apart from the app's screens.
 * settle() pumps for half a second, so that any extra page load would already show before a count
 * is asserted.
 */
package com.prinelia.agency;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.prinelia.agency.activity.*;
import com.prinelia.agency.utils.EKZClient;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ListsTest extends AppTest {

    /** Lays out the list at this position and returns the row shown there. */
    private static View row(Activity a, int list, int pos) {
        // Scrolling and then waiting makes RecyclerView bind a holder for pos. In the paging
        // tests, showing the last row is what asks for the next page.
        RecyclerView rv = a.findViewById(list);
        rv.scrollToPosition(pos);
        await("row " + pos, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens a home-menu entry by position; in these tests 0 is pending applications, 1 arranged, 2
     * history and 3 comments.
     */
    private static <T extends Activity> T menu(MainActivity main, int entry, Class<T> type) {
        row(main, R.id.HomeMenuRecyclerView, entry).performClick();
        return next(main, type);
    }

    private static void settle() {
        // The condition depends only on time, so this just keeps pumping the looper for 500 ms and
        // lets late requests finish.
        long end = System.currentTimeMillis() + 500;
        await("", () -> System.currentTimeMillis() > end);
    }

    /** Sets the app's session cookie (null: the server answers 请先登录) and returns the one it had. */
    private static Object session(Object cookie) throws Exception {
        // The cookie is a static field, so swapping it changes the session for every request the
        // app makes afterwards.
        Field f = EKZClient.class.getDeclaredField("cookie");
        f.setAccessible(true);
        Object had = f.get(null);
        f.set(null, cookie);
        return had;
    }

    /** Asks the server as the store owner (store 11). */
    private String query(String method, String path, String form) throws Exception {
        // Makes two requests on separate connections. The first, a form login, has no cookie yet,
        // so it only keeps the Set-Cookie value up to the first ';'. The second sends that cookie
        // and returns its body.
        String base = "http://127.0.0.1:" + server.getPort(), cookie = null;
        for (String[] r : new String[][]{{"POST", "/member/login", "username=13800000001&password=123456"}, {method, path, form}}) {
            HttpURLConnection c = (HttpURLConnection) new URL(base + r[1]).openConnection();
            c.setRequestMethod(r[0]);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            // A null form sends no body. Otherwise setDoOutput lets the request carry the UTF-8
            // form.
            if (r[2] != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(r[2].getBytes(UTF_8));
            }
            String body = new String(c.getInputStream().readAllBytes(), UTF_8);
            if (cookie != null) return body;
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        return null;
    }

    @Test
    public void messagesLoadByPagesAndShowActionsOfPlaceMessages() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.mainLeftMessage);
        MessageActivity msg = next(main, MessageActivity.class);
        await("first page", () -> count(msg, R.id.messageRecyclerView) > 0);
        // The first page holds 10 rows.
        assertEquals(10, count(msg, R.id.messageRecyclerView));
        // Without a cookie, showing row 9 asks for the next page and is refused; the list must
        // stay usable and ask again once the cookie is back.
        Object signedIn = session(null);
        row(msg, R.id.messageRecyclerView, 9);
        awaitToast("请先登录");
        session(signedIn);
        // Scrolling back to row 0 and down to row 9 again asks for page two, which brings the
        // total to 12.
        row(msg, R.id.messageRecyclerView, 0);
        row(msg, R.id.messageRecyclerView, 9);
        await("second page", () -> count(msg, R.id.messageRecyclerView) == 12);
        // Reaching the last row again must load nothing more. After settling, the count stays 12
        // because the list knows the data has ended.
        row(msg, R.id.messageRecyclerView, 0);
        row(msg, R.id.messageRecyclerView, 11);
        settle();
        assertEquals(12, count(msg, R.id.messageRecyclerView));
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            View r = row(msg, R.id.messageRecyclerView, i);
            seen.add(text(r, R.id.item_message_content));
            // One character per row: '2' marks a row whose action button shows, '1' one where it
            // is INVISIBLE. So rows 2, 3, 4, 8 and 11 show it.
            assertEquals("112221112112".charAt(i) == '2' ? View.VISIBLE : View.INVISIBLE,
                    r.findViewById(R.id.item_message_action).getVisibility());
        }
        // Twelve distinct contents show the second page did not repeat rows from the first.
        assertEquals(12, seen.size());
        // Row 4 has an action; tapping it gives the toast for a location that cannot be shown.
        row(msg, R.id.messageRecyclerView, 4).findViewById(R.id.item_message_action).performClick();
        awaitToast("该中介的坐标在火星，无法定位！");
    }

    @Test
    public void storeShowsInfoChangesPhotoAndSummary() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.mainLeftStore);
        StoreActivity store = next(main, StoreActivity.class);
        await("store info", () -> text(store, R.id.mStoreName).equals("快职人力天河店"));
        assertEquals("诚信中介，免费推荐好工作", text(store, R.id.mStoreSummer));
        // The photo change is two start-for-result steps replayed by hand: the gallery pick, whose
        // URI is passed on as the crop intent's data, and the crop, whose "data" bitmap is then
        // uploaded.
        click(store, R.id.mStorePhoto);
        ShadowActivity shadow = shadowOf(store);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        awaitToast("头像更换成功");
        // The store info now points at the uploaded file on the server, so the bitmap became the
        // store photo.
        assertTrue(query("GET", "/store/info", null).contains("\"url\":\"http://127.0.0.1:" + server.getPort() + "/files/upload1.jpg\""));
        type(store, R.id.mStoreSummer, "周末也营业");
        click(store, R.id.profileButton);
        awaitToast("修改成功！");
        // A successful summary change finishes the screen. A fresh StoreActivity must load the new
        // summary from the server.
        assertTrue(store.isFinishing());
        StoreActivity again = start(StoreActivity.class);
        await("new summary", () -> text(again, R.id.mStoreSummer).equals("周末也营业"));
    }

    private static void awaitIm(MainActivity main) {
        // The chat entry gets its click listener only when IM setup is done, so the listener marks
        // that setup as finished.
        await("IM", () -> main.findViewById(R.id.mLocationLayout).hasOnClickListeners());
    }

    @Test
    public void applicationsArrangeAndChat() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        awaitIm(main);
        row(main, R.id.HomeMenuRecyclerView, 0).performClick();
        // Built from the started intent by hand to keep the controller, which later pauses and
        // resumes the list.
        ActivityController<ApplyListActivity> c =
                Robolectric.buildActivity(ApplyListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ApplyListActivity list = c.get();
        await("pending", () -> count(list, R.id.applyRecyclerView) == 4);
        assertEquals("小张", text(row(list, R.id.applyRecyclerView, 0), R.id.item_apply_nickName));
        row(list, R.id.applyRecyclerView, 0).findViewById(R.id.item_apply_sure).performClick();
        ApplySureActivity sure = next(list, ApplySureActivity.class);
        DateTimeFormatter mm = DateTimeFormatter.ofPattern("MM月");
        // The target is the 10th of next month. One calendarLeft shows last month, and two
        // calendarRight steps land one month ahead.
        LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(10);
        click(sure, R.id.calendarLeft);
        assertEquals(LocalDate.now().minusMonths(1).format(mm), text(sure, R.id.calendarCenter));
        click(sure, R.id.calendarRight);
        click(sure, R.id.calendarRight);
        assertEquals(day.format(mm), text(sure, R.id.calendarCenter));
        View cal = sure.findViewById(R.id.calendar);
        // This is the index in a 7-column day grid. getValue() runs from Monday 1 to Sunday 7, so
        // % 7 puts Sunday in column 0, and +9 moves from day 1 to day 10. Example: a month
        // starting on Wednesday gives 3 + 9 = 12, which is row 1, column 5. The touch then lands
        // at x 5.5w and y 2.5h, where the y skips one extra row above the days.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + 9;
        float w = cal.getWidth() / 7f, h = cal.getHeight() / 7f;
        cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (cell % 7 + .5f) * w, (cell / 7 + 1.5f) * h, 0));
        type(sure, R.id.applySureMark, "周一上午九点带身份证和照片到门店");
        click(sure, R.id.mStoreApply);
        // The first remark has 16 characters, one over the limit. The second, with a shorter
        // ending, has exactly 15 and is accepted.
        awaitToast("字数不能超过15个哦!");
        type(sure, R.id.applySureMark, "周一上午九点带身份证和照片来店");
        click(sure, R.id.mStoreApply);
        awaitToast("安排成功，赶快去通知对方吧！");
        assertTrue(sure.isFinishing());
        // The server holds the tapped day in ISO form, as LocalDate.toString prints it, together
        // with the remark.
        assertTrue(query("GET", "/store/apply/entry", null).contains(
                "\"entryTime\":\"" + day + "\",\"remark\":\"周一上午九点带身份证和照片来店\""));
        // Pausing and resuming the list reloads it, and the arranged application drops out of the
        // pending rows.
        c.pause().resume();
        await("arranged one gone", () -> count(list, R.id.applyRecyclerView) == 3);
        assertEquals("阿美", text(row(list, R.id.applyRecyclerView, 0), R.id.item_apply_nickName));
        row(list, R.id.applyRecyclerView, 0).findViewById(R.id.item_apply_reply).performClick();
        // Replying opens a conversation whose title is 102.
        assertEquals("102", next(list, ConversationActivity.class).getTitle().toString());
    }

    @Test
    public void arrangedAndHistoryShowLabelsAndRemarks() {
        MainActivity main = signIn("13800000001", "123456");
        ApplyEntryActivity entry = menu(main, 1, ApplyEntryActivity.class);
        await("arranged", () -> count(entry, R.id.applyRecyclerView) == 2);
        settle();
        // The server counts requests by method and path. A count of one shows that both arranged
        // entries came in a single request.
        assertEquals(1, (int) server.requests.get("GET /store/apply/entry")); // no page past the last
        View first = row(entry, R.id.applyRecyclerView, 0), second = row(entry, R.id.applyRecyclerView, 1);
        // The status and remark views are read together as they appear in the row.
        assertEquals("等待确认[周一带身份证]", text(first, R.id.item_apply_status) + text(first, R.id.item_apply_remark));
        assertEquals("等待确认", text(second, R.id.item_apply_status));
        // An entry without a remark keeps the remark view INVISIBLE.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.item_apply_remark).getVisibility());
        ApplyHistoryActivity history = menu(main, 2, ApplyHistoryActivity.class);
        await("history", () -> count(history, R.id.applyRecyclerView) == 3);
        settle();
        // History uses the same endpoint, so the count rises to 2.
        assertEquals(2, (int) server.requests.get("GET /store/apply/entry"));
        String[] shown = {"已经确认[已入职]", "用户未入职[未到岗]", "已经确认"};
        for (int i = 0; i < 3; i++) {
            View r = row(history, R.id.applyRecyclerView, i);
            // The remark is read only when it is visible, so hidden text never counts.
            boolean remark = r.findViewById(R.id.item_apply_remark).getVisibility() == View.VISIBLE;
            assertEquals(shown[i], text(r, R.id.item_apply_status) + (remark ? text(r, R.id.item_apply_remark) : ""));
        }
    }

    @Test
    public void commentsReplyAndRefresh() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        StoreCommentActivity comments = menu(main, 3, StoreCommentActivity.class);
        int list = R.id.jobCommentRecyclerView;
        await("comments", () -> count(comments, list) == 6);
        // Row 1 already has a store reply. Row 0 has none, so its reply view is GONE.
        assertEquals("[门店回复:] 谢谢支持，我们会加快安排！", text(row(comments, list, 1), R.id.item_comment_job_reply));
        assertEquals(View.GONE, row(comments, list, 0).findViewById(R.id.item_comment_job_reply).getVisibility());
        // Tapping row 0's item_comment_job_delete view makes that comment the reply target. An
        // empty send is then refused with a toast.
        row(comments, list, 0).findViewById(R.id.item_comment_job_delete).performClick();
        click(comments, R.id.jobCommentSendButton);
        awaitToast("需要输入回复的内容哦。");
        type(comments, R.id.jobCommentEditText, "感谢您的好评");
        click(comments, R.id.jobCommentSendButton);
        awaitToast("评论成功哦");
        await("reply shown", () -> text(row(comments, list, 0), R.id.item_comment_job_reply).equals("[门店回复:] 感谢您的好评"));
        // Once a comment has a reply, that control is hidden for it.
        assertEquals(View.GONE, row(comments, list, 0).findViewById(R.id.item_comment_job_delete).getVisibility());
        // A reply to comment 403 is posted straight to the server as URL-encoded UTF-8. Only a
        // refresh can bring it into row 2.
        query("POST", "/store/comment/403", "rcUser=%E6%AC%A2%E8%BF%8E%E5%86%8D%E6%9D%A5");
        // The refresh listener is a private field of SwipeRefreshLayout; calling it directly
        // stands in for the pull gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(comments.findViewById(R.id.jobCommentSwipeRefreshLayout))).onRefresh();
        await("refreshed", () -> text(row(comments, list, 2), R.id.item_comment_job_reply).equals("[门店回复:] 欢迎再来"));
    }

    @Test
    public void commentPagesOutlastBusyAndRefusedRefreshes() throws Exception {
        // Account 13800000002 has 12 comments: one full page of 10, then 2 more.
        MainActivity main = signIn("13800000002", "123456");
        StoreCommentActivity comments = menu(main, 3, StoreCommentActivity.class);
        int list = R.id.jobCommentRecyclerView;
        await("first page", () -> count(comments, list) == 10);
        RecyclerView rv = comments.findViewById(list);
        SwipeRefreshLayout swipe = comments.findViewById(R.id.jobCommentSwipeRefreshLayout);
        // Scrolling to the end asks for page two while a refresh is also running. Both must finish
        // with 12 rows and the spinner stopped.
        rv.scrollBy(0, 5000);
        swipe.setRefreshing(true);
        comments.onRefresh();
        await("second page", () -> count(comments, list) == 12);
        await("spinner stopped", () -> !swipe.isRefreshing());
        // A refresh refused for lack of a session must not lose loaded rows or break paging;
        // scrolling up and back down afterwards still leaves exactly 12.
        Object signedIn = session(null);
        comments.onRefresh();
        awaitToast("请先登录");
        session(signedIn);
        rv.scrollBy(0, -5000);
        rv.scrollBy(0, 5000);
        settle();
        assertEquals(12, count(comments, list));
    }

    @Test
    public void chatListShowsStartedConversation() {
        MainActivity main = signIn("13800000001", "123456");
        awaitIm(main);
        ApplyEntryActivity entry = menu(main, 1, ApplyEntryActivity.class);
        // Replying to the first arranged entry opens conversation 105. The test then expects it in
        // the chat list under that contact's name.
        row(entry, R.id.applyRecyclerView, 0).findViewById(R.id.item_apply_reply).performClick();
        assertEquals("105", next(entry, ConversationActivity.class).getTitle().toString());
        click(main, R.id.mLocationLayout);
        ChatActivity chat = next(main, ChatActivity.class);
        View[] name = new View[1];
        await("conversation row", () -> (name[0] = find(chat.getWindow().getDecorView(), "黄师傅")) != null);
        // The matched text view sits directly inside the ListView, so it is passed as the row view
        // along with its position.
        ListView rows = (ListView) name[0].getParent();
        rows.performItemClick(name[0], rows.getPositionForView(name[0]), 0);
        assertEquals("105", next(chat, ConversationActivity.class).getTitle().toString());
    }

    @Test
    public void refusedChangesKeepTheScreenOpen() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        click(main, R.id.mainLeftStore);
        StoreActivity store = next(main, StoreActivity.class);
        await("store info", () -> text(store, R.id.mStoreSummer).length() > 0);
        // An empty summary counts as nothing to change, and the screen must stay open.
        type(store, R.id.mStoreSummer, "");
        click(store, R.id.profileButton);
        awaitToast("没有要修改的内容");
        assertFalse(store.isFinishing());
        ApplyListActivity list = menu(main, 0, ApplyListActivity.class);
        await("pending", () -> count(list, R.id.applyRecyclerView) == 4);
        row(list, R.id.applyRecyclerView, 0).findViewById(R.id.item_apply_sure).performClick();
        ApplySureActivity sure = next(list, ApplySureActivity.class);
        // The same change is first made over HTTP, for /store/apply/sure/301, so the app's own
        // arrange request is refused and the screen stays open for another try.
        query("PUT", "/store/apply/sure/301", "entryTime=2030-01-01");
        click(sure, R.id.mStoreApply);
        awaitToast("安排失败，请重新尝试。");
        assertFalse(sure.isFinishing());
    }
}
