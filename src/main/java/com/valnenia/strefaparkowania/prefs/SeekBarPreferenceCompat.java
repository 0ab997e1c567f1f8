/*
 * A slider dialog for a SeekBarPreference. newInstance copies the preference's limits, message,
 * suffix and the current value from SettingsContainer into the fragment arguments, and onCreate
 * reads them back into fields. onCreateDialogView builds the layout in code: message, large value
 * label, then the SeekBar. The SeekBar reports every change to onProgressChanged, which updates
 * the label with the suffix and enables OK only for non-zero values.
 */
package com.valnenia.strefaparkowania.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.valnenia.strefaparkowania.containers.SettingsContainer;

public class SeekBarPreferenceCompat extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, DialogPreference.TargetFragment {

  private static final String androidns =
      "http://schemas.android.com/apk/res/android";

  private SeekBar mSeekBar;
  private TextView mSplashText, mValueText;
  private Context mContext;

  private String mDialogMessage, mSuffix;
  private int mDefault, mMax, mMin, mValue = 0;

  private Preference preference;

  /**
   * The cast requires a SeekBarPreference. The stored value comes from SettingsContainer by key,
   * not from the preference itself.
   */
  public static SeekBarPreferenceCompat newInstance(Preference preference) {

    SeekBarPreferenceCompat seekBarPreferenceCompat = new SeekBarPreferenceCompat();

    Bundle b = new Bundle(1);

    SeekBarPreference actualPref =
        (SeekBarPreference) preference;

    b.putString("key", preference.getKey());
    b.putInt("max", actualPref.getMaxVal());
    b.putInt("min", actualPref.getMinVal());
    b.putInt("default", actualPref.getDefaultVal());
    // The "dialogMesage" key is read back in onCreate with the same spelling, so both places must
    // change together.
    b.putString("dialogMesage", actualPref.getDialogMessage());
    b.putString("suffix", actualPref.getSuffix());
    b.putInt("value", SettingsContainer.getInstance().getInt(preference.getKey()));
    seekBarPreferenceCompat.setArguments(b);

    return seekBarPreferenceCompat;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Runs before onCreateDialogView, so the fields are filled before the views use them.
    mValue = getArguments().getInt("value");

    mMax = getArguments().getInt("max");
    mMin = getArguments().getInt("min");
    mDialogMessage = getArguments().getString("dialogMesage");
    mSuffix = getArguments().getString("suffix");
    mDefault = getArguments().getInt("default");
  }

  @Override
  public void onPrepareDialogBuilder(AlertDialog.Builder builder) {

    // Non-cancelable, so the dialog closes only through the two buttons, which dismiss it
    // explicitly. OK first stores the slider's value under the preference's key, where
    // SettingsContainer.getInt reads it; Anuluj stores nothing.
    builder.setCancelable(false);
    builder.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            getPreference().getSharedPreferences().edit().putInt(getPreference().getKey(), mSeekBar.getProgress()).apply();
            getDialog().dismiss();
          }
        });

    builder.setNegativeButton("Anuluj",
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {

            getDialog().dismiss();

          }
        });
  }

  @Override
  protected View onCreateDialogView(Context context) {
    this.mContext = context;
    // Stays null if building throws before the first assignment, and the caught exception is only
    // logged.
    LinearLayout layout = null;

    try {
      layout = new LinearLayout(mContext);
      layout.setOrientation(LinearLayout.VERTICAL);
      // setPadding takes raw pixels, so these spacings do not scale with screen density.
      layout.setPadding(6, 6, 6, 6);

      mSplashText = new TextView(mContext);
      mSplashText.setPadding(30, 10, 30, 10);

      if (mDialogMessage != null) {
        mSplashText.setText(mDialogMessage);
      }
      layout.addView(mSplashText);

      mValueText = new TextView(mContext);
      mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
      // setTextSize(float) is in sp units, giving a large centred value readout.
      mValueText.setTextSize(32);
      LinearLayout.LayoutParams params;
      params =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      layout.addView(mValueText, params);

      mSeekBar = new SeekBar(mContext);
      mSeekBar.setOnSeekBarChangeListener(this);
      layout.addView(mSeekBar,
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));

      // The SeekBar's range starts at 0, so mMax is the top value and mMin is not applied to the
      // bar.
      mSeekBar.setMax(mMax);
      // A stored 0 is raised to 1, so the slider opens on a value that OK accepts.
      if(mValue == 0) {
        mValue = 1;
      }
      mSeekBar.setProgress(mValue);

    } catch (Exception e) {
      Log.e("ParkingZones", e.getMessage(), e);
    }

    return layout;
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
  }

  @Override
  public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {

    String t = String.valueOf(progress);
    // For example, progress 5 with suffix "min" shows "5 min"; with a null suffix only "5" is
    // shown.
    mValueText.setText((mSuffix == null) ? t : t.concat(" " + mSuffix));
    // The dialog does not exist yet while onCreateDialogView sets the bar up.
    if(getDialog() == null) {
      return;
    }
    // a value of zero is not allowed, so OK is disabled for it
    if(progress == 0) {
      ((AlertDialog) getDialog()).getButton(
          AlertDialog.BUTTON_POSITIVE).setEnabled(
          false);
    } else {
      ((AlertDialog) getDialog()).getButton(
          AlertDialog.BUTTON_POSITIVE).setEnabled(
          true);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seek) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seek) {
  }

  @Override
  public void onDialogClosed(boolean b) {

  }

  /**
   * Only updates the field; an already built SeekBar keeps its old max.
   */
  public void setMax(int max) {
    mMax = max;
  }

  public int getMax() {
    return mMax;
  }

  /**
   * Also moves the SeekBar when the view exists, which in turn fires onProgressChanged to refresh
   * the label and OK state.
   */
  public void setProgress(int progress) {
    mValue = progress;
    if (mSeekBar != null)
      mSeekBar.setProgress(progress);
  }

  public int getProgress() {
    return mValue;
  }

  /**
   * Copies the bar's current position into mValue. This needs onCreateDialogView to have run,
   * since mSeekBar is null before that.
   */
  @Override public void onClick(View v) {
    mValue = mSeekBar.getProgress();
  }

  /**
   * Always returns null, so no preference can be looked up through this fragment.
   */
  @Override
  public Preference findPreference(CharSequence key) {
    return null;
  }
}
