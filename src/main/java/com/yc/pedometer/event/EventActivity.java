/*
 * An empty PlainActivity subclass; all of its behavior is inherited.
 */
package com.yc.pedometer.event;

import com.yc.pedometer.PlainActivity;

public class EventActivity extends PlainActivity {
}
