/*
 * Keeps one decoded bitmap per document slot, 1 to 6, and runs each shot through a cycle chosen by
 * the static DrivingLicenseStore.latestWhichPic. onPictureTaken stops the preview, resets the
 * CameraManager flags, decodes the picture data into that slot's bitmap and then notifies the web
 * page. uploadPicture checks that bitmap, removes entries that conflict with it from the shared
 * photoSession.images map and saves a copy to a file in the background. resumePreview frees the
 * slot's bitmap so it can be retaken, and finishCapture starts the web upload and frees every
 * bitmap. photoSession, which both uploadPicture and fillMissingFiles read, is assigned only in
 * onPictureTaken.
 */
package com.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.dorvetec.ohbike.data.DrivingLicenseStore;
import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.BitmapSaver;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.ThreadUtils;
import com.dorvetec.ohbike.wxapi.BaseActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 证件拍照任务
 */
public class DrivingPhotoCapture extends BasePhotoTask {
    /**
     * The activity serves as the Context for decoding and saving bitmaps, and as the bridge to the
     * web page through getWebDelegate.
     */
    private BaseActivity webHost;
    /**
     * Set by the latest onPictureTaken; uploadPicture and resumePreview restart its preview, and
     * skip that step while it is null.
     */
    private Camera camera;
    /**
     * Shared store whose images map holds one file per key "1" to "6".
     */
    private DrivingLicenseStore photoSession;
    /**
     * The six bitmap fields match latestWhichPic values 1 to 6 in declaration order. Each is
     * replaced on every shot of its slot and freed by resumePreview or recycleBitmap.
     */
    private Bitmap frontBitmap;//驾驶证正面bitmap
    private Bitmap backBitmap;//驾驶证反面bitmap
    private Bitmap passportBitmap;//护照bitmap
    private Bitmap idFrontBitmap;//身份证正面bitmap
    private Bitmap idBackBitmap;//身份证反面bitmap
    private Bitmap faceBitmap;//人脸图片bitmap


    /**
     * Only the activity is kept here; camera, photoSession and the bitmaps stay null until the
     * first picture arrives or initPlaceholder runs.
     */
    public DrivingPhotoCapture(BaseActivity activity) {
        super();
        this.webHost = activity;
    }

    @Override
    public void initPlaceholder() {
        faceBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    }

    @Override
    public void fillMissingFiles() {
        // Keys are the strings "1" to "6". Each missing key gets a freshly written 1x1 file and
        // present keys are left alone; for example, a map holding "1" and "2" gains "3" through
        // "6". These writes happen on the calling thread, so a saveImage still running in the
        // background can overwrite a placeholder when it finishes.
        for (int i = 1; i <= 6; i++) {
            File f = photoSession.images.get(String.valueOf(i));
            if (f == null) {
                f = BitmapSaver.saveBitmap(
                        (Context) webHost, Bitmap.createBitmap(1, 1,
                                Bitmap.Config.ALPHA_8));
                photoSession.images.put(String.valueOf(i), f);
            }
        }

    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        try {
            // Kept so that uploadPicture and resumePreview can restart this camera's preview
            // later.
            this.camera = cam;
            // The flags are cleared and focus is unlocked before the preview stops. uploadPicture
            // later sets previewing back to true and locks focus, while resumePreview unlocks
            // focus.
            CameraManager.getInstance().previewing = false;
            CameraManager.getInstance().takingPicture = false;
            CameraManager.getInstance().setFocusLocked(false);
            cam.stopPreview();
            // The store is fetched again when this task has none yet or the singleton is gone.
            // uploadPicture returns early while photoSession is null.
            if (DrivingLicenseStore.getCurrentLicense() == null || photoSession == null)//如果photoSession为空的话再判断一次
            {
                photoSession = DrivingLicenseStore.getInstance();
            }

            // The slot is chosen by latestWhichPic as it stands when the picture arrives. Any
            // other value, such as 7, decodes nothing and leaves every bitmap as it was.
            if (DrivingLicenseStore.latestWhichPic == 1)//如果是拍摄的是驾驶证正面照
            {
                LogUtil.logDebug("dewfefwf", "frontBitmap");
                // The previous shot of the same slot is recycled before the new decode, so each
                // slot holds at most one bitmap. The null check covers the first shot and any slot
                // already freed by resumePreview.
                if (frontBitmap != null && !frontBitmap.isRecycled()) {
                    frontBitmap.recycle();
                    frontBitmap = null;
                }
                frontBitmap = ActivityUtil.decodeBitmap(webHost.getContext(), data);
            } else if (DrivingLicenseStore.latestWhichPic == 2)//如果是拍摄的是驾驶证反面照
            {
                LogUtil.logDebug("dewfefwf", "backBitmap");
                if (backBitmap != null && !backBitmap.isRecycled()) {
                    backBitmap.recycle();
                    backBitmap = null;
                }
                backBitmap = ActivityUtil.decodeBitmap(webHost.getContext(), data);
            } else if (DrivingLicenseStore.latestWhichPic == 3)//如果是拍摄的是护照
            {
                LogUtil.logDebug("dewfefwf", "passportBitmap");
                if (passportBitmap != null && !passportBitmap.isRecycled()) {
                    passportBitmap.recycle();
                    passportBitmap = null;
                }
                passportBitmap = ActivityUtil.decodeBitmap(webHost.getContext(), data);
            } else if (DrivingLicenseStore.latestWhichPic == 4)//如果是拍摄的是身份证正面
            {
                if (idFrontBitmap != null && !idFrontBitmap.isRecycled()) {
                    idFrontBitmap.recycle();
                    idFrontBitmap = null;
                }
                idFrontBitmap = ActivityUtil.decodeBitmap(webHost.getContext(), data);
            } else if (DrivingLicenseStore.latestWhichPic == 5)//如果是拍摄的是身份证反面
            {
                if (idBackBitmap != null && !idBackBitmap.isRecycled()) {
                    idBackBitmap.recycle();
                    idBackBitmap = null;
                }
                idBackBitmap = ActivityUtil.decodeBitmap(webHost.getContext(), data);

            } else if (DrivingLicenseStore.latestWhichPic == 6)//如果是拍摄的是人脸
            {
                if (faceBitmap != null && !faceBitmap.isRecycled()) {
                    faceBitmap.recycle();
                    faceBitmap = null;
                }

                faceBitmap = ActivityUtil.decodeBitmap(webHost.getContext(), data);
            }
        } catch (Exception e) {
            // Any failure in decoding or in the flag updates is only printed, and control falls
            // through to the web notifications below.
            e.printStackTrace();
        }

        // This runs even when decoding threw, so the web side is always told a capture happened. A
        // null or recycled bitmap makes uploadPicture report a failure.
        webHost.getWebDelegate().replaceButtons();
        webHost.getWebDelegate().replaceButtonsV3();
    }

