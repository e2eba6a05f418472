// Stand-in for the Baidu location SDK's LocationClientOption: keeps the coordinate type asked for.
// The stand-in's fixes are always given as plain latitude/longitude, whatever the type.
package com.baidu.location;

public class LocationClientOption {

    private String coorType;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }
}
