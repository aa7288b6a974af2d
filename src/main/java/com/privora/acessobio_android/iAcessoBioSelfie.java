/*
 * Two callbacks for a selfie capture: one with a result holding the picture's data URI, the other
 * with an ErrorBio.
 */
package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

/**
 * Receives the outcome of a selfie capture.
 */
public interface iAcessoBioSelfie {
    void onSuccessSelfie(ResultCamera result);

    void onErrorSelfie(ErrorBio errorBio);
}