    @Override
    public void uploadPicture() {
        // uploadPicture validates the current slot's bitmap, then either reports a failure or
        // adjusts the map and starts a background save, and in both cases it locks focus and
        // restarts the preview. The early return while photoSession is null skips all of this,
        // including the preview restart.
        LogUtil.logDebug("dewfefwf", "onTakePictureSuccessful==" + String.valueOf(DrivingLicenseStore.latestWhichPic));

        try {
            if (photoSession == null)
                return;

            LogUtil.logDebug("dewfefwf", "onTakePictureSuccessful==mDrivingLicenseModel");
            // previewing is set to true even when the bitmap check below fails, because the
            // preview is restarted further down either way.
            CameraManager.getInstance().previewing = true;
            CameraManager.getInstance().takingPicture = false;

            JSONObject log = new JSONObject();
            log.put("des", "take picture successful");
            LogUtil.sendLogRequest(this.webHost, "NativeUploadDriving.uploadDrivingPicture", log.toString());
            LogUtil.logDebug("dewfefwf", "onTakePictureSuccessful==uploadNewLog");

            // A new front photo clears the whole map, including the face and any document files,
            // so it starts a new set. Because saveImage stores the file later on a background
            // thread, the map stays empty until that write finishes, and the log line below may
            // print null.
            if (DrivingLicenseStore.latestWhichPic == 1)//如果是拍摄的证件是正面照
            {
                LogUtil.logDebug("dewfefwf", "DRIVING_LICENSE_FRONT");
                if (frontBitmap == null || frontBitmap.isRecycled()) {
                    reportFailure(String.valueOf(DrivingLicenseStore.latestWhichPic));
                } else {
                    //保存证件正面照图片文件
                    photoSession.images.clear();
                    saveImage("1", frontBitmap);
                    LogUtil.logDebug("dewfefwf", "saveDrivingImage(frontBitmap)==" + String.valueOf(photoSession.images.get("1")) + "==" + String.valueOf(frontBitmap));
                }
            } else if (DrivingLicenseStore.latestWhichPic == 2) {
                if (backBitmap == null || backBitmap.isRecycled()) {
                    reportFailure(String.valueOf(DrivingLicenseStore.latestWhichPic));
                } else {
                    //保存证件反面照图片文件
                    saveImage("2", backBitmap);
                    LogUtil.logDebug("dewfefwf", "saveDrivingImage(backBitmap)==" + String.valueOf(photoSession.images.get("2")) + "==" + String.valueOf(backBitmap));
                }
            } else if (DrivingLicenseStore.latestWhichPic == 3) {
                if (passportBitmap == null || passportBitmap.isRecycled()) {
                    reportFailure(String.valueOf(DrivingLicenseStore.latestWhichPic));
                } else {
                    //保存护照图片文件
                    if (photoSession.images.containsKey("4"))
                        photoSession.images.remove("4");
                    if (photoSession.images.containsKey("5"))
                        photoSession.images.remove("5");
                    saveImage("3", passportBitmap);
                    LogUtil.logDebug("dewfefwf", "saveDrivingImage(passportBitmap)==" + String.valueOf(photoSession.images.get("3")) + "==" + String.valueOf(passportBitmap));
                }
            } else if (DrivingLicenseStore.latestWhichPic == 4) {
                if (idFrontBitmap == null || idFrontBitmap.isRecycled()) {
                    reportFailure(String.valueOf(DrivingLicenseStore.latestWhichPic));
                } else {
                    //保存身份证正面照
                    if (photoSession.images.containsKey("3"))
                        photoSession.images.remove("3");

                    // This log reads the map before saveImage runs, so it shows the earlier file
                    // for "4", or null.
                    LogUtil.logDebug("dewfefwf", "saveDrivingImage(idFrontBitmap)==" + String.valueOf(photoSession.images.get("4")) + "==" + String.valueOf(idFrontBitmap));
                    saveImage("4", idFrontBitmap);
                }
            } else if (DrivingLicenseStore.latestWhichPic == 5) {
                if (idBackBitmap == null || idBackBitmap.isRecycled()) {
                    reportFailure(String.valueOf(DrivingLicenseStore.latestWhichPic));
                } else {
                    //保存身份证反面照
                    if (photoSession.images.containsKey("3"))
                        photoSession.images.remove("3");


                    LogUtil.logDebug("dewfefwf", "saveDrivingImage(idbacktBitmap)==" + String.valueOf(photoSession.images.get("5")) + "==" + String.valueOf(idBackBitmap));
                    saveImage("5", idBackBitmap);
                }
            } else if (DrivingLicenseStore.latestWhichPic == 6 || DrivingLicenseStore.latestWhichPic == 7) {
                if (faceBitmap == null || faceBitmap.isRecycled()) {
                    reportFailure(String.valueOf(DrivingLicenseStore.latestWhichPic));
                } else {
                    LogUtil.logDebug("dewfefwf", "saveDrivingImage(faceBitmap)==" + String.valueOf(photoSession.images.get("6")) + "==" + String.valueOf(faceBitmap));
                    saveImage("6", faceBitmap);
                }
            }
            // Focus is locked and the preview restarted whether the slot was saved or reported as
            // a failure. If camera is null, the preview stays stopped.
            CameraManager.getInstance().setFocusLocked(true);
            if (camera != null) {
                camera.startPreview();
            }
            LogUtil.logDebug("dewfefwf", "onTakePictureSuccessful==camera");
        } catch (Exception ex) {
            LogUtil.logDebug("dewfefwf", "Exception==" + String.valueOf(ex.toString()));
            ex.printStackTrace();
        }
    }


