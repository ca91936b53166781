package com.quabetro.izdorov.model.other;

import java.util.Date;

/**
 * One point of a graph: a date and its value.
 */
public class GraphData {

    private Date date;
    private float value;

    public GraphData(Date date, float value) {
        this.date = date;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public float getValue() {
        return value;
    }
}
