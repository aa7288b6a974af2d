/*
 * Returned by the builder; each prepare call reports either a ready camera opener or a failure
 * message to its listener.
 */
package com.privora.acessobio_android.onboarding.camera;

import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener;
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener;

public interface UnicoCheckCamera {
    void prepareSelfieCamera(SelfieCameraListener listener);

    void prepareDocumentCamera(DocumentCameraListener listener);
}