    @Override
    public void resumePreview() {
        // resumePreview restarts the preview, frees only the current slot's bitmap so the retake
        // decodes into an empty slot, and unlocks focus. The images map is not touched, so a file
        // already saved for that slot stays until it is replaced. Slot 7 frees nothing.
        try {
            if (camera != null) {
                camera.startPreview();
            }

            // Only takingPicture is reset here; the previewing flag keeps the value it last
            // received.
            CameraManager.getInstance().takingPicture = false;


            if (DrivingLicenseStore.latestWhichPic == 1) {
                if (frontBitmap != null && !frontBitmap.isRecycled()) {
                    LogUtil.logDebug("dewfefwf", "frontBitmap.recycle()");
                    frontBitmap.recycle();
                    frontBitmap = null;
                }
            } else if (DrivingLicenseStore.latestWhichPic == 2) {
                if (backBitmap != null && !backBitmap.isRecycled()) {
                    LogUtil.logDebug("dewfefwf", "backBitmap.recycle()");
                    backBitmap.recycle();
                    backBitmap = null;
                }
            } else if (DrivingLicenseStore.latestWhichPic == 3) {
                if (passportBitmap != null && !passportBitmap.isRecycled()) {
                    LogUtil.logDebug("dewfefwf", "passportBitmap.recycle()");
                    passportBitmap.recycle();
                    passportBitmap = null;
                }
            } else if (DrivingLicenseStore.latestWhichPic == 4) {
                if (idFrontBitmap != null && !idFrontBitmap.isRecycled()) {
                    idFrontBitmap.recycle();
                    idFrontBitmap = null;

                }
            } else if (DrivingLicenseStore.latestWhichPic == 5) {
                if (idBackBitmap != null && !idBackBitmap.isRecycled()) {
                    idBackBitmap.recycle();
                    idBackBitmap = null;

                }
            } else if (DrivingLicenseStore.latestWhichPic == 6) {
                if (faceBitmap != null && !faceBitmap.isRecycled()) {
                    faceBitmap.recycle();
                    faceBitmap = null;

                }
            }

            CameraManager.getInstance().setFocusLocked(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to a file off the calling thread and stores it under key, so the map
     * changes only after this returns. A null file is still stored and its type still reported;
     * only the success log needs a non-null file. The write works on a copy of its own, as the
     * slot's bitmap may be recycled (a retake, finishCapture) before the write is done.
     */
    private void saveImage(final String key, Bitmap slotBitmap) {
        final Bitmap bitmap = slotBitmap.copy(slotBitmap.getConfig(), false);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    //保存图片文件
                    File file = BitmapSaver.saveBitmap((Context) webHost, bitmap);
                    // Only the private copy is recycled; the slot's own bitmap stays for a retry
                    // or for a later recycle.
                    bitmap.recycle();

                    // The entry is stored even if the file is null, and it replaces any earlier
                    // file under the same key.
                    photoSession.images.put(key, file);

                    // A JSONException thrown here is caught below and skips the success log that
                    // follows.
                    reportImageType(key);

                    if (file != null) {
                        JSONObject log = new JSONObject();
                        log.put("des", "save driving Image successful");
                        LogUtil.sendLogRequest(webHost, "NativeUploadDriving.uploadDrivingPicture", log.toString());
                        LogUtil.logDebug("dewfefwf", "save driving Image successful");
                    }

                    LogUtil.logDebug("dewfefwf", String.valueOf(photoSession.images.size()) + "==size");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * The set is handed to the web upload first, and then all six bitmaps are freed. Background
     * saves still pending work on their own copies and are not affected.
     */
    @Override
    public void finishCapture() {
        //结束整个任务
        webHost.getWebDelegate().uploadDrivingPicture();
        // The upload of the set is started before the bitmaps are freed.
        recycleBitmap();
    }

    /**
     * Maps keys "1" to "6" to labels. Any other key, such as "7", yields an empty string, so the
     * log would read "image type is ". saveImage is only ever called with "1" to "6".
     */
    private String describeImageType(String type) {
        String describe = "";
        switch (type) {
            case "1":
                describe = "driving license front";
                break;
            case "2":
                describe = "driving license back";
                break;
            case "3":
                describe = "passport";
                break;
            case "4":
                describe = "id front";
                break;
            case "5":
                describe = "id back";
                break;
            case "6":
                describe = "face";
                break;
        }
        return describe;
    }

    /**
     * JSONObject.put can throw JSONException, which is passed on to the callers, and each caller
     * catches it.
     */
    private void reportImageType(String type) throws JSONException {
        String imageType = describeImageType(type);
        JSONObject log = new JSONObject();
        log.put("des", "image type is " + imageType);
        LogUtil.sendLogRequest(webHost, "NativeUploadDriving.uploadDrivingPictureImageType", log.toString());
    }

    /**
     * type is the raw latestWhichPic value, so a failed back photo sends "create 2 is failed".
     */
    private void reportFailure(String type) throws JSONException {
        JSONObject log = new JSONObject();
        log.put("des", "create " + type + " is failed");
        LogUtil.sendLogRequest(webHost, "NativeUploadDriving.uploadDrivingPictureFailed", log.toString());
    }

    @Override
    public void recycleBitmap() {
        try {
            if (frontBitmap != null && !frontBitmap.isRecycled()) {
                frontBitmap.recycle();
                frontBitmap = null;
            }

            if (backBitmap != null && !backBitmap.isRecycled()) {
                backBitmap.recycle();
                backBitmap = null;
            }

            if (passportBitmap != null && !passportBitmap.isRecycled()) {
                passportBitmap.recycle();
                passportBitmap = null;
            }

            if (idFrontBitmap != null && !idFrontBitmap.isRecycled()) {
                idFrontBitmap.recycle();
                idFrontBitmap = null;
            }

            if (idBackBitmap != null && !idBackBitmap.isRecycled()) {
                idBackBitmap.recycle();
                idBackBitmap = null;
            }

            if (faceBitmap != null && !faceBitmap.isRecycled()) {
                faceBitmap.recycle();
                faceBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
