/*
 * Contract for obtaining an android.hardware.Camera instance through one open method.
 */
package com.weldevel.heiwado.activities.qrcode.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {

  Camera open();
}
