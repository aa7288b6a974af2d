/*
 * Fluent contract for setting up onboarding capture: every setter returns the builder so calls
 * chain, and build ends the chain with a UnicoCheckCamera.
 */
package com.privora.acessobio_android.onboarding;

import camera.platform.SdkPlatform;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera;

public interface IAcessoBioBuilder {
    // Design
    IAcessoBioBuilder setTheme(@Nullable IAcessoBioTheme theme);

    // Selfie
    IAcessoBioBuilder setAutoCapture(@NonNull boolean autoCapture);

    IAcessoBioBuilder setSmartFrame(@NonNull boolean smartFrame);

    IAcessoBioBuilder setHasImplementationError(@NonNull boolean hasImplementationError);

    IAcessoBioBuilder setTimeoutSession(@NonNull double timeoutSession);

    IAcessoBioBuilder setTimeoutToFaceInference(@NonNull double faceInferenceTimeout);

    IAcessoBioBuilder setSafeMode(@NonNull boolean safeMode);

    IAcessoBioBuilder setOrigin(@NonNull SdkPlatform mode, @NonNull String version);

    /**
     * In AcessoBio this returns a CameraPreparer built from the settings collected so far.
     */
    UnicoCheckCamera build();
}
