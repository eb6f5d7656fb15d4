/*
 * Declares an activity that adds nothing to PlainActivity and behaves as its parent does.
 */
package com.yc.pedometer.customizesms;

import com.yc.pedometer.PlainActivity;

public class CustomizeSMSActivity extends PlainActivity {
}
