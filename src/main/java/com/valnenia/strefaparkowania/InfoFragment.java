package com.valnenia.strefaparkowania;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Shows the application information over the map. Like SettingsFragment it locks the drawer and
 * titles the toolbar while shown; MapsActivity.onBackPressed removes it.
 */
public class InfoFragment extends Fragment {

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MapsActivity)getActivity()).setToolbarState(false);
        ((MapsActivity)getActivity()).setToolbarTextWithLock(getString(R.string.application_info_toolbar));
    }
}
