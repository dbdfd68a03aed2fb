// Stand-in for the graph view library's LineGraphSeries: a polyline with a dot on its last point
// and one point's value written beside it.
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class LineGraphSeries<E extends DataPoint> {
    private final E[] values;
    private int thickness = 5, color = Color.BLUE, valueIndex = -1;
    private float dataPointsRadius = 10;
    private boolean drawDataPointLast;

    public LineGraphSeries(E[] data) {
        values = data;
    }

    public E[] getValues() {
        return values;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDataPointsRadius(float radius) {
        dataPointsRadius = radius;
    }

    public void setDrawDataPointLast(boolean draw) {
        drawDataPointLast = draw;
    }

    /** Writes the value of the point at index beside it. */
    public void setDrawDataPointLastValue(int index) {
        valueIndex = index;
    }

    /** Draws into the plot area left..right, top..bottom for the given bounds. */
    public void draw(Canvas canvas, float left, float top, float right, float bottom,
                     double minX, double maxX, double minY, double maxY, float textSize) {
        if (values.length == 0) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(thickness);
        paint.setStyle(Paint.Style.STROKE);
        float[] xs = new float[values.length], ys = new float[values.length];
        Path path = new Path();
        for (int i = 0; i < values.length; i++) {
            xs[i] = (float) (left + (right - left) * (values[i].getX() - minX) / (maxX - minX));
            ys[i] = (float) (bottom - (bottom - top) * (values[i].getY() - minY) / (maxY - minY));
            if (i == 0) path.moveTo(xs[i], ys[i]);
            else path.lineTo(xs[i], ys[i]);
        }
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        int last = values.length - 1;
        if (drawDataPointLast) canvas.drawCircle(xs[last], ys[last], dataPointsRadius, paint);
        if (valueIndex >= 0 && valueIndex <= last) {
            double v = values[valueIndex].getY();
            String text = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
            paint.setTextSize(textSize);
            // Beside the point: to its right when there is room, else to its left.
            float w = paint.measureText(text), gap = dataPointsRadius + 4;
            float x = xs[valueIndex] + gap + w <= right + textSize ? xs[valueIndex] + gap : xs[valueIndex] - gap - w;
            canvas.drawText(text, x, ys[valueIndex] - gap, paint);
        }
    }
}
