// Stand-in for the Baidu map SDK's map controller, for local runs and tests: it keeps the
// overlays and camera of a map that draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> overlays = new ArrayList<Marker>();
    LatLng center;
    float zoom = 12;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** The map counts as loaded once its view is attached to a window. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        overlays.clear();
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.build();
        overlays.add(marker);
        return marker;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }
}
