package quatetia;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads files and assets whole.
 */
public class AssetUtils {

    /**
     * The file's bytes, or null when it does not exist or cannot be read.
     */
    public static byte[] readBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            SdkLog.log("readBytes " + path + " " + e);
            return null;
        }
    }

    /**
     * The asset's text (UTF-8), or "" when the asset cannot be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SdkLog.log("readAsset " + name + " " + e);
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
