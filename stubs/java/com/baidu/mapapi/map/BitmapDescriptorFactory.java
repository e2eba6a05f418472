// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: records the resource id instead of
// decoding the image.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
