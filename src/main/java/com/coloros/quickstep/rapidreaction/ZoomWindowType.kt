/*
 * Integer codes for the two zoom window kinds, float and mini.
 */
package com.coloros.quickstep.rapidreaction

object ZoomWindowType {
    val FLOAT_WINDOW = 1;
    val MINI_WINDOW = 2;
}
