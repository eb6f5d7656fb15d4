/*
 * A title-only screen: PlainActivity shows its manifest label.
 */
package com.yc.pedometer;

public class DoNotDisturbActivity extends PlainActivity {
}
