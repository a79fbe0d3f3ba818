/*
 * Handles one captured picture: onPictureTaken stops the preview, decodes the JPEG bytes into a
 * bitmap and holds it until the caller chooses an outcome. uploadPicture writes the bitmap to a
 * file on a background thread and sends log events. resumePreview discards it instead. Both
 * outcomes clear CameraManager's takingPicture flag. The static isMotorTrip flag chooses the log
 * event names, whether uploadPicture restarts the preview, and whether submitMotorEndPicture runs
 * after saving.
 */
package com.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.BitmapSaver;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.ThreadUtils;
import com.dorvetec.ohbike.ohbikewebview.WebBridge;
import com.dorvetec.ohbike.wxapi.BaseActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureCallbackHandler extends BasePhotoTask {

	/**
	 * Remembered from the last onPictureTaken so that the later calls can restart the preview on
	 * the same camera.
	 */
	private Camera camera;
	private BaseActivity host;
	private Bitmap pictureBitmap;
	/**
	 * Static, so its value is shared by every instance.
	 */
	public static boolean isMotorTrip;

	/**
	 * Assigned on the background thread, so it stays null until the save finishes; it is also null
	 * when the save returns no file.
	 */
	public File savedFile;

	public PictureCallbackHandler(BaseActivity host) {
		super();
		this.host = host;
	}

	@Override
	public void uploadPicture() {

		try {
			// In motor-trip mode the preview is not restarted here.
			if (!isMotorTrip && camera != null) {
				camera.startPreview();
			}

			if (isMotorTrip) {
				LogUtil.sendLogRequest(host, "NativeBLE.uploadMotorEndTripPicture",
						"{\"des\":\"Take Picture Success\"}");

			} else {
				LogUtil.sendLogRequest(host, "NativeBLE.uploadEndTripPicture", "{\"des\":\"Take Picture Success\"}");
			}

			saveBitmap(pictureBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Runs even if saving threw, so the manager accepts a new capture; previewing is set
			// true in both modes.
			CameraManager.getInstance().previewing = true;
			CameraManager.getInstance().takingPicture = false;
		}
	}

	@Override
	public void resumePreview() {

		try {
			if (camera != null) {
				camera.startPreview();
			}
			// The held bitmap is discarded without being saved.
			recycleBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CameraManager.getInstance().takingPicture = false;
		}

	}

	@Override
	public void onPictureTaken(byte[] imgData, Camera camera) {

		try {
			this.camera = camera;
			// The capture flags are cleared as soon as data arrives, and setFocusLocked(false)
			// turns sensor-driven focus off.
			CameraManager.getInstance().previewing = false;
			CameraManager.getInstance().takingPicture = false;
			CameraManager.getInstance().setFocusLocked(false);
			camera.stopPreview();
			// Any bitmap from an earlier, unresolved capture is freed before the new one is
			// decoded.
			recycleBitmap();
			pictureBitmap = ActivityUtil.decodeBitmap(this.host.getContext(), imgData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Runs even when decoding failed.
			this.host.getWebDelegate().replaceButtonsJourney();
			this.host.getWebDelegate().replaceButtonsMotor();

		}
	}

	private void saveBitmap(final Bitmap bitmap) throws JSONException {

		// A null or already-recycled bitmap leads to a failure log event instead of a save.
		if (bitmap != null && !bitmap.isRecycled()) {
			// The file is written off the calling thread, so savedFile is set later than this
			// method returns. The bitmap goes with it: a new picture decoded meanwhile takes the
			// field, and the save frees only the bitmap it wrote.
			pictureBitmap = null;
			ThreadUtils.runInBackground(new Runnable() {
				@Override
				public void run() {

					try {
						savedFile = BitmapSaver.saveBitmap((Context) host, bitmap);
						LogUtil.logDebug("dwfregtet", "saveBitmap==" + savedFile);
						// Recycled after the save attempt even if no file was produced.
						bitmap.recycle();

						if (isMotorTrip) {
							if (savedFile != null) {
								LogUtil.sendLogRequest(host, "NativeBLE.uploadMotorEndTripPicture",
										"{\"des\":\"save Image successful\"}");
							}
							// Called in motor-trip mode whether or not a file was saved.
							WebBridge.getInstance(host).submitMotorEndPicture();
						} else {
							if (savedFile != null) {
								LogUtil.sendLogRequest(host, "NativeBLE.uploadEndTripPicture",
										"{\"des\":\"save Image successful\"}");
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			JSONObject mjsonObject = new JSONObject();
			if (isMotorTrip) {
				mjsonObject.put("des", "uploadMotorEndTripPictureFailed,bitmap is null");
				LogUtil.sendLogRequest(host, "NativeBLE.uploadMotorEndTripPictureFailed", mjsonObject.toString());
			} else {
				mjsonObject.put("des", "uploadEndTripPictureFailed,bitmap is null");
				LogUtil.sendLogRequest(host, "NativeBLE.uploadEndTripPictureFailed", mjsonObject.toString());
			}
		}
	}

	@Override
	public void recycleBitmap() {
		// Safe to call repeatedly: it frees the bitmap once and clears the field.
		if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
			LogUtil.logDebug("dwfregtet", "recycleBitmap");
			pictureBitmap.recycle();
			pictureBitmap = null;
		}
	}

	/**
	 * No action for this hook.
	 */
	@Override
	public void initPlaceholder() {
	}

	@Override
	public void fillMissingFiles() {
	}

	@Override
	public void finishCapture() {
	}

}
