/*
 * A dialog preference that the framework builds from XML through the two-argument constructor; it
 * adds only a read accessor for a private boolean.
 */
package com.valnenia.strefaparkowania.prefs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A {@link DialogPreference} holding a default boolean value
 */
public class MultiSelectListPreference extends DialogPreference {


    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getDefaultVal() {
        return defaultVal;
    }

    private boolean defaultVal;
}
