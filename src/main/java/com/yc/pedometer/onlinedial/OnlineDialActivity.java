/*
 * Declares an activity with no members of its own, inheriting everything from PlainActivity.
 */
package com.yc.pedometer.onlinedial;

import com.yc.pedometer.PlainActivity;

public class OnlineDialActivity extends PlainActivity {
}
