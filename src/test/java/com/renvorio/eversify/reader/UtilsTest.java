/*
 * Unit tests for two Utils helpers: the hex text of an MD5 digest, and a recursive delete that
 * spares one folder inside the tree it removes.
 */
package com.renvorio.eversify.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void md5GivesTwoHexDigitsABytes() {
        // the digest has the bytes 0x00 and 0x04
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
    }

    @Test
    public void removeItemAtPathKeepsTheExceptedFolderWhole() throws Exception {
        File target = Files.createTempDirectory("issue").toFile();
        File kept = new File(target, "thumbnails/1.png");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        assertTrue(new File(target, "edition.pdf").createNewFile());

        // The second argument is the kept file's folder, not the file itself, so the whole
        // thumbnails subtree must survive while its sibling file is removed.
        Utils.removeItemAtPath(target, kept.getParentFile());

        assertTrue(kept.isFile());
        assertFalse(new File(target, "edition.pdf").exists());
    }
}
