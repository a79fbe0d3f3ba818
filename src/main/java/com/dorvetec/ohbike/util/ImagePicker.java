package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Opens the system camera (result code 3) or the gallery (result code 4) for a picture. The
 * camera writes into the app's CameraImage folder; the file's path is kept in cameraImagePath.
 */
public class ImagePicker {

    /**
     * Path of the last picture asked of the camera, "" before any.
     */
    public static String cameraImagePath = "";

    public static void openCameraPicker(Activity activity) {
        try {
            File dir = new File(activity.getFilesDir().getParentFile(), "CameraImage");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraImagePath = file.getAbsolutePath();
            activity.startActivityForResult(intent, 3);
        } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openGalleryPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, 4);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picture at path (a gallery pick); a null or empty path means the last camera picture.
     * A relative path is taken inside the app's files folder. Returns null when there is none.
     */
    public static File getImageFile(String path, Context context) {
        if (path == null || path.isEmpty()) {
            path = cameraImagePath;
        }
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(context.getFilesDir(), path);
        }
        return file;
    }
}
