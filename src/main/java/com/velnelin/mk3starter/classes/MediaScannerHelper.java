package com.velnelin.mk3starter.classes;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Requests a media scan of a single path using the application context, then logs the outcome.
 */
public class MediaScannerHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    public void addFile(String path) {
        String paths[] = {path};
        MediaScannerConnection.scanFile(PublicMembers.APPLICATION_CONTEXT, paths, null, this);
    }

    // Called by MediaScannerConnection on connection
    @Override
    public void onMediaScannerConnected() {
    }

    // Called when scanning completed, return URI in Android media store database
    @Override
    public void onScanCompleted(String path, Uri uri) {
        // uri is null when the scan failed.
        Log.i("ScannerHelper", "Scan done - path:" + path + " uri:" + uri);
    }
}
