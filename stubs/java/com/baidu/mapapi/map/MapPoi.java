// Stand-in for the Baidu map SDK's MapPoi (a tapped point of interest). There is no map content
// to tap here, so it is empty.
package com.baidu.mapapi.map;

public class MapPoi {
}
