// Stand-in for the graph view library's StaticLabelsFormatter: fixed texts for the x axis.
package com.jjoe64.graphview.helper;

import com.jjoe64.graphview.GraphView;

public class StaticLabelsFormatter {
    private final GraphView graph;
    private String[] horizontalLabels;

    public StaticLabelsFormatter(GraphView graph) {
        this.graph = graph;
    }

    public void setHorizontalLabels(String[] labels) {
        horizontalLabels = labels;
        graph.invalidate();
    }

    public String[] getHorizontalLabels() {
        return horizontalLabels;
    }
}
