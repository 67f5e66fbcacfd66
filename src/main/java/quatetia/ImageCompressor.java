package quatetia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Re-encodes an image before upload.
 */
public class ImageCompressor {

    /**
     * Writes the image at source to target at the given quality (0-100), as PNG for a .png
     * target and JPEG otherwise, and returns target. An image that cannot be read or written is
     * sent as it is: source is returned.
     */
    public static String compress(String source, String target, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            SdkLog.log("can not decode " + source);
            return source;
        }
        Bitmap.CompressFormat format = target.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(target)) {
            if (bitmap.compress(format, quality, out)) {
                return target;
            }
        } catch (Exception e) {
            SdkLog.log("compress failed " + e.getLocalizedMessage());
        } finally {
            bitmap.recycle();
        }
        return source;
    }
}
