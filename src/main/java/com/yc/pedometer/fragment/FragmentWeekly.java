/*
 * A screen with no behaviour of its own, showing only its title through PlainActivity.
 */
package com.yc.pedometer.fragment;

import com.yc.pedometer.PlainActivity;

public class FragmentWeekly extends PlainActivity {
}
