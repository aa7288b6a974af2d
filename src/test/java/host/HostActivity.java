/*
 * Plays the app that embeds the SDK: it implements every listener the SDK calls back on and only
 * records what arrives, in public fields the tests read afterwards. start prepares Robolectric's
 * environment (camera features, the permission, ML Kit, a freshly configured CameraX) and builds
 * the activity. launch turns the next intent this activity started into a running screen. picture
 * and decode give tests a known scene and read back a captured JPEG. All recorded state lives on
 * the instance, so each test starts its own host.
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.RetryPolicy;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.privora.acessobio_android.AcessoBioListener;
import com.privora.acessobio_android.iAcessoBioDocument;
import com.privora.acessobio_android.iAcessoBioSelfie;
import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener;
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The host app of the tests: records what the library hands back. */
public class HostActivity extends Activity implements AcessoBioListener, iAcessoBioSelfie, iAcessoBioDocument,
        SelfieCameraListener, DocumentCameraListener {
    /**
     * Timeouts and manual closing, in the order they were reported; nothing ever clears it.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Errors from both onErrorAcessoBio and onErrorSelfie go into this one list in arrival order,
     * which is why tests read entries by position.
     */
    public final List<ErrorBio> errors = new ArrayList<>();
    /**
     * Set only by onCameraReady, so it stays null when preparation fails, and tests check exactly
     * that.
     */
    public UnicoCheckCameraOpener.Selfie selfieOpener;
    public UnicoCheckCameraOpener.Document documentOpener;
    /**
     * Last message from onCameraFailed; a later failure overwrites an earlier one.
     */
    public String failure;
    /**
     * Last successful selfie and document results; each success replaces the previous one.
     */
    public ResultCamera selfie;
    public String document;

    /** What a phone's host app has: camera features, the camera permission, ML Kit started. */
    public static HostActivity start(boolean cameraGranted) {
        Application app = RuntimeEnvironment.getApplication();
        // Both features are declared so the package manager reports a camera and a front camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // false lets a test reach the path where the camera permission is missing.
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        MlKitContext.initializeIfNeeded(app);
        // Between two tests the declared cameras are gone for a moment, and CameraX, which outlives a test, can
        // then finish its start with no camera: each host starts it afresh, and it keeps looking for the cameras
        ProcessCameraProvider.shutdown();
        ProcessCameraProvider.configureInstance(CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                .setCameraProviderInitRetryPolicy(state -> RetryPolicy.RetryConfig.DEFAULT_DELAY_RETRY).build());
        // setup runs create, start, postCreate, resume and visible, so the host comes back as a
        // resumed activity.
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Launches the screen that the library's last intent names. */
    public <T extends Activity> T launch(Class<T> screen) {
        // Takes the next intent off the shadow's queue, so each call consumes one started activity
        // and the following call sees the one after it.
        Intent intent = shadowOf(this).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A scene: the left half red, the right half blue. */
    public static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Columns below width / 2 are red: for width 64, columns 0 to 31 are red and 32 to
                // 63 blue; with width 5, columns 0 and 1 are red and the middle column goes to
                // blue.
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    /** The JPEG inside a data URI. */
    public static Bitmap decode(String dataUri) {
        // Only what follows the first comma is decoded, so the media type and parameters such as
        // the token are skipped; with no comma, indexOf gives -1 and the whole string is decoded.
        byte[] jpeg = Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1), Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not an image it can read.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Override public void onErrorAcessoBio(ErrorBio errorBio) { errors.add(errorBio); }
    @Override public void onUserClosedCameraManually() { events.add("closedManually"); }
    @Override public void onSystemClosedCameraTimeoutSession() { events.add("timeoutSession"); }
    @Override public void onSystemChangedTypeCameraTimeoutFaceInference() { events.add("timeoutFaceInference"); }
    @Override public void onSuccessSelfie(ResultCamera result) { selfie = result; }
    @Override public void onErrorSelfie(ErrorBio errorBio) { errors.add(errorBio); }
    @Override public void onSuccessDocument(String base64) { document = base64; }
    /**
     * The overload is chosen by the opener type the SDK passes, so the selfie and document openers
     * never overwrite each other.
     */
    @Override public void onCameraReady(UnicoCheckCameraOpener.Selfie camera) { selfieOpener = camera; }
    @Override public void onCameraReady(UnicoCheckCameraOpener.Document camera) { documentOpener = camera; }
    @Override public void onCameraFailed(String error) { failure = error; }
}
