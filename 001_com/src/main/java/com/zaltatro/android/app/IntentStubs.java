/*
 * Two static hooks that take an Intent; both bodies are empty.
 */
package com.zaltatro.android.app;

import android.content.Intent;

class IntentStubs {

    public static void onIntentStart(Intent intent) {
    }

    public static void onIntentNew(Intent intent) {
    }

}
