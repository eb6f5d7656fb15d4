/*
 * Holds one immutable sample of mood, pressure and fatigue values together with its time. All four
 * fields are set once in the constructor and are then only read.
 */
package com.yc.pedometer.mood;

/**
 * One mood, pressure and fatigue sample; time in minutes of the day.
 */
public class MoodPressureFatigueInfo {
    private final int time;
    private final int moodValue;
    private final int pressureValue;
    private final int fatigueValue;

    public MoodPressureFatigueInfo(int time, int moodValue, int pressureValue, int fatigueValue) {
        this.time = time;
        this.moodValue = moodValue;
        this.pressureValue = pressureValue;
        this.fatigueValue = fatigueValue;
    }

    public int getTime() {
        return time;
    }

    public int getMoodValue() {
        return moodValue;
    }

    public int getPressureValue() {
        return pressureValue;
    }

    public int getFatigueValue() {
        return fatigueValue;
    }
}
