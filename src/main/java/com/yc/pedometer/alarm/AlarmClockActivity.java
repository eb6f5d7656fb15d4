/*
 * A title-only screen built on PlainActivity's label heading.
 */
package com.yc.pedometer.alarm;

import com.yc.pedometer.PlainActivity;

public class AlarmClockActivity extends PlainActivity {
}
