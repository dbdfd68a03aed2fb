// Stand-in for io.simi's TabNavigatorView: a row of tabs named by the ViewPager adapter's titles;
// the selected tab is coloured and underlined, a tap turns the page and a page change moves the
// selection.
package io.simi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabNavigatorView extends LinearLayout {
    private ViewPager viewPager;
    private int textSize = 14;
    private int textColor = 0xff666666;
    private int textSelectColor = 0xff000000;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public TabNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        indicatorPaint.setColor(textSelectColor);
        indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        refresh();
    }

    public void setTextSize(int size) {
        textSize = size;
        refresh();
    }

    public void setTextColor(int color) {
        textColor = color;
        refresh();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        refresh();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    private int selected() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setTextColor(i == selected() ? textSelectColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(selected());
        if (tab != null) {
            // 选中页签下方的指示线
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
