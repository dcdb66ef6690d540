/*
 * Tests FileHelper on the app's internal storage. It copies a temp folder, with a subfolder, and a
 * single file into the app, lists the results by path relative to the internal path, and deletes
 * the file.
 */
package org.zenrara.util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Test
    public void copiesAFolderListsAndDeletes() throws Exception {
        FileHelper fileHelper = new FileHelper(RuntimeEnvironment.getApplication());
        File source = Files.createTempDirectory("download").toFile();
        Files.write(new File(source, "ep1.mp3").toPath(), new byte[]{1, 2});
        new File(source, "capas").mkdir();
        Files.write(new File(source, "capas/ep1.png").toPath(), new byte[]{3});

        // The copy is recursive: the subfolder "capas" and its file come along, as the check on
        // its bytes shows.
        FileHelper.copyDirectoryOneLocationToAnotherLocation(source, new File(fileHelper.getInternalPath(), "copia"));
        // The same method also accepts a single file as its source.
        FileHelper.copyDirectoryOneLocationToAnotherLocation(new File(source, "ep1.mp3"),
                new File(fileHelper.getInternalPath(), "ep1.mp3"));

        // An empty relative path lists the top of the internal path.
        assertTrue(fileHelper.getFilesInAppAtPath("").containsAll(Arrays.asList("copia", "ep1.mp3")));
        assertEquals(new HashSet<>(Arrays.asList("ep1.mp3", "capas")),
                new HashSet<>(fileHelper.getFilesInAppAtPath("copia")));
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(new File(fileHelper.getInternalPath(), "copia/capas/ep1.png").toPath()));

        // deleteFile takes the full path, not a relative one, and returns true on success.
        assertTrue(fileHelper.deleteFile(fileHelper.getInternalPath() + "/ep1.mp3"));
        assertTrue(fileHelper.getFilesInAppAtPath("").contains("copia"));
        assertEquals(false, fileHelper.getFilesInAppAtPath("").contains("ep1.mp3"));
        // A folder that does not exist gives an empty list, not null.
        assertTrue(fileHelper.getFilesInAppAtPath("nada").isEmpty());
    }
}
