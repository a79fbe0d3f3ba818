/*
 * Copies files out of the app's assets into its internal files directory, and copies single files
 * between paths. copyAssetDir treats a path that lists entries as a directory: it creates the
 * matching directory under getFilesDir and recurses into each entry, joining child paths with
 * File.separator. A path with no entries is opened as an asset file and copied, replacing any
 * existing copy. IOExceptions are printed and end that call quietly, while copyFile reports
 * success as a boolean.
 */
package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public static void copyAssetDir(Activity activity, String assetPath) {
        try {

            // An asset file lists no entries, which is how files are told from directories. An
            // empty asset directory also lists none and then fails at open with an IOException
            // that is caught below.
            String[] entries = activity.getAssets().list(assetPath);
            if (entries.length > 0) {
                File mWorkingPath = new File(
                        activity.getFilesDir().getAbsolutePath() +
                                File.separator + assetPath);
                // The directory is made before recursing so that child files have a parent to be
                // written into.
                mWorkingPath.mkdirs();
                String parentPath = assetPath;
                for (String entry : entries) {
                    assetPath = parentPath + File.separator + entry;
                    copyAssetDir(activity, assetPath);
                    // Strips the entry name again, restoring parentPath to the directory being
                    // listed so the next entry is joined to it.
                    parentPath = assetPath.substring(0, assetPath.lastIndexOf(File.separator));
                    Log.e("oldPath", parentPath);
                }
                return;
            }

            InputStream fileInputStream = activity.getAssets().open(assetPath);

                File file = new File(
                        activity.getFilesDir().getAbsolutePath() +
                                File.separator + assetPath);

                Log.d("sharingosLog", file.getAbsolutePath());
                Log.i("copyAssets2Phone", "file:" + file);
                // Deleting first means the next check normally passes, so the asset is copied
                // again on every call; the else branch runs only if the delete fails and the old
                // file is non-empty.
                if (file.exists()) {
                    file.delete();//delete before copy
                }
                if (!file.exists() || file.length() == 0) {
                    // Copies in 1 KB chunks until read returns -1.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    fileInputStream.close();
                    fileOutputStream.close();
                    // showMessage has an empty body, so neither status text is displayed.
                    showMessage(activity, "模型文件复制完毕");
                } else {
                    showMessage(activity, "模型文件已存在，无需复制");
                }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the source is missing, is not a regular file or cannot be read, or when
     * any exception occurs; it returns true only after the whole content is written. The
     * destination is created or truncated, and its directory must already exist.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        boolean result = false;
        try {
            File file = new File(oldPath);
            if (!file.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return result;
            }
            if (!file.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return result;
            }
            // result takes canRead here, but true is returned only at the end of the copy.
            boolean canRead = file.canRead();
            result = canRead;
            if (!canRead) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return result;
            }
            FileInputStream fileInputStream = new FileInputStream(oldPath);
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (-1 == read) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            result = true;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void showMessage(Activity activity, String s) {
    }
}
