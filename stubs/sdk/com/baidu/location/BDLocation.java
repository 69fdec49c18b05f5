// Stand-in for the Baidu location SDK's location result, for local runs and tests.
package com.baidu.location;

public class BDLocation {
    /** How a position was found; any other type means no position was found. */
    public static final int TypeGpsLocation = 1;
    public static final int TypeCacheLocation = 2;
    public static final int TypeOffLineLocation = 3;
    public static final int TypeOffLineLocationNetworkFail = 4;
    public static final int TypeNetWorkLocation = 5;

    int locType;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String street;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The full address, or null when the address was not asked for. */
    public String getAddrStr() {
        return province == null ? null : province + city + district + street;
    }

    public String getAddress() {
        return getAddrStr();
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
