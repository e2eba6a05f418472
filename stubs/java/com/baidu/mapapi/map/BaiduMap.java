// Stand-in for the Baidu map SDK's BaiduMap. Nothing is rendered: it keeps the markers, map
// status, info window, listeners and my-location flag it is given, with getters so a test can
// inspect them and click a marker the way the SDK would.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus mapStatus;
    private InfoWindow infoWindow;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private boolean myLocationEnabled;

    BaiduMap() {
    }

    /** Removes all markers and the info window. */
    public void clear() {
        markers.clear();
        infoWindow = null;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker((MarkerOptions) options);
        markers.add(marker);
        return marker;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The markers added since the last clear(), oldest first (read-only). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The status last set, or null if none was set. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** The info window shown, or null if none is shown. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }
}
