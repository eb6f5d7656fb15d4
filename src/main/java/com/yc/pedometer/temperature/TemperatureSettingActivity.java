/*
 * Declares a screen that takes all its behavior from PlainActivity and adds none.
 */
package com.yc.pedometer.temperature;

import com.yc.pedometer.PlainActivity;

public class TemperatureSettingActivity extends PlainActivity {
}
