// Stand-in for the graph view library's Viewport: the manual y bounds.
package com.jjoe64.graphview;

public class Viewport {
    boolean yAxisBoundsManual;
    double minY, maxY;

    public void setYAxisBoundsManual(boolean manual) {
        yAxisBoundsManual = manual;
    }

    public void setMinY(double y) {
        minY = y;
    }

    public void setMaxY(double y) {
        maxY = y;
    }
}
