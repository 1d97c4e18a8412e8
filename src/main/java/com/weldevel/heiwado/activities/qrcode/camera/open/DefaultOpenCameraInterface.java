/*
 * Wraps the static Camera.open() call behind the OpenCameraInterface, so callers depend on the
 * interface rather than on the static call.
 */
package com.weldevel.heiwado.activities.qrcode.camera.open;

import android.hardware.Camera;

public final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() {
    return Camera.open();
  }
}
