// Stand-in for the Baidu map SDK's overlay options, for local runs and tests.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Marker build();
}
