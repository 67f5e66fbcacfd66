/*
 * Reads the device's image records from MediaStore into ImageItems and detects ChromeOS through
 * package-manager features. ImagePickerDialog builds its list from queryImages.
 */
package quatetia;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Device images and the device's image capabilities.
 */
public class ImageUtils {

    /**
     * True on ChromeOS (App Runtime for Chrome), where the gallery is not offered.
     */
    public static boolean isArc(Context context) {
        // A match on either feature flag counts.
        return context.getPackageManager().hasSystemFeature("org.chromium.arc")
                || context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * The device's images whose files exist, newest first.
     */
    public static List<ImageItem> queryImages(Context context) {
        List<ImageItem> images = new ArrayList<>();
        // The reads below depend on this column order: 0 is the id, 1 the path and 2 the size.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list.
        if (cursor == null) {
            return images;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows whose path is null or whose file no longer exists are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.setPath(path);
                item.setSize(cursor.getLong(2));
                item.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                images.add(item);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return images;
    }
}
