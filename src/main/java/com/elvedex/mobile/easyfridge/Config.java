package com.elvedex.mobile.easyfridge;

import android.util.Log;

/**
 * The app's logging.
 */
class Config {

    /* Writes a debug line; a null message (such as a missing exception message) logs as "null" */
    static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
