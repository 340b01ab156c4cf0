/*
 * Stand-in for the Crashlytics crash reporter, which is not served here. It has only the member
 * that the app calls and reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
