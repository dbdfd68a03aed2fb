/*
 * Draws a month as a 7 x 7 grid of cells: row 0 holds the week-day names, and rows 1 to 6 hold the
 * days, placed from the column of the month's first day. The month field stays on day 1 at
 * midnight. clickLeftMonth and clickRightMonth move it with add and redraw, while selected keeps
 * its date across months. onDraw and onTouchEvent use the same cell arithmetic through offset(),
 * so a tap maps to the day drawn under it.
 */
package com.prinelia.agency.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prinelia.agency.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month grid: a row of week days (Sunday first) and six rows of days. A tapped day becomes the
 * selection and is reported to the listener.
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        void OnItemClick(Date d);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * First day of the month shown.
     */
    private Calendar month = Calendar.getInstance();
    /**
     * The chosen day, today until one is tapped.
     */
    private Date selected;
    private OnItemClickListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Year and month only, used for the text that getYearAndmonth and both month buttons return.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINESE);

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The time fields are cleared before selected is taken, so selected equals the midnight
        // Date that onDraw builds for today, and today shows as chosen.
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        selected = month.getTime();
        // Set to day 1 only after selected is copied, so the selection keeps today's day of the
        // month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public String getYearAndmonth() {
        return format.format(month.getTime());
    }

    public String clickLeftMonth() {
        // Moving from day 1 never spills into another month; from January it goes to December of
        // the year before.
        month.add(Calendar.MONTH, -1);
        invalidate();
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndmonth();
    }

    public Date getSelectedEndDate() {
        return selected;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square cells: seven rows as tall as the seven columns are wide.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An exact height from the parent wins over the width and an AT_MOST bound can only shrink
        // it; otherwise the height equals the width.
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    /**
     * Column of the month's first day (0 = Sunday).
     */
    private int offset() {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the result is 0 to 6, in the same
        // order as WEEK.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
        paint.setTextSize(cellH * 0.4f);
        // ascent is negative and descent positive, so subtracting half their sum places the
        // baseline where the glyphs sit centred in the cell.
        float baseline = cellH / 2 - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(getResources().getColor(R.color.GRAY));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * (i + 0.5f), baseline, paint);
        }
        Calendar day = (Calendar) month.clone();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // For a month that starts on a Wednesday, offset is 3, so day 1 gets index 3 (row 1,
            // column 3) and day 5 gets index 7 (row 2, column 0).
            int index = offset() + d - 1;
            float x = cellW * (index % 7 + 0.5f), top = cellH * (index / 7 + 1);
            // Equality needs the exact millisecond, which holds because both dates come from
            // midnight calendars.
            if (day.getTime().equals(selected)) {
                paint.setColor(getResources().getColor(R.color.RED));
                canvas.drawCircle(x, top + cellH / 2, Math.min(cellW, cellH) * 0.4f, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.BLACK);
            }
            canvas.drawText(String.valueOf(d), x, top + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int column = (int) (event.getX() * 7 / getWidth());
            int row = (int) (event.getY() * 7 / getHeight());
            // Inverse of onDraw's index: with offset 3, a tap in row 2, column 0 gives (2 - 1) * 7
            // + 0 - 3 + 1 = 5.
            int d = (row - 1) * 7 + column - offset() + 1;
            // The week-day row and the cells outside the month choose nothing.
            if (row >= 1 && column < 7 && d >= 1 && d <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Calendar day = (Calendar) month.clone();
                day.set(Calendar.DAY_OF_MONTH, d);
                selected = day.getTime();
                invalidate();
                if (listener != null) {
                    listener.OnItemClick(selected);
                }
            }
        }
        // Returning true for every action keeps the gesture here, so the ACTION_UP reaches this
        // view.
        return true;
    }
}
