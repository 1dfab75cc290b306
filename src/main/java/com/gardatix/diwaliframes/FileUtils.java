/*
 * Turns a URI from a picker or a camera into a File. A file URI gives its path directly. A content
 * URI is queried for the MediaStore data column, and the first row's value becomes the path. Any
 * other scheme, or a query with no usable row, ends at the null return below.
 */
package com.gardatix.diwaliframes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Finds the file behind a picked image's URI.
 */
public class FileUtils {

    /**
     * A file URI gives its path; a content URI the path in MediaStore's data column. Null when
     * there is none.
     */
    public static File getFile(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    // moveToFirst is false on an empty cursor, and isNull catches a row that has
                    // no path. Either way the method falls through to null instead of building a
                    // File from a null string.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        return new File(cursor.getString(0));
                    }
                } finally {
                    // Closing in finally releases the cursor on the early return too, not only
                    // when no row matched.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
