package com.dorvetec.ohbike.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps as JPEG files and clears folders of them. Work is done on the calling thread.
 */
public class BitmapSaver {

    private static final int JPEG_QUALITY = 90;

    /**
     * Saves into the app's ShareImage folder (next to its files folder). Returns null on failure.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(context.getFilesDir().getParentFile(), "ShareImage");
        return saveBitmap(bitmap, dir.getAbsolutePath(), ".jpg");
    }

    /**
     * Saves into dir under a new unique name ending in suffix. Returns null for a missing or
     * recycled bitmap, or when the file cannot be written.
     */
    public static File saveBitmap(Bitmap bitmap, String dir, String suffix) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = null;
        OutputStream out = null;
        try {
            file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", suffix, folder);
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                out.close();
                out = null;
                file.delete();
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Deletes the files in dir whose names end in "." + ext, except the one named keepName (null
     * keeps none). A missing folder is left alone.
     */
    public static void deleteFiles(String dir, String ext, String keepName) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        String end = "." + ext;
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(end) && !file.getName().equals(keepName)) {
                file.delete();
            }
        }
    }
}
