package org.zenrara.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files in the app's internal storage, where downloaded episodes are kept.
 */
public class FileHelper {

    private final Context context;

    public FileHelper(Context context) {
        this.context = context;
    }

    public String getInternalPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Names of the files in the internal folder, or in the given sub-folder of it; empty when
     * there is no such folder.
     */
    public List<String> getFilesInAppAtPath(String path) {
        String[] names = new File(getInternalPath(), path).list();
        return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Copies a file, or a folder with all that it holds, to the target location.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdirs();
            }
            for (String child : sourceLocation.list()) {
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, child),
                        new File(targetLocation, child));
            }
        } else {
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
        }
    }
}
