// Stand-in for the graph view library's GridLabelRenderer: the grid and label styles GraphView draws with.
package com.jjoe64.graphview;

import android.graphics.Color;
import android.graphics.Paint;

import com.jjoe64.graphview.helper.StaticLabelsFormatter;

public class GridLabelRenderer {
    public enum GridStyle {
        BOTH, HORIZONTAL, VERTICAL, NONE
    }

    private final GraphView graph;
    boolean highlightZeroLines = true;
    int horizontalLabelsColor = Color.BLACK, verticalLabelsColor = Color.BLACK;
    Paint.Align verticalLabelsAlign = Paint.Align.RIGHT;
    int labelVerticalWidth = 40;
    float textSize = 20;
    GridStyle gridStyle = GridStyle.BOTH;
    StaticLabelsFormatter labelFormatter;

    GridLabelRenderer(GraphView graph) {
        this.graph = graph;
    }

    public void setHighlightZeroLines(boolean highlight) {
        highlightZeroLines = highlight;
    }

    public void setHorizontalLabelsColor(int color) {
        horizontalLabelsColor = color;
    }

    public void setVerticalLabelsColor(int color) {
        verticalLabelsColor = color;
    }

    public void setVerticalLabelsAlign(Paint.Align align) {
        verticalLabelsAlign = align;
    }

    public void setLabelVerticalWidth(int width) {
        labelVerticalWidth = width;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setGridStyle(GridStyle style) {
        gridStyle = style;
    }

    /** Redraws the graph with the styles set above. */
    public void reloadStyles() {
        graph.invalidate();
    }

    /**
     * Accepts only a StaticLabelsFormatter, while the library's setLabelFormatter takes any
     * LabelFormatter.
     */
    public void setLabelFormatter(StaticLabelsFormatter formatter) {
        labelFormatter = formatter;
        graph.invalidate();
    }

    Paint paint(int color, Paint.Align align) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextSize(textSize);
        p.setTextAlign(align);
        return p;
    }
}
