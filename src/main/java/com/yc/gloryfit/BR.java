/*
 * Declares one int constant, _all, equal to zero.
 */
package com.yc.gloryfit;

public class BR {
  public static final int _all = 0;
}
