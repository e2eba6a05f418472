// Stand-in for the Baidu map SDK's MapStatusUpdate: wraps the MapStatus that
// BaiduMap.setMapStatus stores.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
