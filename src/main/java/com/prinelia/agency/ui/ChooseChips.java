/*
 * Shows the chips as a focusable popup below an anchor view, building the rows again from the
 * chips vector on every showChipsDropDown call. The vector is kept by reference and read when the
 * popup is shown, while the listener field is read only when a row is tapped. isShow and onDismiss
 * act on the popup from the latest call and do nothing before the first one.
 */
package com.prinelia.agency.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.simi.utils.Unit;
import io.simi.widget.RecyclerView;

import java.util.Vector;

/**
 * Dropdown under an anchor with one row per chip: a colour dot and its text. A tap on a row goes
 * to the item listener; the caller closes the dropdown with onDismiss().
 */
public class ChooseChips {

    public static class ChipsEntity {
        private int colorRes;
        private String text;

        /**
         * colorRes 0 draws no dot.
         */
        public ChipsEntity(int colorRes, String text) {
            this.colorRes = colorRes;
            this.text = text;
        }

        public int getColorRes() {
            return colorRes;
        }

        public String getText() {
            return text;
        }
    }

    private Context context;
    private Vector<ChipsEntity> chips;
    private PopupWindow popupWindow;
    private RecyclerView.OnItemClickListener listener;

    public ChooseChips(Context context, Vector<ChipsEntity> chips) {
        this.context = context;
        this.chips = chips;
    }

    public void showChipsDropDown(View anchor, int x, int y) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // One 12 dp value sets the row padding, the dot's size and the gap after the dot; the
        // right padding is twice that.
        int padding = Unit.dp2px(context, 12);
        for (int i = 0; i < chips.size(); i++) {
            // The captured position is the chip's index in the vector, which is what the listener
            // receives.
            final int position = i;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding * 2, padding);
            // Each row is at least as wide as the anchor and never narrower than 120 dp.
            row.setMinimumWidth(Math.max(anchor.getWidth(), Unit.dp2px(context, 120)));
            if (chips.get(i).getColorRes() != 0) {
                View dot = new View(context);
                dot.setBackgroundColor(context.getResources().getColor(chips.get(i).getColorRes()));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding, padding);
                params.rightMargin = padding;
                row.addView(dot, params);
            }
            TextView text = new TextView(context);
            text.setText(chips.get(i).getText());
            text.setTextColor(Color.BLACK);
            row.addView(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time: callers set the listener after showing.
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            layout.addView(row);
        }
        // The last argument makes the popup focusable, so it takes input from the screen behind
        // while it is open.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the dropdown.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        // Each call creates a new PopupWindow and replaces the field, so isShow and onDismiss see
        // only the newest one.
        popupWindow.showAsDropDown(anchor, x, y);
    }

    public void setOnItemListener(RecyclerView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isShow() {
        // False before the first show and after the popup closes by any means, an outside touch
        // included.
        return popupWindow != null && popupWindow.isShowing();
    }

    public void onDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
