/*
 * Serves files like FileProvider, but answers a query whose projection is exactly the MediaStore
 * orientation column with its own one-row cursor. Every other query is passed to FileProvider.
 */
package com.tortanix.core;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

/**
 * A wrapper of FileProvider that answers MediaStore orientation queries with a fixed orientation of 0.
 */
public class ShareAssetProvider extends FileProvider {

    public ShareAssetProvider() {
        super();
    }

    @Override

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isMediaStoreOrientationProjection(projection)) {
            return queryMediaStoreOrientation();
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    private boolean isMediaStoreOrientationProjection(String[] projection) {
        // Matches only a single-column projection, so a projection that lists orientation
        // alongside other columns falls through to FileProvider.
        return projection!= null && projection.length == 1 && MediaStore.Images.ImageColumns.ORIENTATION.equals(projection[0]);
    }

    private Cursor queryMediaStoreOrientation() {
        final String[] columnNames = {MediaStore.Images.ImageColumns.ORIENTATION};
        final Object[] values = { 0 };
        // The second argument is the initial capacity, sized for the one row added next.
        MatrixCursor cursor = new MatrixCursor(columnNames, 1);
        cursor.addRow(values);
        return cursor;
    }
}
