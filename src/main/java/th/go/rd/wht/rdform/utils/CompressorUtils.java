/*
 * Extracts a zip archive entry by entry, writing each file under the target folder.
 */
package th.go.rd.wht.rdform.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files, such as the downloaded template zip.
 */
public class CompressorUtils {

    /**
     * Unpacks every entry of zipFile into folder, keeping the entries' sub-folders and replacing
     * files that exist.
     */
    public static void unZip2Directory(String zipFile, String folder) throws IOException {
        // Entry names resolve against this base, so an entry "a/b.txt" lands in folder/a/b.txt.
        Path base = Paths.get(folder);
        try (InputStream file = Files.newInputStream(Paths.get(zipFile));
             ZipInputStream zip = new ZipInputStream(file)) {
            // getNextEntry also closes the previous entry; the loop ends when it returns null.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path target = base.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // The parent is created even when the archive lists no folder entry, or lists
                    // it after its files.
                    Files.createDirectories(target.getParent());
                    // Files.copy reads only up to the end of the current entry, and the zip stream
                    // stays open for the next one.
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
