// Stand-in for the Baidu map SDK's map view, for local runs and tests: a plain view that draws
// no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    boolean scaleControl;
    boolean zoomControls = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE6E4DF);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    // The lifecycle calls a real map view needs; this one draws no tiles and holds nothing.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
