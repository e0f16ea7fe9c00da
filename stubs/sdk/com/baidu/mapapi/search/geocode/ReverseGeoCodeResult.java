// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: never produced here (no reverse look-up is made).
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}
