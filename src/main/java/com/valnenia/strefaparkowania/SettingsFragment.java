/*
 * Shows the app's preference screen and gives the reminder-sound entry its own picker and summary.
 * onCreate loads the screen, fills the sound summary and registers for preference changes;
 * onDestroy unregisters. Tapping the sound entry starts the system ringtone picker through the
 * host activity. onActivityResult receives the result and stores the chosen URI, or an empty
 * string for silent, in SettingsContainer, which is also where the picker reads its preselected
 * value. Seek-bar and multi-select preferences open custom dialog fragments. The fragment must be
 * hosted by MapsActivity, because onStart casts the activity to that type.
 */
package com.valnenia.strefaparkowania;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.valnenia.strefaparkowania.containers.SettingsContainer;
import com.valnenia.strefaparkowania.prefs.MultiSelectListPreference;
import com.valnenia.strefaparkowania.prefs.MultiSelectListPreferenceCompat;
import com.valnenia.strefaparkowania.prefs.SeekBarPreference;
import com.valnenia.strefaparkowania.prefs.SeekBarPreferenceCompat;
import com.valnenia.strefaparkowania.utils.Consts;

public class SettingsFragment extends PreferenceFragmentCompat
        implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback, SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences sharedPreferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences first, so the preference screen and its
        // SharedPreferences exist before they are read below.
        super.onCreate(savedInstanceState);

        //initialize change summaries
        this.sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // Summaries are filled before the listener is registered, so the screen shows current
        // values when it opens. Only "reminder_sound" is acted on in onSharedPreferenceChanged, so
        // the other three calls change nothing.
        onSharedPreferenceChanged(this.sharedPreferences, "reminder_sound");
        onSharedPreferenceChanged(this.sharedPreferences, "remind_before_minutes");
        onSharedPreferenceChanged(this.sharedPreferences, "reminder_counter");
        onSharedPreferenceChanged(this.sharedPreferences, "enable_reminder_led");
        //register OnSharedPreferenceChangeListener
        getPreferenceScreen()
                .getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Rebuilds the summary of the reminder-sound entry whenever its stored value changes. Every
     * other key is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        if (key != null && !key.isEmpty() && key.equals("reminder_sound")) {
            String currentValue = sharedPreferences.getString(key, "");
            // An empty or missing value keeps "Brak", which the picker flow uses to mean silent.
            String newSummary = "Brak";
            if (currentValue != null && !currentValue.isEmpty()){
                // The system default notification URI is matched by its string form, ignoring
                // case, and no lookup is made for it.
                if (currentValue.equalsIgnoreCase(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString()))
                    newSummary = "Domyślny dźwięk powiadomienia";
                else {
                    // Any other URI is looked up in the media store to get the sound's title. Any
                    // exception, including one from a null cursor, is logged and leaves the
                    // summary at "Brak".
                    try {
                        String[] projection = new String[] { MediaStore.Audio.Media.TITLE };
                        Cursor c = getActivity().getContentResolver().query(Uri.parse(currentValue), projection, null, null, null);
                        int id = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
                        // The title is used only if the column exists and the cursor has at least
                        // one row.
                        if (id >= 0 && c.moveToFirst()) {
                            newSummary = c.getString(id);
                        }
                        c.close();
                    } catch(Exception ex) {
                        Log.e("ParkingZones", ex.getMessage(), ex);
                    }
                }
            }
            preference.setSummary(newSummary);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /**
     * This runs after onViewCreated, so the white background set here replaces the material
     * background. Making the view clickable means taps on empty parts of the view are consumed
     * here and do not reach views underneath it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            getView().setBackgroundColor(Color.WHITE);
            getView().setClickable(true);
        }
    }

    /**
     * Casts the host to MapsActivity, so any other host activity throws ClassCastException. The
     * toolbar is then switched to its locked state with the settings title.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MapsActivity)getActivity()).setToolbarState(false);
        ((MapsActivity)getActivity()).setToolbarTextWithLock(getString(R.string.action_settings));
    }

    /**
     * Handles taps on the reminder-sound entry itself and returns true so the library does nothing
     * more with them. All other preferences go to the default handling.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey() != null && preference.getKey().equals("reminder_sound")) {
            // The picker lists notification sounds and also shows "Default" and "Silent" entries,
            // with the default entry pointing at the system notification URI.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
            // The preselected entry follows the stored value: null selects the default sound, an
            // empty string selects Silent, and anything else is parsed as a URI.
            String existingValue = getRingtonePreferenceValue();
            if (existingValue != null) {
                if (existingValue.length() == 0) {
                    // Select "Silent"
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, "");
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
                }
            } else {
                // No ringtone has been selected, set to the default
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
            }

            // The request is started from the activity, so the result reaches the activity, which
            // forwards it here by the same request code.
            getActivity().startActivityForResult(intent, Consts.REQUEST_CODE_ALERT_RINGTONE);

            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Custom SeekBar and MultiSelectList preferences get their own dialog fragments. The target
     * fragment is set to this fragment so the dialog can report back to it. Any other preference
     * type uses the library's default dialogs.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        PreferenceDialogFragmentCompat f = null;
        if (preference instanceof SeekBarPreference) {
            f = SeekBarPreferenceCompat.newInstance(preference);
            f.setTargetFragment (this, 0);
            f.show (getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else if (preference instanceof MultiSelectListPreference) {
            f = MultiSelectListPreferenceCompat.newInstance(preference);
            f.setTargetFragment (this, 0);
            f.show (getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    private String getRingtonePreferenceValue() {
        return SettingsContainer.getInstance().getReminderSound();
    }
    private void setRingtonPreferenceValue(String value) {
        SettingsContainer.getInstance().setReminderSound(value);
    }
    /**
     * Returning false from these three callbacks means this fragment handles none of the dialog,
     * fragment or screen navigation requests. The library then falls back to its own behaviour.
     */
    @Override
    public boolean onPreferenceDisplayDialog (PreferenceFragmentCompat caller, Preference pref ) {
        return false;
    }
    @Override
    public boolean onPreferenceStartFragment (PreferenceFragmentCompat caller, Preference pref ) {
        return false;
    }
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
        return false;
    }

    /**
     * Only ringtone results that carry an intent are handled here. A cancelled picker returns
     * without changing the stored sound.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == Consts.REQUEST_CODE_ALERT_RINGTONE && intent != null) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI means the user chose Silent, so an empty string is stored.
            // onPreferenceTreeClick maps that empty string back to Silent the next time the picker
            // opens.
            if (uri != null) {
                 setRingtonPreferenceValue(uri.toString());
            } else {
                setRingtonPreferenceValue("");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), androidx.appcompat.R.color.background_material_light));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferenceScreen()
                .getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * InputFilter that removes every character that is not a letter, a digit or a space character.
     * For example, "ab-1" is reduced to "ab1".
     */
    InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter (CharSequence source, int start, int end, Spanned dest,
                                    int dstart, int dend) {

            // keep only allowed characters; null means the source is accepted unchanged
            StringBuilder builder = new StringBuilder (end - start);
            boolean allowed = true;
            for (int i = start; i < end; i++) {
                char c = source.charAt (i);
                if (isCharAllowed (c))
                    builder.append (c);
                else
                    allowed = false;
            }

            // Per the InputFilter contract, returning null keeps the source text unchanged. That
            // is only done when no character was removed.
            if (allowed)
                return null;
            else {
                // Spans from a Spanned source are copied onto the filtered text, so styling is
                // kept on the characters that remain.
                if (source instanceof Spanned) {
                    SpannableString sp = new SpannableString (builder);
                    TextUtils.copySpansFrom ((Spanned) source, start, builder.length(), null, sp, 0);
                    return sp;
                } else {
                    return builder;
                }
            }
        }

        private boolean isCharAllowed (char c) {
            return Character.isLetterOrDigit (c) || Character.isSpaceChar (c);
        }
    };
}
