// Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): something drawn over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
