/*
 * Openers handed out once a camera is ready: Selfie needs only its callbacks, while Document also
 * takes the DocumentType to capture.
 */
package com.privora.acessobio_android.onboarding.camera;

import androidx.annotation.NonNull;

import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.types.DocumentType;

public interface UnicoCheckCameraOpener {
    interface Selfie {
        void open(@NonNull iAcessoBioSelfie callbacks);
    }

    interface Document {
        void open(@NonNull DocumentType type, @NonNull iAcessoBioDocument callbacks);
    }
}
