/*
 * Checks parsing and validation rules without a server. Member JSON is parsed into Member, list
 * rows into their models, and ID numbers go through IDCard.verify. Day counts are parsed into
 * CountEntity and a large photo is scaled down by EKZMethod.getimage. The json helper lets the
 * literals be written with single quotes.
 */
package com.prinelia.agency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prinelia.agency.model.ApplyEntity;
import com.prinelia.agency.model.ApplyEntryEntity;
import com.prinelia.agency.model.CommentStoreEntity;
import com.prinelia.agency.model.CountEntity;
import com.prinelia.agency.model.Member;
import com.prinelia.agency.model.MessageEntity;
import com.prinelia.agency.utils.EKZMethod;
import com.prinelia.agency.utils.IDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static JSONObject json(String s) throws JSONException {
        // Every single quote becomes a double quote, so no value in these literals can contain an
        // apostrophe.
        return new JSONObject(s.replace('\'', '"'));
    }

    /**
     * Optional fields are JSON null. The two bank entries have different bankType values, and the
     * test expects getAlipy to return the first and getBank the second.
     */
    private static final String MEMBER = "{'id':7,'coin':3,'interestJobCode':2,'username':'Ann','headPicUrl':'h',"
            + "'gender':'1','isRequierdJob':true,'isIho':false,'telphone':'13800000001','age':null,'realName':null,"
            + "'idCard':null,'jobNum':null,'bindTime':'2015-03-12T08:30:00','cityName':null,'cityId':null,"
            + "'deviceFlag':null,'interestJobName':null,'bankAnts':[{'id':1,'bankType':'28','bankName':'A',"
            + "'bankAccount':'a@b','accountName':'Ann'},{'id':2,'bankType':'3','bankName':'B','bankAccount':'62',"
            + "'accountName':'Ann'}]}";

    @Test
    public void memberParsing() throws Exception {
        Member m = new Member(json(MEMBER));
        // Each optional field that is JSON null comes back as an empty string, not null.
        for (String s : new String[]{m.getAge(), m.getRealName(), m.getRealCode(), m.getJobNum(), m.getCityName(),
                m.getCityCode(), m.getDevice(), m.getInterestName()}) {
            assertEquals("", s);
        }
        assertEquals("13800000001", m.getPhone());
        assertEquals("a@b", m.getAlipy().account);
        assertEquals("62", m.getBank().account);
        // bindTime is read as a local date-time in the system default zone and returned as epoch
        // milliseconds.
        assertEquals(LocalDateTime.of(2015, 3, 12, 8, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                m.getBindTime());
        JSONObject o = json(MEMBER);
        o.put("bindTime", "2015-03-12");
        // A date without a time part cannot be read, and bindTime falls back to 0.
        assertEquals(0, new Member(o).getBindTime());
        o.remove("telphone");
        m = new Member(o);
        assertEquals("Ann", m.getName());
        // Without telphone the name is still set, but phone, age and bank stay null.
        assertNull(m.getPhone());
        assertNull(m.getAge());
        assertNull(m.getBank());
    }

    @Test
    public void listModels() throws Exception {
        String apply = "{'id':1,'memberId':2,'headUrl':'h','userName':'u','companyName':'c','telphone':'t',"
                + "'applyTime':'2015-03-12 08:30:00'}";
        // The full timestamp is cut to month-day and hour:minute.
        assertEquals("03-12 08:30", new ApplyEntity(json(apply)).getApplyTime());
        // memberId is required: without it the constructor throws.
        assertThrows(JSONException.class, () -> new ApplyEntity(json(apply.replace("'memberId':2,", ""))));
        String comment = "{'id':1,'headUrl':'h','content':'c','score':4.5,'time':'1'";
        // The reply is empty when rcUser is missing or null, and its text otherwise.
        assertEquals("", new CommentStoreEntity(json(comment + "}")).getReplyContent());
        assertEquals("", new CommentStoreEntity(json(comment + ",'rcUser':null}")).getReplyContent());
        assertEquals("ok", new CommentStoreEntity(json(comment + ",'rcUser':'ok'}")).getReplyContent());
        // score and time are required.
        assertThrows(JSONException.class, () -> new CommentStoreEntity(json("{'id':1,'headUrl':'h','content':'c'}")));
        MessageEntity msg = new MessageEntity(json("{'type':2,'content':'c','datetime':'1','latitude':null,'longitude':'113.2'}"));
        // A null coordinate becomes an empty string; a missing content field throws.
        assertEquals("", msg.getLatitude());
        assertEquals("113.2", msg.getLongitude());
        assertThrows(JSONException.class, () -> new MessageEntity(json("{'type':2,'datetime':'1'}")));
        String entry = "{'id':1,'memberId':2,'headUrl':'h','userName':'u','companyName':'c','telphone':'t','status':20,"
                + "'remark':'r','entryTime':'2015-3-2 10:00','gender':";
        ApplyEntryEntity e = new ApplyEntryEntity(json(entry + "1}"));
        assertEquals("男", e.getGender());
        // An entry time without zero padding is shown as a zero-padded date without the time.
        assertEquals("2015-03-02", e.getApplyTime());
        // A gender code of 1 gives one label and 0 the other.
        assertEquals("女", new ApplyEntryEntity(json(entry + "0}")).getGender());
        assertThrows(JSONException.class, () -> new ApplyEntryEntity(json(entry.replace("'status':20,", "") + "1}")));
    }

    @Test
    public void idCardVerify() {
        IDCard id = new IDCard();
        // Valid 18-character numbers pass, including a lowercase x as the check character. Each
        // failing case differs from a valid number in one way: the check digit, an impossible
        // month, a date far ahead, the length, or a letter where only digits are allowed.
        assertTrue(id.verify("440106198503122037"));
        assertTrue(id.verify("11010519491231002x"));
        assertFalse(id.verify("440106198503122038"));
        assertFalse(id.verify("440106198513122030"));
        assertFalse(id.verify("440106209912312035"));
        // The 15-digit form is also accepted, with the same date check.
        assertTrue(id.verify("440106850312203"));
        assertFalse(id.verify("440106851312203"));
        assertFalse(id.verify("44010619850312203"));
        assertFalse(id.verify("4401061985031220A7"));
        assertFalse(id.verify("44010685031220A"));
    }

    @Test
    public void countEntity() throws Exception {
        CountEntity c = new CountEntity(json("{'interest':{'01-10':5,'01-12':7,'01-11':6},"
                + "'evalute':{'01-12':2,'01-10':1},'invite':{'01-11':9,'01-10':8}}"));
        // Today's figures come from each map's latest day in key order, and two kinds are crossed.
        // The interest map's 01-12 value 7 is today's evaluation and the evalute map's 01-12 value
        // 2 is today's interest. Invite's latest day is 01-11, value 9.
        assertEquals(7, c.getTodayEvalution());
        assertEquals(2, c.getTodayInteres());
        assertEquals(9, c.getTodayInvite());
        // Labels are the sorted day keys, crossed in the same way: the evaluation labels are the
        // interest map's three days.
        assertEquals(Arrays.asList("01-10", "01-11", "01-12"), c.getEvaluteHorizontalLabelSort());
        assertEquals(Arrays.asList("01-10", "01-12"), c.getInterestHorizontalLabelSort());
        assertEquals(Arrays.asList("01-10", "01-11"), c.getInviteHorizontalLabelSort());
        assertEquals(Integer.valueOf(6), c.getEvaluteMaps().get("01-11"));
        assertEquals(Integer.valueOf(1), c.getInterestMaps().get("01-10"));
        assertEquals(Integer.valueOf(8), c.getInviteMaps().get("01-10"));
        // Each of the three maps is required.
        assertThrows(JSONException.class, () -> new CountEntity(new JSONObject()));
        // Empty maps throw, because there is no latest day to read.
        assertThrows(IndexOutOfBoundsException.class, () -> new CountEntity(json("{'interest':{},'evalute':{},'invite':{}}")));
    }

    @Test
    public void squarePhotoIsScaledDown() throws Exception {
        File file = File.createTempFile("square", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1700, 1700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] jpeg = EKZMethod.getimage(file.getPath());
        // A 1700-pixel square PNG comes back as JPEG bytes that decode to half the width, 850.
        assertEquals(850, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
