package com.ralrarex.map.provider;

import android.content.Context;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

/**
 * OSM tiles, offline first: downloaded map archives (zip, sqlite, gemf in the osmdroid folder),
 * then the tile cache, then online tiles, which are written to the cache.
 */
public class SmartTileProvider extends MapTileProviderArray {

    public SmartTileProvider(IRegisterReceiver receiver, Context context) {
        super(TileSourceFactory.DEFAULT_TILE_SOURCE, receiver);
        ITileSource source = getTileSource();
        mTileProviderList.add(new MapTileFileArchiveProvider(receiver, source));
        mTileProviderList.add(new MapTileFilesystemProvider(receiver, source));
        mTileProviderList.add(new MapTileDownloader(source, new TileWriter(), new NetworkAvailabliltyCheck(context)));
    }
}
