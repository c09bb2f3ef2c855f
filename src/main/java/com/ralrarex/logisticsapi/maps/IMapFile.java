/*
 * Marker interface with no members, shared by DownloadedMap and OfflineMap.
 */
package com.ralrarex.logisticsapi.maps;

public interface IMapFile {

}
