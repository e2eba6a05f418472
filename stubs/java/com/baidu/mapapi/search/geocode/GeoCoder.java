// Stand-in for the Baidu map SDK's geocoding type of the same name. The app only declares fields
// of this type and never geocodes, so it is empty.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
}
