// Stand-in for the Baidu location SDK's client, for local runs and tests: a device without a
// positioning engine, so each start reports one fixed position to the registered listeners.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a fixed position to every listener on the main thread after each start or restart, unless
 * stop came first.
 */
public class LocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Reports once per call; the real client repeats at the scan span set in its options, which
     * this stub ignores.
     */
    public void start() {
        started = true;
        report();
    }

    public void restart() {
        report();
    }

    public void stop() {
        started = false;
    }

    private void report() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation();
                location.locType = BDLocation.TypeNetWorkLocation;
                location.latitude = 39.915119;
                location.longitude = 116.403963;
                if (option.needAddress) {
                    location.province = "北京市";
                    location.city = "北京市";
                    location.district = "东城区";
                    location.street = "东长安街";
                }
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
