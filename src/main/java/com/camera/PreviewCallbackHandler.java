/*
 * Forwards a preview frame together with the camera resolution to the registered Handler as a
 * message, then drops that handler, so later frames are only logged until setHandler is called
 * again.
 */
package com.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PreviewCallbackHandler implements Camera.PreviewCallback {

  private static final String TAG = "h";

  private final CameraHolder cameraHolder;
  private final boolean oneShot;
  private Handler messageHandler;
  private int messageWhat;

  PreviewCallbackHandler(CameraHolder cameraHolder, boolean oneShot) {
    this.cameraHolder = cameraHolder;
    this.oneShot = oneShot;
  }

  void setHandler(Handler messageHandler, int messageWhat) {
    this.messageHandler = messageHandler;
    this.messageWhat = messageWhat;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Point cameraResolution = cameraHolder.getCameraResolution();
    // When oneShot is false, the preview callback is removed on the first frame. When it is true,
    // the callback stays registered and delivery is limited only by clearing messageHandler.
    if (!oneShot) {
      camera.setPreviewCallback(null);
    }
    Handler thePreviewHandler = messageHandler;
    if (thePreviewHandler != null) {
      // The message carries arg1 as the resolution x, arg2 as y, and obj as the raw frame bytes.
      Message message = thePreviewHandler.obtainMessage(messageWhat, cameraResolution.x,
          cameraResolution.y, data);
      message.sendToTarget();
      messageHandler =null;
    } else {
       Log.d(TAG, "预览返回无数据???什么鬼");
    }
  }

}
