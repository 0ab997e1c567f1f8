/*
 * Shows every parking zone from Consts.completeGlobalParkingZonesIdArray as a checkbox list sorted
 * by name, each pre-checked from SettingsContainer. Each toggle is recorded in the modifications
 * map, keyed by the zone's plain name. The button listeners only record which button was pressed.
 * onDialogClosed then applies the recorded changes, but only after OK. It writes each changed
 * zone's enabled flag to SettingsContainer and sends one ZONE_VISIBILITY_CHANGE broadcast
 * describing all of them.
 */
package com.valnenia.strefaparkowania.prefs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.valnenia.strefaparkowania.R;
import com.valnenia.strefaparkowania.containers.SettingsContainer;
import com.valnenia.strefaparkowania.utils.Consts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSelectListPreferenceCompat extends PreferenceDialogFragmentCompat implements View.OnClickListener {

  /**
   * Holds the `which` value from the last button listener: -1 (DialogInterface.BUTTON_POSITIVE)
   * for OK, -2 for cancel. It stays 0 until a button is clicked.
   */
  private int buttonPress = 0;

  /**
   * The cast requires a MultiSelectListPreference, so any other preference type throws
   * ClassCastException. Only the key and the default flag go into the arguments.
   */
  public static PreferenceDialogFragmentCompat newInstance(Preference preference) {

    MultiSelectListPreferenceCompat mspc = new MultiSelectListPreferenceCompat();

    Bundle b = new Bundle(2);

    MultiSelectListPreference actualPref =
        (MultiSelectListPreference) preference;

    b.putString("key", preference.getKey());
    b.putBoolean("default", actualPref.getDefaultVal());
    mspc.setArguments(b);
    return mspc;
  }

  /**
   * Builds one EnabledZone per map entry: the pair's first value is the resource id and its second
   * is the display name. The list follows keySet iteration order, which is why
   * onPrepareDialogBuilder sorts it.
   */
  private List<EnabledZone> getEnabledZones() {
    List<EnabledZone> retList = new ArrayList<>();

    for(String identifier : Consts.completeGlobalParkingZonesIdArray.keySet()) {

      int zoneResId = Consts.completeGlobalParkingZonesIdArray.get(identifier).first;
      String zoneName = Consts.completeGlobalParkingZonesIdArray.get(identifier).second;
      boolean enabled = SettingsContainer.getInstance().isCityEnabled(identifier);

      retList.add(new EnabledZone(zoneName, identifier, enabled, zoneResId));
    }

    return retList;
  }

  /**
   * An entry exists only while a zone's state differs from its state when the dialog opened, so an
   * empty map means there is nothing to save or broadcast.
   */
  private final Map<String, EnabledZone> modifications = new HashMap<>();

  @Override
  public void onDialogClosed(boolean positiveResult) {

    // Only OK applies changes. Cancel gives BUTTON_NEGATIVE, so stored settings and listeners are
    // left untouched.
    if (buttonPress == DialogInterface.BUTTON_POSITIVE) {

      if (modifications != null && modifications.size() > 0) {

        Intent intent = new Intent("ZONE_VISIBILITY_CHANGE");

        // The ZONES extra lists the map keys. Each zone's details are stored under that key with a
        // prefix, so a key k yields the extras NAME_k, IDENT_k and VIS_k.
        intent.putExtra("ZONES", modifications.keySet().toArray(new String[modifications.size()]));

        for (String key : modifications.keySet()) {

          intent.putExtra("NAME_" + key, modifications.get(key).getZonePlainName());
          intent.putExtra("IDENT_" + key, modifications.get(key).getZoneIdentifier());
          intent.putExtra("VIS_" + key, modifications.get(key).isEnabled());
          // The setting is written in the same loop that fills the intent, so storage matches what
          // the broadcast reports.
          SettingsContainer.getInstance().setCityEnabled(key, modifications.get(key).isEnabled());
        }

        getContext().sendBroadcast(intent);
      }
    }
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

    builder.setIcon(R.drawable.ic_parking_sign);
    // With cancel-by-back or outside-touch disabled, the dialog can only close through a button,
    // so buttonPress is always set before onDialogClosed.
    builder.setCancelable(false);

    List<EnabledZone> enabledZones = getEnabledZones();

    // Names are ordered case-insensitively first. A case-sensitive comparison breaks ties, so
    // names differing only in case get a fixed order. A null element compares equal to anything.
    Collections.sort(enabledZones, new Comparator<EnabledZone>() {

      @Override
      public int compare(EnabledZone left, EnabledZone right) {
        int firstResult;
        if (left != null && right != null) {
          firstResult = String.CASE_INSENSITIVE_ORDER.compare(left.getZoneName(), right.getZoneName());
          return firstResult != 0 ? firstResult : left.getZoneName().compareTo(right.getZoneName());
        } else {
          return 0;
        }
      }
    });

    // The listener captures this list, and the dialog's `which` index matches its positions
    // because both arrays below are filled from it in the same order.
    final List<EnabledZone> sortedZones = Collections.unmodifiableList(enabledZones);

    String[] zones = new String[sortedZones.size()];

    final boolean[] zonesEnabled = new boolean[sortedZones.size()];

    int i = 0;

    for (EnabledZone zone : sortedZones) {
      zones[i] = zone.getZoneName();
      zonesEnabled[i] = zone.isEnabled();
      i++;
    }

    builder.setMultiChoiceItems(zones, zonesEnabled, new DialogInterface.OnMultiChoiceClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        zonesEnabled[which] = isChecked;
        // The EnabledZone itself is mutated, so the object stored in modifications carries the new
        // enabled state that onDialogClosed reads.
        sortedZones.get(which).setEnabled(isChecked);

        // toggling a zone back to its original state cancels the pending change
        if (modifications.containsKey(sortedZones.get(which).getZonePlainName())) {
          modifications.remove(sortedZones.get(which).getZonePlainName());
        } else {
          modifications.put(sortedZones.get(which).getZonePlainName(), sortedZones.get(which));
        }
      }
    });

    // These listeners replace the fragment's default button handling and only record `which`. The
    // real work happens in onDialogClosed.
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        buttonPress = which;
      }
    });

    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        buttonPress = which;
      }
    });
  }

  /**
   * Required by View.OnClickListener; the dialog's clicks go through the DialogInterface listeners
   * instead.
   */
  @Override
  public void onClick(View v) {

  }
}
