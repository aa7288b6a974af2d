/*
 * Holds the configuration and callbacks of a biometric capture session as public fields that
 * capture screens and helpers read: listeners, timeouts, frame limits, theme colours and a token.
 * The constructor runs initialize, which sets defaults and starts Sentry. authenticate marks the
 * session started and requests an SDK token over HTTP, and reports failures to the AuthListener it
 * was given. The other methods check camera permission and the token and report problems as
 * ErrorBio values to the AcessoBioListener. Some of them also set the shared errorOccurred flag.
 */
package app.bio.check;

import app.auth.AuthCallback;
import app.auth.AuthController;
import app.auth.AuthListener;
import app.auth.AuthResponse;
import app.auth.AuthSession;
import app.auth.ConfigLoader;
import app.auth.Owner;
import app.auth.PackageRequest;
import camera.platform.SdkPlatform;
import image.codec.BitmapUtils;
import app.request.Authenticator;
import app.request.Request;
import app.error.ApiError;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.privora.acessobio_android.AcessoBioListener;
import com.privora.acessobio_android.activities.DocumentXActivity;
import com.privora.acessobio_android.activities.SelfieXActivity;
import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.services.dto.ErrorBio;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;

public class BiometricCheck implements Owner {
    public iAcessoBioSelfie selfie;
    public AuthListener callback;
    public iAcessoBioDocument document;
    public DocumentXActivity documentActivity;
    public AcessoBioListener listener;
    public SelfieXActivity selfieActivity;
    public Context context;
    /**
     * Read by checkToken: once started is true, a null value here is reported as an error.
     */
    public String valhallaToken;
    public boolean smartFrame = true;
    public int frameCount = 0;
    public int attemptCount = 0;
    public int maxYaw = 0;
    public int scaleFactor = 0;
    public int minRatio = 0;
    public int maxRatio = 0;
    public int timeoutCount = 0;
    public int minTop = 0;
    public int minSize = 0;
    public double timeoutToFaceInference;
    public double minTimeoutToFaceInference;
    public double timeoutSession;
    public double minTimeoutSession;
    public SdkPlatform mode;
    public String version;
    /**
     * Set only by authenticate; until then checkToken accepts a missing token.
     */
    public boolean started = false;
    public boolean autoCapture = true;
    /**
     * Set by checkRequirements and reportError and returned by checkRequirements. Nothing in this
     * class clears it, so one failure keeps later checks returning true.
     */
    public boolean errorOccurred;
    // Theme colours stored by AcessoBio.setTheme; 0 means not set.
    public int colorBackground;
    public int colorBoxMessage;
    public int colorTextMessage;
    public int colorBackgroundTakePictureButton;
    public int colorIconTakePictureButton;
    public int colorBackgroundBottomDocument;
    public int colorTextBottomDocument;
    public int colorSilhouetteSuccess;
    public int colorSilhouetteError;

    public BiometricCheck(Context context, AcessoBioListener listener) {
        this.initialize(context, listener);
    }

    /**
     * Sets the default timeouts and their least values, platform mode and version string, and
     * starts Sentry.
     * The constructor calls it, so each new instance sends one Sentry message.
     */
    public void initialize(Context context, AcessoBioListener listener) {
        this.listener = listener;
        this.context = context;
        this.mode = SdkPlatform.NATIVE;
        this.version = "2.0.0.beta.5";
        // Each timeout sits beside a min value. The session timeout starts equal to its min (40),
        // and the face inference timeout starts above its min (15 against 5).
        this.minTimeoutSession = 40;
        this.timeoutSession = 40;
        this.minTimeoutToFaceInference = 5.0;
        this.timeoutToFaceInference = 15.0;
        SentryAndroid.init(context);
        Sentry.captureMessage("Init in ExampleSdk");
    }

