/*
 * Places the map view built by SupportMapFragment inside a TouchableMapWrapper, which becomes the
 * fragment's root view, and keeps the inner map view in mOriginalContentView for getView.
 */
package com.valnenia.strefaparkowania;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapFragment extends SupportMapFragment {

    private View mOriginalContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        // Stored before wrapping so getView returns the map view, not its wrapper.
        mOriginalContentView = view;

        // If the superclass returns null, no wrapper is built and null is returned.
        if (view != null){
            TouchableMapWrapper touchView = new TouchableMapWrapper(getActivity());
            view = touchView;
            touchView.addView(mOriginalContentView);
        }
        return view;
    }

    // Returns the map view itself rather than the touch wrapper around it.
    @Override
    public View getView() {
        return mOriginalContentView;
    }
}
