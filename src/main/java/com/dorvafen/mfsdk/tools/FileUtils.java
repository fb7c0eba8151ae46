/*
 * Resolves a Uri to a local file path. A file uri passes straight through. A content uri first
 * asks its provider for the _data column and, when that gives nothing, has its stream copied into
 * the app's cache directory. Query and copy errors are logged and end in null, so callers only
 * need a null check.
 */
package com.dorvafen.mfsdk.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** The _data column of the uri's row, null when there is none. */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = "_data";
        // try-with-resources closes the cursor on every path, including the early return. query
        // may return null, which the resource statement accepts.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex gives -1 when the provider does not expose _data, and that case
                // returns null here.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            MLog.w("getDataColumn", e);
        }
        return null;
    }

    /**
     * A file path for the uri: a file uri's own path; for a content uri its _data column, or else a
     * copy of its content in the cache dir. Null for anything else or when the copy fails.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = getDataColumn(context, uri, null, null);
        if (path != null) {
            return path;
        }
        // Anything other than word characters, dots and dashes in the last segment becomes '_', so
        // "img 01.png" is saved as "img_01.png". Two uris with the same last segment share one
        // cache file, and the later copy overwrites the earlier one.
        String name = uri.getLastPathSegment() == null ? "shared" : uri.getLastPathSegment().replaceAll("[^\\w.-]", "_");
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null when the provider has nothing to give, and that also
            // ends in null.
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // The content is copied in 8 KB chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            MLog.w("getFilePathFromUri", e);
            return null;
        }
    }
}
