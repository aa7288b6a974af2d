/*
 * Drives the library end to end under Robolectric, the way a host app would: a selfie in safe
 * mode, then a CNH document, then a setTimeoutSession(30) call on a fresh builder. Host is both
 * the activity that starts the capture screens and the receiver of every callback, and it prints
 * each one, so the console output is the result of the run. run() first fakes the device (camera
 * features and camera permission), starts ML Kit and a TokenServiceStandIn, and builds one camera
 * with the builder and Theme. Each capture screen is then built from the intent its opener
 * started, and frames are pushed into its analyzer by hand.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceLandmark;
import com.privora.acessobio_android.AcessoBioListener;
import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.DocumentXActivity;
import com.privora.acessobio_android.activities.SelfieXActivity;
import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.AcessoBio;
import com.privora.acessobio_android.onboarding.IAcessoBioTheme;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener;
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener;
import com.privora.acessobio_android.onboarding.types.DocumentType;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import auth.service.TokenServiceStandIn;
import camera.device.StandInFrame;

import static org.robolectric.Shadows.shadowOf;

/** A host app that runs every job through the library, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class HostApp {

    /**
     * Implements all three callback interfaces, so one instance serves as the builder's context
     * and as the opener's callbacks. Each callback only prints, and data URIs are shortened by
     * head().
     */
    public static class Host extends Activity implements AcessoBioListener, iAcessoBioSelfie, iAcessoBioDocument {
        public void onErrorAcessoBio(ErrorBio e) { print("onErrorAcessoBio: " + e.getCode() + " " + e.getMethod() + ": " + e.getDescription()); }
        public void onUserClosedCameraManually() { print("onUserClosedCameraManually"); }
        public void onSystemClosedCameraTimeoutSession() { print("onSystemClosedCameraTimeoutSession"); }
        public void onSystemChangedTypeCameraTimeoutFaceInference() { print("onSystemChangedTypeCameraTimeoutFaceInference"); }
        public void onSuccessSelfie(ResultCamera result) { print("onSuccessSelfie: " + head(result.getBase64())); }
        public void onErrorSelfie(ErrorBio e) { print("onErrorSelfie: " + e.getDescription()); }
        public void onSuccessDocument(String base64) { print("onSuccessDocument: " + head(base64)); }
    }

    /**
     * Returns colours in three forms: hex strings, ARGB ints and android.R.color resource ids. The
     * popup-error colours are not among the extras CameraPreparer passes to the screens.
     */
    static class Theme implements IAcessoBioTheme {
        public Object getColorBackground() { return "#1A237E"; }
        public Object getColorBoxMessage() { return 0xCC000000; }
        public Object getColorTextMessage() { return android.R.color.white; }
        public Object getColorBackgroundPopupError() { return "#B71C1C"; }
        public Object getColorTextPopupError() { return android.R.color.white; }
        public Object getColorBackgroundButtonPopupError() { return "#FFFFFF"; }
        public Object getColorTextButtonPopupError() { return "#B71C1C"; }
        public Object getColorBackgroundTakePictureButton() { return "#FFFFFF"; }
        public Object getColorIconTakePictureButton() { return 0xFF1A237E; }
        public Object getColorBackgroundBottomDocument() { return "#1A237E"; }
        public Object getColorTextBottomDocument() { return android.R.color.white; }
        public Object getColorSilhouetteSuccess() { return "#2E7D32"; }
        public Object getColorSilhouetteError() { return "#C62828"; }
    }

    static void print(String line) {
        System.out.println(line);
    }

    /**
     * Keeps the URI up to and including its first comma, which holds the media type and
     * parameters, and replaces the payload with the total length. For example,
     * "data:image/jpeg;base64,AAAA" prints as "data:image/jpeg;base64,... (27 characters)".
     * Without a comma, indexOf gives -1, so only "... (N characters)" is printed.
     */
    static String head(String dataUri) {
        return dataUri.substring(0, dataUri.indexOf(',') + 1) + "... (" + dataUri.length() + " characters)";
    }

    /** A picture of the scene in front of the lens: a face-coloured oval on grey. */
    static Bitmap scene() {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 105));
        // The oval spans 140,180 to 340,460, which is exactly the Rect of the face that run()
        // hands to the detector.
        canvas.drawOval(140, 180, 340, 460, skin);
        return bitmap;
    }

    /**
     * The main looper is idled after each frame so that whatever the analyzer posted, such as the
     * detector's answer, is handled before the next frame arrives.
     */
    static void handFrames(SelfieXActivity screen, Bitmap scene, int count) {
        for (int i = 0; i < count; i++) {
            screen.analyzeImage(new StandInFrame(scene, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        // the host's start-up: a phone's camera features and permission, ML Kit, the token service
        Application app = RuntimeEnvironment.getApplication();
        // The camera features and permission are set before the camera is prepared, so the faked
        // device has a front camera and camera access by the time the screens open.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MlKitContext.initializeIfNeeded(app);
        TokenServiceStandIn service = new TokenServiceStandIn(18931, "example-host-api-key");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bitmap scene = scene();

        // Safe mode makes prepareSelfieCamera authenticate and check the token before it hands out
        // an opener. Smart frame and auto capture let a framed face be captured without a tap.
        UnicoCheckCamera camera = new AcessoBio(host).setTheme(new Theme()).setSafeMode(true)
                .setSmartFrame(true).setAutoCapture(true).setTimeoutSession(40).setTimeoutToFaceInference(15).build();

        print("1. selfie: prepareSelfieCamera (safe mode)");
        camera.prepareSelfieCamera(new SelfieCameraListener() {
            public void onCameraReady(UnicoCheckCameraOpener.Selfie opener) {
                print("onCameraReady");
                opener.open(host);
            }
            public void onCameraFailed(String error) { print("onCameraFailed: " + error); }
        });
        // getNextStartedActivity returns the intent that the opener's startActivity recorded on
        // the host, so the built screen receives the extras CameraPreparer wrote. This needs
        // onCameraReady to have run before this line.
        SelfieXActivity selfie = Robolectric.buildActivity(SelfieXActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        print("token: " + selfie.sessionToken);
        // The face matches the oval drawn by scene(), with the eyes level at y 300, and it is
        // reported for the frames that follow.
        FaceDetection.setFacesInView(new Face(new Rect(140, 180, 340, 460), 0, 0, 0.2f, 0.95f, 0.95f,
                new FaceLandmark(FaceLandmark.LEFT_EYE, new PointF(185, 300)),
                new FaceLandmark(FaceLandmark.RIGHT_EYE, new PointF(295, 300)),
                new FaceLandmark(FaceLandmark.MOUTH_BOTTOM, new PointF(240, 420)),
                new FaceLandmark(FaceLandmark.NOSE_BASE, new PointF(240, 360))));
        // Follows the sequence SelfieScreenTest uses for automatic capture: frames reach the
        // framed state, 1500 ms of looper time pass, and the next frames produce the selfie.
        handFrames(selfie, scene, 6);
        print("status: " + selfie.statusText.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        handFrames(selfie, scene, 3);

        print("2. document: prepareDocumentCamera, CNH");
        camera.prepareDocumentCamera(new DocumentCameraListener() {
            public void onCameraReady(UnicoCheckCameraOpener.Document opener) {
                print("onCameraReady");
                opener.open(DocumentType.CNH, host);
            }
            public void onCameraFailed(String error) { print("onCameraFailed: " + error); }
        });
        DocumentXActivity document = Robolectric.buildActivity(DocumentXActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        print("status: " + document.statusText.getText());
        // The click arms a capture, so the single frame handed in next becomes the document and
        // reaches onSuccessDocument.
        document.findViewById(R.id.take_picture_document).performClick();
        document.analyzeImage(new StandInFrame(scene, 0));

        print("3. a mistake: setTimeoutSession(30)");
        // This is a new builder rather than the camera built above, so the sessions already run
        // are unaffected by the call.
        new AcessoBio(host).setTimeoutSession(30);
        service.stop();
    }
}
