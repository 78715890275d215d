/* Stand-in for the Baidu map search SDK (com.baidu.mapapi.search.geocode.GeoCodeResult): an address-to-coordinate answer (the app asks for none). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
