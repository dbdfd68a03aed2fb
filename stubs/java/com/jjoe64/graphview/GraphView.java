// Stand-in for the graph view library's GraphView: draws the horizontal grid, the y labels, the
// static x labels and each line series (with its last point and value) on a plain View.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.List;

public class GraphView extends View {
    /**
     * Fixed at four intervals, so this stub always writes five y labels, while the library's
     * GridLabelRenderer lets setNumVerticalLabels change their number.
     */
    private static final int STEPS = 4;
    private final List<LineGraphSeries<?>> series = new ArrayList<>();
    private final Viewport viewport = new Viewport();
    private final GridLabelRenderer gridLabelRenderer = new GridLabelRenderer(this);

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    /**
     * Accepts only a LineGraphSeries in this stub, while the library's addSeries accepts any
     * Series.
     */
    public void addSeries(LineGraphSeries<?> s) {
        series.add(s);
        invalidate();
    }

    public List<LineGraphSeries<?>> getSeries() {
        return series;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    /**
     * Draws no title or legend and handles no scrolling or zooming, all of which the library's
     * GraphView offers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GridLabelRenderer g = gridLabelRenderer;
        String[] xLabels = g.labelFormatter == null ? null : g.labelFormatter.getHorizontalLabels();
        // Bounds: x from the data, y manual or from the data.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        // This stub has no manual x bounds, which the library's Viewport sets with
        // setXAxisBoundsManual, setMinX and setMaxX.
        for (LineGraphSeries<?> s : series) {
            for (DataPoint p : s.getValues()) {
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
                minY = Math.min(minY, p.getY());
                maxY = Math.max(maxY, p.getY());
            }
        }
        if (minX > maxX) minX = maxX = minY = maxY = 0; // no points
        if (viewport.yAxisBoundsManual) {
            minY = viewport.minY;
            maxY = viewport.maxY;
        }
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;

        float textSize = g.textSize;
        float left = g.labelVerticalWidth + textSize / 2, top = textSize, right = getWidth() - textSize;
        float bottom = getHeight() - textSize * 1.6f;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(0xFFDDDDDD);
        line.setStrokeWidth(1);
        boolean horizontal = g.gridStyle == GridLabelRenderer.GridStyle.BOTH || g.gridStyle == GridLabelRenderer.GridStyle.HORIZONTAL;
        boolean vertical = g.gridStyle == GridLabelRenderer.GridStyle.BOTH || g.gridStyle == GridLabelRenderer.GridStyle.VERTICAL;

        Paint yPaint = g.paint(g.verticalLabelsColor, g.verticalLabelsAlign);
        float yLabelX = g.verticalLabelsAlign == Paint.Align.RIGHT ? g.labelVerticalWidth
                : g.verticalLabelsAlign == Paint.Align.CENTER ? g.labelVerticalWidth / 2f : 0;
        for (int i = 0; i <= STEPS; i++) {
            double value = minY + (maxY - minY) * i / STEPS;
            float y = bottom - (bottom - top) * i / STEPS;
            if (horizontal) canvas.drawLine(left, y, right, y, line);
            canvas.drawText(format(value), yLabelX, y + textSize / 3, yPaint);
        }
        if (g.highlightZeroLines && minY <= 0 && maxY >= 0) {
            float y = (float) (bottom + (bottom - top) * minY / (maxY - minY));
            canvas.drawLine(left, y, right, y, g.paint(g.verticalLabelsColor, Paint.Align.LEFT));
        }

        // The static labels share the x range evenly, so label i sits under x = i when x is an index.
        Paint xPaint = g.paint(g.horizontalLabelsColor, Paint.Align.CENTER);
        int n = xLabels == null ? 0 : xLabels.length;
        for (int i = 0; i < n; i++) {
            float x = n == 1 ? left : left + (right - left) * i / (n - 1);
            if (vertical) canvas.drawLine(x, top, x, bottom, line);
            canvas.drawText(xLabels[i], x, bottom + textSize * 1.3f, xPaint);
        }

        for (LineGraphSeries<?> s : series) {
            s.draw(canvas, left, top, right, bottom, minX, maxX, minY, maxY, textSize);
        }
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
