/*
 * A title-only screen built on PlainActivity's label heading.
 */
package com.yc.pedometer;

public class PhysiologicalSetting extends PlainActivity {
}
