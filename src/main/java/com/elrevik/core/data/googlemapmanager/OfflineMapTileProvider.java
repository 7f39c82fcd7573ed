/*
 * Supplies 256x256 map tiles from local storage. It reads them from a custom folder of JPEG files
 * when one is set and exists, and otherwise from PNG files under an asset folder. getTile asks
 * readTileImage for the bytes of the file at zoom/x/y and wraps them in a Tile. Any read failure
 * gives null.
 */
package com.elrevik.core.data.googlemapmanager;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OfflineMapTileProvider implements TileProvider {

    /**
     * Bytes read per chunk while copying a tile file into memory.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * Every returned Tile is declared as 256 by 256 pixels, whatever the image file actually
     * holds.
     */
    private static final int TILE_WIDTH = 256;

    private static final int TILE_HEIGHT = 256;

    private String sourceFolder;

    private AssetManager mAssets;
    /**
     * Null until setCustomMapFolder is called; while null, tiles come from the assets.
     */
    private String absoluteFolderPath = null;

    public OfflineMapTileProvider(AssetManager asset, String sourceFolder) {
        mAssets = asset;
        this.sourceFolder = sourceFolder;
    }

    /**
     * The folder is checked for existence on every tile read, so a missing folder silently falls
     * back to the asset tiles.
     */
    public void setCustomMapFolder(String absoluteFolderPath) {
         this.absoluteFolderPath = absoluteFolderPath;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Null whenever the tile file is missing or cannot be read.
        byte[] image = readTileImage(x, y, zoom);
        return image == null ? null : new Tile(TILE_WIDTH, TILE_HEIGHT, image);
    }

    private byte[] readTileImage(int x, int y, int zoom) {
        InputStream in = null;
        ByteArrayOutputStream buffer = null;

        Log.d("TAG", "ReadTileImage: x:"+x+", y:"+y +" , zoom:"+zoom);

            try {
                // For example, x=3, y=5, zoom=14 reads "<absolute>/14/3/5.jpg" from the custom
                // folder, or "<sourceFolder>/14/3/5.png" from the assets.
                if (absoluteFolderPath != null && new File(absoluteFolderPath).exists()) {
                    Log.d("OfflineMaptile", "OfflineMaptile have absolute path");
                    in = new FileInputStream(absoluteFolderPath + "/" + zoom + "/" + x + "/" + y + ".jpg");
                } else {
                    Log.d("OfflineMaptile", "OfflineMaptile doesnt have absolute path :" + sourceFolder + "/" + zoom + "/" + x + "/" + y + ".png");
                    in = mAssets.open(sourceFolder + "/" + zoom + "/" + x + "/" + y + ".png");
                }
                // Read the tile image
                buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[BUFFER_SIZE];

                // Copies the stream in 16 KB chunks until read returns -1, which handles tiles of
                // any size.
                while ((nRead = in.read(data, 0, BUFFER_SIZE)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                buffer.flush();
                return buffer.toByteArray();

            } catch (IOException e) {
                // A missing tile file lands here and the method returns null.
                e.printStackTrace();
                // In case there is no tile for the current coordinates
            } catch (OutOfMemoryError e) {
                // Running out of memory while buffering a tile is also turned into a null tile
                // instead of an error.
                e.printStackTrace();
            } finally {
                // Both streams are closed on every path, and any error while closing is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {

                    }
                }
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (Exception ignored) {

                    }
                }
            }

        return null;
    }
}
