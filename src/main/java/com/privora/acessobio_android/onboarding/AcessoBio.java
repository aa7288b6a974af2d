/*
 * Collects onboarding camera settings on a single BiometricCheck core made by the constructor,
 * then build hands that core and the safe-mode flag to a CameraPreparer. Setters write straight
 * onto core fields and return this so calls chain. The two timeout setters each check against the
 * other's current value, so order matters: raise the session timeout before the inference timeout,
 * and lower the inference timeout before the session timeout. A rejected timeout goes to
 * core.reportError instead of throwing.
 */
package com.privora.acessobio_android.onboarding;

import app.bio.check.BiometricCheck;

import app.bio.check.exception.ConfigurationException;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import camera.platform.SdkPlatform;
import bio.sdk.core.camera.preparer.CameraPreparer;

import com.privora.acessobio_android.AcessoBioListener;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera;

/**
 * Builder that stores every setting on one BiometricCheck and hands that core to CameraPreparer on build;
 * each setter returns this for chaining.
 */
public class AcessoBio implements IAcessoBioBuilder {
    /**
     * Every setter writes here and build passes it on; each constructor either assigns it or
     * throws, so it is never null on a built object.
     */
    private BiometricCheck core;
    /**
     * Kept on the builder rather than on core and passed to CameraPreparer as its own argument;
     * false unless setSafeMode is called.
     */
    private boolean isSafeModeEnabled = false;

    /**
     * The context must also be the listener; otherwise ConfigurationException is thrown before any
     * core exists.
     */
    public AcessoBio(Context context) {
        if (context instanceof AcessoBioListener) {
            core = new BiometricCheck(context, (AcessoBioListener) context);
        } else {
            throw new ConfigurationException("É necessário implementar a interface AcessoBioListener");
        }
    }

    /**
     * With the listener passed separately, the context need not implement AcessoBioListener.
     */
    public AcessoBio(Context context, AcessoBioListener listener) {
        core = new BiometricCheck(context, listener);
    }

    @Override
    public IAcessoBioBuilder setTheme(@Nullable IAcessoBioTheme theme) {
        // Without a theme the screens keep their default colours.
        if (theme == null) return this;
        // Every theme value goes through core.parseColor before it is stored on core.
        core.colorBackground = core.parseColor(theme.getColorBackground());

        core.colorBoxMessage = core.parseColor(theme.getColorBoxMessage());
        core.colorTextMessage = core.parseColor(theme.getColorTextMessage());

        // Popup error colors are resolved but not stored
        core.parseColor(theme.getColorBackgroundPopupError());
        core.parseColor(theme.getColorTextPopupError());
        core.parseColor(theme.getColorBackgroundButtonPopupError());
        core.parseColor(theme.getColorTextButtonPopupError());

        core.colorBackgroundTakePictureButton = core.parseColor(theme.getColorBackgroundTakePictureButton());
        core.colorIconTakePictureButton = core.parseColor(theme.getColorIconTakePictureButton());

        core.colorBackgroundBottomDocument = core.parseColor(theme.getColorBackgroundBottomDocument());
        core.colorTextBottomDocument = core.parseColor(theme.getColorTextBottomDocument());

        core.colorSilhouetteSuccess = core.parseColor(theme.getColorSilhouetteSuccess());
        core.colorSilhouetteError = core.parseColor(theme.getColorSilhouetteError());

        return this;
    }

    @Override
    public IAcessoBioBuilder setAutoCapture(@NonNull boolean autoCapture) {
        core.autoCapture = autoCapture;
        return this;
    }

    @Override
    public IAcessoBioBuilder setSmartFrame(@NonNull boolean smartFrame) {
        core.smartFrame = smartFrame;
        return this;
    }

    @Override
    public IAcessoBioBuilder setHasImplementationError(@NonNull boolean hasImplementationError) {
        // The builder name and the core field differ: this flag is stored as core.errorOccurred.
        core.errorOccurred = hasImplementationError;
        return this;
    }

    @Override
    public IAcessoBioBuilder setTimeoutSession(@NonNull double timeoutSession) {
        // A rejected value is only reported through reportError and leaves core.timeoutSession
        // unchanged. It must be at least core.minTimeoutSession and at least the current
        // core.timeoutToFaceInference.
        if (timeoutSession < this.core.minTimeoutSession) {
            // Example: with minTimeoutSession at 40 and timeoutToFaceInference at 15, a value of
            // 30 is rejected here, and 50 passes both checks and is stored.
            this.core.reportError("setTimeoutSession", "É necessário insirir um valor maior que 40 segundos no método: setTimeoutSession.");
        } else if (timeoutSession < this.core.timeoutToFaceInference) {
            // Only reached once the value clears the minimum, so here the inference timeout is the
            // binding lower bound.
            this.core.reportError("setTimeoutSession", "É necessário insirir um valor em segundos maior que o tempo máximo para inferencia de face (" + this.core.timeoutToFaceInference + " segundos) no método: setTimeoutSession.");
        } else {
            this.core.timeoutSession = timeoutSession;
        }
        return this;
    }

    @Override
    public IAcessoBioBuilder setTimeoutToFaceInference(@NonNull double faceInferenceTimeout) {
        // Accepted range is core.minTimeoutToFaceInference to core.timeoutSession inclusive. Set
        // the session timeout first, so this check runs against the new session value.
        if (faceInferenceTimeout < this.core.minTimeoutToFaceInference) {
            this.core.reportError("setTimeoutToFaceInference", "É necessário insirir um valor maior que 5 segundos no método: setTimeoutToFaceInference.");
        } else if (faceInferenceTimeout > this.core.timeoutSession) {
            // Example: with timeoutSession at 60, a value of 70 lands here, while 60 itself is
            // accepted because the check is strictly greater.
            this.core.reportError("setTimeoutToFaceInference", "É necessário insirir um valor em segundos menor que o tempo máximo de sessão (" + this.core.timeoutSession + " segundos) no método: setTimeoutToFaceInference.");
        } else {
            this.core.timeoutToFaceInference = faceInferenceTimeout;
        }
        return this;
    }

    @Override
    public IAcessoBioBuilder setSafeMode(@Nullable boolean isSafeModeEnabled) {
        this.isSafeModeEnabled = isSafeModeEnabled;
        return this;
    }

    @Override
    public IAcessoBioBuilder setOrigin(@NonNull SdkPlatform platform, @NonNull String version) {
        // The platform is stored as core.mode; the version string is kept as given.
        this.core.mode = platform;
        this.core.version = version;
        return this;
    }

    @Override
    public UnicoCheckCamera build() {
        // Each call makes a new CameraPreparer over the same core, with the safe-mode flag as it
        // stands at this moment.
        return new CameraPreparer(isSafeModeEnabled, core);
    }
}
