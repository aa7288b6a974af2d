/*
 * Receives the result of preparing the selfie camera: a Selfie opener, or an error message.
 */
package com.privora.acessobio_android.onboarding.camera.selfie;

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;

public interface SelfieCameraListener {
    void onCameraReady(UnicoCheckCameraOpener.Selfie camera);
    void onCameraFailed(String error);
}
