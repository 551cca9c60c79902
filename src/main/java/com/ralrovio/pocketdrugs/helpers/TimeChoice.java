package com.ralrovio.pocketdrugs.helpers;

/**
 * Mutable hour and minute holder; the setters store any int without range checks, and both fields
 * default to zero.
 */
public class TimeChoice {
    int mHours;
    int mMinutes;

    public int getHours() {
        return mHours;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public void setHours(int iHours) {
        mHours = iHours;
    }

    public void setMinutes(int iMinutes) {
        mMinutes = iMinutes;
    }

}
