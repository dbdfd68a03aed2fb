/*
 * Builds a bottom sheet in code. Calls to addSheetItem, chained before show, append to three
 * parallel vectors, and onCreate turns each index into a white row and then adds the cancel row.
 * Items must be added before the dialog is first created, because the rows are built there from
 * the vectors. Each item row dismisses the sheet before it calls its listener with the 1-based
 * position.
 */
package com.prinelia.agency.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinelia.agency.R;

import io.simi.utils.Unit;

import java.util.Vector;

/**
 * Sheet at the bottom of the screen: one row per added item and a 取消 row. Tapping an item closes
 * the sheet and calls its listener with the item's 1-based position.
 */
public class ActionSheetDialog extends Dialog {

    public enum ActionSheetColor {
        RED, BLUE
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Index i of texts, colors and listeners describes the same row; addSheetItem is the only code
     * that adds to them, one of each.
     */
    private Vector<String> texts = new Vector<>();
    private Vector<ActionSheetColor> colors = new Vector<>();
    private Vector<OnSheetItemClickListener> listeners = new Vector<>();

    public ActionSheetDialog(Context context) {
        super(context, R.style.HelperDialogTheme);
    }

    /**
     * Returns this so that calls can be chained.
     */
    public ActionSheetDialog addSheetItem(String text, ActionSheetColor color, OnSheetItemClickListener listener) {
        texts.add(text);
        colors.add(color);
        listeners.add(listener);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getContext().getResources().getColor(R.color.GRAY));
        // Rows are built here because items are added before show().
        for (int i = 0; i < texts.size(); i++) {
            final int which = i + 1;
            // Any colour other than RED, null included, draws the text in blue.
            int color = colors.get(i) == ActionSheetColor.RED ? R.color.RED : R.color.BLUE;
            // A 1-pixel margin between items lets the grey layout background show through as a
            // thin divider.
            TextView item = addRow(layout, texts.get(i), color, 1);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // which - 1 maps back to the vector index, so the first item reports 1.
                    listeners.get(which - 1).onClick(which);
                }
            });
        }
        // The cancel row gets an 8 dp gap, wider than the item dividers, and calls no listener;
        // with no items added it is the first child and gets no top margin.
        TextView cancel = addRow(layout, "取消", R.color.GRAY, Unit.dp2px(getContext(), 8));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
        // Bottom gravity with full width and wrap height puts the window across the bottom edge,
        // as tall as its rows.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A white row of text, topMargin apart from the row above (the grey behind shows as a line).
     */
    private TextView addRow(LinearLayout layout, String text, int colorRes, int topMargin) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(18);
        row.setTextColor(getContext().getResources().getColor(colorRes));
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        // -1 is MATCH_PARENT, so each row is full width and 48 dp tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, Unit.dp2px(getContext(), 48));
        params.topMargin = layout.getChildCount() == 0 ? 0 : topMargin;
        layout.addView(row, params);
        return row;
    }
}
