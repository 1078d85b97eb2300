package co.kr.veldazo.sled;

import android.util.Log;

/**
 * SDK log output. Level 0 is an error, 1 a warning, 2 info, 3 and 4 debug; debug lines not flagged
 * for the app developer go out as verbose.
 */
class Logger {
    static void log(int level, boolean forApp, String tag, String msg) {
        int priority = level == 0 ? Log.ERROR : level == 1 ? Log.WARN : level == 2 ? Log.INFO : Log.DEBUG;
        Log.println(forApp || level < 3 ? priority : Log.VERBOSE, tag, msg);
    }
}
