/*
 * Holds one application-wide Context so that code without its own can resolve string resources.
 * Until init is called, getString returns "N/A".
 */
package com.valnenia.strefaparkowania.utils;

import android.content.Context;

public class Messages {
    private static Messages _instance = new Messages();
    private Context _context;
    private boolean initialized = false;

    public static Messages getInstance() {
        if (_instance == null) _instance = new Messages();
        return _instance;
    }

    public void init(Context context) {
        _context = context;
        initialized = true;
    }

    public String getString(int msgId) {
        if (!initialized) return "N/A";
        return _context.getString(msgId);
    }
}
