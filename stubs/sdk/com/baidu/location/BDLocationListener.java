// Stand-in for the Baidu location SDK's listener interface, for local runs and tests.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
