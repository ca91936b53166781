package com.quabetro.izdorov.model.other;

import java.util.Date;

/**
 * One day of a bar chart: how much was executed and how much was not.
 */
public class BarGraphData {

    private Date date;
    private float executedValue;
    private float unExecutedValue;

    public Date getDate() {
        return date;
    }

    public float getExecutedValue() {
        return executedValue;
    }

    public float getUnExecutedValue() {
        return unExecutedValue;
    }
}
