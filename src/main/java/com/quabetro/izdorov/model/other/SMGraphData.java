package com.quabetro.izdorov.model.other;

import java.util.List;

/**
 * One self-measurement series of a graph, with the colour it is drawn in.
 */
public class SMGraphData {

    private List<GraphData> graphDataList;
    private Integer color;

    public SMGraphData(List<GraphData> graphDataList, Integer color) {
        this.graphDataList = graphDataList;
        this.color = color;
    }

    public List<GraphData> getGraphDataList() {
        return graphDataList;
    }

    public Integer getColor() {
        return color;
    }
}
