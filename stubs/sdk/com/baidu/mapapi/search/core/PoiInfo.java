// Stand-in for the Baidu map SDK's PoiInfo (not served by any registry): a named place near a point.
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String name;
}
