// Stand-in for the Baidu location SDK's BDLocation: a fixed network fix (type 161) at the given
// point, with plain values for the other fields instead of readings from a device.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final String time;
    private final String city;
    private final String district;
    private final String addrStr;

    public BDLocation(double latitude, double longitude, String city, String district,
            String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
    }

    public String getTime() {
        return time;
    }

    /** Always 161, a network-based fix. */
    public int getLocType() {
        return TypeNetWorkLocation;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in meters. */
    public float getRadius() {
        return 40.0f;
    }

    public float getSpeed() {
        return 0.0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public float getDirection() {
        return 0.0f;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** 0: operator unknown. */
    public int getOperators() {
        return 0;
    }
}
