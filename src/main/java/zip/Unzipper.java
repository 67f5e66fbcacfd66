/*
 * Unpacks each entry of one archive, in stream order, into a target folder.
 */
package zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks one zip archive.
 */
public class Unzipper {
    private final String zipPath;

    public Unzipper(String zipPath) {
        this.zipPath = zipPath;
    }

    /**
     * Writes every entry under destDir, keeping the archive's folders. An entry naming a place
     * outside destDir fails the whole unzip.
     */
    public void unzipFile(String destDir) throws IOException {
        // Both the target and each entry path are made canonical, so ".." parts and links are
        // resolved before they are compared.
        File dest = new File(destDir).getCanonicalFile();
        byte[] buffer = new byte[8 * 1024];
        try (InputStream fileIn = new FileInputStream(zipPath); ZipInputStream in = new ZipInputStream(fileIn)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName()).getCanonicalFile();
                // Path.startsWith compares whole name parts, so "/tmp/dl2" does not count as
                // inside "/tmp/dl". Files written before the failing entry stay on disk.
                if (!out.toPath().startsWith(dest.toPath())) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent is created here because an archive may hold "res/level1.txt" without
                // any entry for "res/".
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
