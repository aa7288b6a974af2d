/*
 * Receives the result of preparing the document camera: a Document opener, or an error message.
 */
package com.privora.acessobio_android.onboarding.camera.document;

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;

public interface DocumentCameraListener {
    void onCameraReady(UnicoCheckCameraOpener.Document camera);
    void onCameraFailed(String error);
}
