// Stand-in for the Baidu map SDK's gesture and control settings, for local runs and tests.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean compassEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
