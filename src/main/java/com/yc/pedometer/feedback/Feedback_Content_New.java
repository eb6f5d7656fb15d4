/*
 * An empty PlainActivity subclass; all of its behavior is inherited.
 */
package com.yc.pedometer.feedback;

import com.yc.pedometer.PlainActivity;

public class Feedback_Content_New extends PlainActivity {
}
