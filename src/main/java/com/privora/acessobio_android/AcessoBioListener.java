/*
 * Host-side callbacks for setup errors and for a screen that closes without a result, whether by
 * back press, session timeout or face-inference timeout.
 */
package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;

/**
 * Implemented by the host app: setup errors and the ways a capture screen closes without a result.
 */
public interface AcessoBioListener {
    void onErrorAcessoBio(ErrorBio errorBio);

    void onUserClosedCameraManually();

    void onSystemClosedCameraTimeoutSession();

    void onSystemChangedTypeCameraTimeoutFaceInference();
}
