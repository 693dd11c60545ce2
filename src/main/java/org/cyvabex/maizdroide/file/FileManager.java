/*
 * Maps names relative to the app's private files folder to absolute paths and writes bitmaps
 * there.
 */
package org.cyvabex.maizdroide.file;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files under the app's private files folder, named relative to it.
 */
public class FileManager {

    public static String getPrivatePath(Context context, String relativeName) {
        // relativeName may contain folders; for example, "img/a.png" resolves to img/a.png under
        // getFilesDir().
        return new File(context.getFilesDir(), relativeName).getAbsolutePath();
    }

    /**
     * Saves the bitmap as PNG, creating the folders on the way.
     */
    public static void writeBitmap(Context context, Bitmap bitmap, String relativeName)
            throws IOException {
        File file = new File(getPrivatePath(context, relativeName));
        File folder = file.getParentFile();
        // mkdirs is tried only when the folder is missing, and a false answer from it becomes an
        // IOException.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; an existing file is
            // overwritten.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
    }
}
