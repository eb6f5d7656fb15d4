/*
 * Declares an activity with no members of its own, inheriting everything from PlainActivity.
 */
package com.yc.pedometer.oxygen;

import com.yc.pedometer.PlainActivity;

public class OxygenSettingActivity extends PlainActivity {
}