    /**
     * Marks the session started and keeps the listener for the token result. The AuthController
     * points back to this instance and is wrapped in an AuthSession, which AuthCallback receives,
     * so the response comes back through session.controller.listener.
     */
    public void authenticate(AuthListener listener) {
        this.started = true;
        this.callback = listener;
        AuthController controller = new AuthController();
        controller.listener = this;
        controller.context = this.context;
        AuthSession session = new AuthSession(context, controller);
        PackageRequest body = new PackageRequest();
        body.setPackageName(context.getPackageName());
        ConfigLoader configLoader = new ConfigLoader(session.context);
        try {
            // The base URL and API key from ConfigLoader go through BitmapUtils.decryptString
            // before use. The request posts the app's package name to token/sdk and expects an
            // AuthResponse.
            new Authenticator(BitmapUtils.decryptString(configLoader.baseUrl),
                    BitmapUtils.decryptString(configLoader.apiKey))
                    .authenticate(
                            new Request<>("POST", "token/sdk", null, body, AuthResponse.class),
                            new AuthCallback(session));
        } catch (Exception e) {
            // Any exception while building or sending the request becomes a 500 ApiError on the
            // stored callback. The cast yields this instance, since controller.listener was set to
            // it above.
            ApiError error = new ApiError(500, "Autenticação - Internal Server Error");
            ((BiometricCheck) session.controller.listener).callback.onError(error);
        }
    }

    /**
     * Accepts a colour string or an int. A string goes through Color.parseColor, and a positive
     * int is taken as a colour resource id and resolved. Zero or a negative int is returned as is,
     * which covers opaque ARGB values such as 0xFFFF0000, which is -65536 as an int.
     */
    public int parseColor(Object color) {
        try {
            int colorValue;
            if (color instanceof String) {
                colorValue = Color.parseColor((String) color);
            } else {
                colorValue = (int) color;
                // positive values are color resource ids
                if (colorValue > 0) {
                    colorValue = context.getResources().getColor(colorValue);
                }
            }
            return colorValue;
        } catch (Exception e) {
            // Reached for a bad string, a missing resource, null or a non-Integer object. The
            // listener gets an ErrorBio and 0 is returned, which the theme fields treat as not
            // set.
            ErrorBio errorBio = new ErrorBio(0, "custom layout", "Cor inválida");
            listener.onErrorAcessoBio(errorBio);
        }
        return 0;
    }

    /**
     * Returns the shared errorOccurred flag, so true can come from an earlier failure and not only
     * from this call.
     */
    public boolean checkRequirements() {
        boolean cameraGranted = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!cameraGranted) {
            errorOccurred = true;
            ErrorBio error = new ErrorBio(400, "Sem permissões para abrir a câmera", "Permissões de câmera não concedidas. É necessário a implementação para prosseguir.");
            listener.onErrorAcessoBio(error);
        }
        if (context == null) {
            errorOccurred = true;
            ErrorBio error = new ErrorBio(400, "Implementação incorreta", "O método chamado depende da implementação da classe iAcessoBioSelfie ou/e iAcessoBioDocument em seu contexto");
            listener.onErrorAcessoBio(error);
        }
        return errorOccurred;
    }

    /**
     * Unlike reportMissingImplementation, this also sets errorOccurred.
     */
    public final void reportError(String detalhes, String mensagem) {
        ErrorBio errorBio = new ErrorBio(400, detalhes, mensagem);
        listener.onErrorAcessoBio(errorBio);
        errorOccurred = true;
    }

    /**
     * Returns false and notifies the listener only when authenticate has run and no token is
     * stored; before authenticate it returns true even with a null token.
     */
    public final boolean checkToken() {

        if (started && valhallaToken == null) {
            ErrorBio error = new ErrorBio(400, "verifyValhallaToken", "Token valhalla não encontrado");
            listener.onErrorAcessoBio(error);
            return false;
        }
        return true;
    }

    public final void reportMissingImplementation(String detalhes) {
        // The detail text is spliced between the two fixed parts of the message; errorOccurred is
        // left unchanged.
        ErrorBio implementAlert = new ErrorBio(400, "Implementação incorreta", "O método chamado depende da implementação da classe ".concat(detalhes).concat(" em sua context/fragment"));
        listener.onErrorAcessoBio(implementAlert);
    }
}
