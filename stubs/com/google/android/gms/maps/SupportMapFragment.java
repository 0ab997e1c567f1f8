// Stand-in for Google Play services: the real client library needs the Google Play services app
// on the device, which cannot run here. Written from the app's calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding a map. Its view is a plain, empty FrameLayout: the stand-in draws nothing,
 * but taps on it reach the map's listeners.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        deliverMap();
        return view;
    }

    /**
     * onMapReady comes on the main thread after this call returns, once the view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (map == null) {
            return;
        }
        final GoogleMap ready = map;
        for (final OnMapReadyCallback callback : waiting) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
        }
        waiting.clear();
    }
}
