/*
 * Places both capture screens behind the core's requirement check, and places the selfie in safe
 * mode also behind authentication and a token check; only after these does a listener receive an
 * opener. Opening stores the host's callbacks on the shared BiometricCheck core, points the
 * screen's static field at the core, and starts the screen with an intent carrying the core's
 * settings. Failures never throw: they reach the listener's onCameraFailed as text.
 */
package bio.sdk.core.camera.preparer;

import app.auth.AuthListener;
import app.bio.check.BiometricCheck;
import app.error.ApiError;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.privora.acessobio_android.activities.DocumentXActivity;
import com.privora.acessobio_android.activities.SelfieXActivity;
import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener;
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener;
import com.privora.acessobio_android.onboarding.types.DocumentType;

/**
 * Checks the requirements (and, in safe mode, authenticates) before handing out an opener; the
 * openers start the capture screens with the core's settings as intent extras.
 */
public class CameraPreparer implements UnicoCheckCamera {
    private static final String REQUIREMENTS_FAILED = "Requisitos para abrir a câmera não atendidos";

    private final boolean isSafeModeEnabled;
    /**
     * The core is shared with the screens through their static fields. Its context starts the
     * screens, and its fields supply every extra.
     */
    private final BiometricCheck core;

    public CameraPreparer(boolean isSafeModeEnabled, BiometricCheck core) {
        this.isSafeModeEnabled = isSafeModeEnabled;
        this.core = core;
    }

    @Override
    public void prepareSelfieCamera(final SelfieCameraListener listener) {
        // A true result from checkRequirements sends the fixed failure message, and no opener is
        // created.
        if (core.checkRequirements()) {
            listener.onCameraFailed(REQUIREMENTS_FAILED);
        } else if (isSafeModeEnabled) {
            // Each outcome of authentication ends in exactly one listener call. An opener is given
            // only when checkToken also succeeds afterwards; otherwise onCameraFailed gets a
            // message.
            core.authenticate(new AuthListener() {
                @Override
                public void onSuccess() {
                    if (core.checkToken()) {
                        listener.onCameraReady(new SelfieOpener());
                    } else {
                        listener.onCameraFailed("Token valhalla não encontrado");
                    }
                }

                @Override
                public void onError(ApiError error) {
                    listener.onCameraFailed(error.getDescription());
                }
            });
        } else {
            listener.onCameraReady(new SelfieOpener());
        }
    }

    @Override
    public void prepareDocumentCamera(DocumentCameraListener listener) {
        // The document screen skips authentication even in safe mode; only the requirement check
        // stands before its opener.
        if (core.checkRequirements()) {
            listener.onCameraFailed(REQUIREMENTS_FAILED);
        } else {
            listener.onCameraReady(new DocumentOpener());
        }
    }

    // The extras both screens read: origin, version, session timeout and the theme colours.
    private Intent screenIntent(Class<?> screen) {
        // These key names must stay in step with ColorConfig.restoreColors. A renamed key would
        // leave that colour at 0, which means not set.
        Intent intent = new Intent(core.context, screen);
        intent.putExtra("languageOrigin", core.mode);
        intent.putExtra("versionRelease", core.version);
        intent.putExtra("secondsTimeoutSession", core.timeoutSession);
        intent.putExtra("colorBackground", core.colorBackground);
        intent.putExtra("colorBoxMessage", core.colorBoxMessage);
        intent.putExtra("colorTextMessage", core.colorTextMessage);
        intent.putExtra("colorBackgroundTakePictureButton", core.colorBackgroundTakePictureButton);
        intent.putExtra("colorIconTakePictureButton", core.colorIconTakePictureButton);
        intent.putExtra("colorBackgroundBottomDocument", core.colorBackgroundBottomDocument);
        intent.putExtra("colorTextBottomDocument", core.colorTextBottomDocument);
        intent.putExtra("colorSilhouetteSuccess", core.colorSilhouetteSuccess);
        intent.putExtra("colorSilhouetteError", core.colorSilhouetteError);
        return intent;
    }

    private class SelfieOpener implements UnicoCheckCameraOpener.Selfie {
        @Override
        public void open(@NonNull iAcessoBioSelfie callbacks) {
            // A null argument is reported through reportMissingImplementation, and no screen is
            // started.
            if (callbacks == null) {
                core.reportMissingImplementation("iAcessoBioSelfie");
                return;
            }
            // The callbacks and the static reference are set before startActivity, so they are
            // already in place when the screen starts.
            core.selfie = callbacks;
            SelfieXActivity.callbacks = core;
            Intent intent = screenIntent(SelfieXActivity.class);
            intent.putExtra("enableAutomaticCapture", core.autoCapture);
            intent.putExtra("enableSmartFrame", core.smartFrame);
            intent.putExtra("secondsTimeoutToFaceInference", core.timeoutToFaceInference);
            intent.putExtra("sessionTokenValhalla", core.valhallaToken);
            // The safe-mode flag travels with the core's valhallaToken.
            intent.putExtra("enableValhalla", isSafeModeEnabled);
            core.context.startActivity(intent);
        }
    }

    private class DocumentOpener implements UnicoCheckCameraOpener.Document {
        @Override
        public void open(@NonNull DocumentType type, @NonNull iAcessoBioDocument callbacks) {
            if (callbacks == null) {
                core.reportMissingImplementation("iAcessoBioDocument");
                return;
            }
            // As with the selfie, the callbacks and the static reference come before the start.
            // DOCUMENT_TYPE carries the type's id, not the enum itself.
            core.document = callbacks;
            DocumentXActivity.bioSession = core;
            Intent intent = screenIntent(DocumentXActivity.class);
            intent.putExtra("DOCUMENT_TYPE", type.getId());
            core.context.startActivity(intent);
        }
    }
}
