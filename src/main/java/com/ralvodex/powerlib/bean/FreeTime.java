package com.ralvodex.powerlib.bean;

/**
 * A time slot in which the player may rest: start and end in milliseconds, and whether it repeats.
 */
public class FreeTime {
    private long startTime;
    private long endTime;
    private boolean repeat;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isRepeat() {
        return repeat;
    }
}
