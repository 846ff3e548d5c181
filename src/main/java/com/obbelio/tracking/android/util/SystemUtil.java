/*
 * Holds one process-wide mutable flag, which starts as false.
 */
package com.obbelio.tracking.android.util;

public class SystemUtil {

    public static boolean quit = false;
}
