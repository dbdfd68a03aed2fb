/*
 * Confirms an arrangement for the record whose id comes in the intent's "id" extra, with an entry
 * date picked on a calendar and an optional remark. onCreate binds the views, shows the current
 * month and seeds dates from the calendar's selected end date; each calendar tap replaces dates in
 * yyyy-MM-dd form. The left and right buttons page the calendar by month and update the month
 * label, and the store button runs ApplySure. ApplySure checks the id and the remark length, then
 * sends a PUT to APPLY_SURE with entryTime and remark; a resolved success shows a toast and closes
 * the screen.
 */
package com.prinelia.agency.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prinelia.agency.R;
import com.prinelia.agency.ui.CalendarView;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import io.simi.http.HttpParams;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApplySureActivity extends BaseActivity implements View.OnClickListener {
    private CalendarView calendar;
    private ImageButton calendarLeft, calendarRight;
    private TextView calendarCenter;
    private DateFormat format;
    private EditText applySureMark;
    private Button mStoreApply;
    /**
     * The entry date exactly as sent, always produced by format so it stays in yyyy-MM-dd form.
     */
    private String dates;
    /**
     * -1 when the intent has no "id" extra; ApplySure then refuses to send.
     */
    private long id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_sure);
        id = getIntent().getLongExtra("id", -1);
        setTitle("确定入职");
        format = new SimpleDateFormat("yyyy-MM-dd");
        calendar = (CalendarView) findViewById(R.id.calendar);
        applySureMark = (EditText) findViewById(R.id.applySureMark);
        mStoreApply = (Button) findViewById(R.id.mStoreApply);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
        // The calendar's year-month text is split on "-", and the second segment, the month, is
        // shown with a 月 suffix.
        String[] strings = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(strings[1] + "月");
        mStoreApply.setOnClickListener(this);
        calendarLeft.setOnClickListener(this);
        calendarRight.setOnClickListener(this);
        // Seeding dates here means a submit with no day tapped still sends the calendar's selected
        // end date.
        dates = format.format(calendar.getSelectedEndDate());
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date d) {
                dates = format.format(d);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendarLeft:
                // Both month buttons split the returned year-month text the same way as onCreate,
                // so the label follows the displayed month; dates does not change until a day is
                // tapped.
                String[] strings = calendar.clickLeftMonth().split("-");
                calendarCenter.setText(strings[1] + "月");
                break;
            case R.id.calendarRight:
                String[] strings1 = calendar.clickRightMonth().split("-");
                calendarCenter.setText(strings1[1] + "月");

                break;
            case R.id.mStoreApply:
                ApplySure();
                break;
        }
    }

    private void ApplySure() {
        // Without a real id there is nothing to address, so the user is told to reopen the page.
        if (id == -1) {
            ResolveHelper.onFailed("重新打开页面");
            return;
        }
        // The limit is checked on the untrimmed text and counts Java chars, so leading or trailing
        // spaces count toward 15 even though the sent remark is trimmed.
        if (applySureMark.getText().toString().length() > 15) {
            ResolveHelper.onFailed("字数不能超过15个哦!");
            return;
        }
        HttpParams parms = new HttpParams();
        parms.put("entryTime", dates);
        parms.put("remark", applySureMark.getText().toString().trim());
        // The id goes to newTask as a string next to the params, while entryTime and remark travel
        // in the params.
        EKZClient.newTask(HTTP.PUT, EKZClient.URL.APPLY_SURE, String.valueOf(id),
                parms, new OnHttpResponseListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        ResolveHelper.onResolve(result, new OnResolveListener() {
                            @Override
                            public void success(String content) {
                                // The screen closes only on a resolved success; every other
                                // outcome leaves it open so the user can retry.
                                Toast.makeText(ApplySureActivity.this, "安排成功，赶快去通知对方吧！", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void failed(String content) {
                                // A failed result and a network failure, in onFailure, show the
                                // same toast, whereas error shows nothing.
                                Toast.makeText(ApplySureActivity.this, "安排失败，请重新尝试。", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void error(String errorMsg) {

                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(ApplySureActivity.this, "安排失败，请重新尝试。", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }
}
