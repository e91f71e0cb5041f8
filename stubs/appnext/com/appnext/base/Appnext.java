/*
 * Stand-in for the Appnext SDK, which no registry here serves: just the members AdsManager calls.
 * There is no ad network to reach, so it sets nothing up.
 */
package com.appnext.base;

import android.content.Context;

public class Appnext {

    public static void init(Context context) {
    }
}
