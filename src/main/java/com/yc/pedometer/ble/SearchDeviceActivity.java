/*
 * A title-only screen: PlainActivity shows its manifest label.
 */
package com.yc.pedometer.ble;

import com.yc.pedometer.PlainActivity;

public class SearchDeviceActivity extends PlainActivity {
}
