/*
 * Declares an activity with no members of its own, inheriting everything from PlainActivity.
 */
package com.yc.pedometer.mood;

import com.yc.pedometer.PlainActivity;

public class MoodSettingsActivity extends PlainActivity {
}
