package com.ralrarex.map.polyline;

/**
 * A line on any map implementation. Only the adapter that drew it can remove it.
 */
public interface IPolyline {
}
