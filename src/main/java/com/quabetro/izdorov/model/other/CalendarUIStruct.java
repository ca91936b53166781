/*
 * Tallies one calendar day: each counter starts at 0 and goes up by one with each inc call, and
 * the getters read it back.
 */
package com.quabetro.izdorov.model.other;

/**
 * Counters of one calendar day: medications taken and not taken, self-measurements done.
 */
public class CalendarUIStruct {

    /**
     * Nothing can lower or reset a counter, so each day needs a new object.
     */
    private int doneMedicition;
    private int notDoneMedicition;
    private int doneSelfM;

    public int getDoneMedicition() {
        return doneMedicition;
    }

    public int getNotDoneMedicition() {
        return notDoneMedicition;
    }

    public int getDoneSelfM() {
        return doneSelfM;
    }

    public void incDoneMedicition() {
        doneMedicition++;
    }

    public void incNotDoneMedicition() {
        notDoneMedicition++;
    }

    public void incDoneSelfM() {
        doneSelfM++;
    }
}
