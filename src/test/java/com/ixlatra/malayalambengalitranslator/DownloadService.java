package com.ixlatra.malayalambengalitranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;

/**
 * The download manager as the system runs it: a query reports each request's status, sizes and
 * local file, sizes included (Robolectric's own cursor reads those as 0); an unknown size is -1.
 */
@Implements(DownloadManager.class)
public class DownloadService extends ShadowDownloadManager {
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI});
        for (long id : ids(query)) {
            DownloadManager.Request request = getRequest(id);
            if (request == null) continue;
            ShadowRequest shadow = shadowOf(request);
            // As the system does, a size not known yet reads -1.
            cursor.addRow(new Object[]{id, shadow.getStatus(), shadow.getTotalSize() == 0 ? -1 : shadow.getTotalSize(), shadow.getBytesSoFar(),
                    shadow.getDestination() == null ? null : shadow.getDestination().toString()});
        }
        return cursor;
    }

    static long[] ids(DownloadManager.Query query) {
        try {
            Field field = DownloadManager.Query.class.getDeclaredField("mIds");
            field.setAccessible(true);
            return (long[]) field.get(query);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
