/*
 * A title-only screen whose heading is its manifest label.
 */
package com.yc.pedometer;

public class ConnectHelp extends PlainActivity {
}
