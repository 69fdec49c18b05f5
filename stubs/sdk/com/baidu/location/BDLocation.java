// Stand-in for the Baidu location SDK's location result, for local runs and tests.
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String street;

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
