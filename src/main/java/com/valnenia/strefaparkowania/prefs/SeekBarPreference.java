/*
 * A DialogPreference that reads its dialog message, suffix, default, max and min from XML
 * attributes in the androidprv namespace. Its int value is restored from persisted storage, and
 * the getters hand this configuration to SeekBarPreferenceCompat, which builds the slider dialog.
 */
package com.valnenia.strefaparkowania.prefs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class SeekBarPreference extends DialogPreference {

  private static final String androidns =
      "http://schemas.android.com/apk/res/android";

  private static final String androidprv =
      "http://schemas.valnenia.com/apk/res/android";

  private final String dialogMessage, suffix;
  private final int defaultVal, maxVal, minVal;
  private int value = 0;


  public SeekBarPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    // If the attribute is a resource reference, its string is loaded. Otherwise the raw attribute
    // text is used, which is null when the attribute is absent.
    final int textId = attrs.getAttributeResourceValue(androidprv, "dialogMessage", 0);
    if (textId == 0) {
      this.dialogMessage = attrs.getAttributeValue(androidprv, "dialogMessage");
    } else {
      this.dialogMessage = context.getString(textId);
    }

    final int textId1 = attrs.getAttributeResourceValue(androidprv, "suffix",0);
    if (textId1 == 0) {
      this.suffix = attrs.getAttributeValue(androidprv, "suffix");
    } else {
      this.suffix = context.getString(textId1);
    }

    // When the attributes are missing, the defaults are defaultVal 15, maxVal 30 and minVal 30.
    this.defaultVal = attrs.getAttributeIntValue(androidprv, "defaultValue", 15);

    this.maxVal = attrs.getAttributeIntValue(androidprv, "max", 30);

    this.minVal = attrs.getAttributeIntValue(androidprv, "min", 30);
  }

  @Override
  protected void onSetInitialValue(final boolean restore,
                                   final Object defaultValue) {
    super.onSetInitialValue(restore, defaultValue);
    if (restore) {
      // Restoring reads the persisted int, falling back to defaultVal when nothing is stored. With
      // persistence off, value becomes 0.
      value = shouldPersist() ? getPersistedInt(defaultVal) : 0;
    } else {
      // Here defaultValue must be an Integer; a null unboxes into a NullPointerException.
      value = (Integer) defaultValue;
    }
  }

  @Override
  public String getDialogMessage() {
    return dialogMessage;
  }

  public String getSuffix() {
    return suffix;
  }

  public int getDefaultVal() {
    return defaultVal;
  }

  public int getMaxVal() {
    return maxVal;
  }

  public int getMinVal() {
    return minVal;
  }
}
