// Stand-in for the Baidu map SDK's geocoder, for local runs and tests: it asks the device's own
// geocoder (android.location.Geocoder) and reports on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Geocodes on a new thread for each call and posts the result to the listener on the main thread.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(final GeoCodeOption option) {
        final Context context = SDKInitializer.getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GeoCodeResult result = new GeoCodeResult();
                try {
                    // Every failure, including a missing context or an exception, comes back as
                    // RESULT_NOT_FOUND, where the real SDK has further codes such as network
                    // errors.
                    List<Address> found = context == null ? null
                            : new Geocoder(context).getFromLocationName(option.city + option.address, 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        result.location = new LatLng(a.getLatitude(), a.getLongitude());
                        result.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : option.address;
                        result.error = SearchResult.ERRORNO.NO_ERROR;
                    }
                } catch (Exception e) {
                    // no geocoding backend on this device: reported as not found
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
        return true;
    }
}
