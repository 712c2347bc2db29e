package th.go.rd.wht.rdform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import th.go.rd.wht.rdform.utils.CompressorUtils;

/** unZip2Directory keeps the entries' folders and refuses an entry that leaves the folder. */
class CompressorUtilsTest {

    @TempDir
    Path dir;

    @Test
    void entriesLandInTheFolderAndOneOutsideIsRefused() throws Exception {
        Path zip = dir.resolve("t.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out)) {
            for (String name : new String[] {"sub/a.jasper", "../evil.txt"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(name.getBytes());
                z.closeEntry();
            }
        }
        Path folder = Files.createDirectory(dir.resolve("template"));

        assertThrows(IOException.class, () -> CompressorUtils.unZip2Directory(zip.toString(), folder.toString()));
        assertEquals("sub/a.jasper", Files.readString(folder.resolve("sub/a.jasper")));
        assertFalse(Files.exists(dir.resolve("evil.txt")));
    }
}
