/*
 * Robolectric tests of the selfie screen, driven through the public flow, with the faces the
 * detector reports set per test through FaceDetection.setFacesInView. They cover manual capture,
 * automatic capture after a stability time, rejection of faces outside the guide, a capture button
 * that follows the framed state, and the timers versus a back press. Frames are handed in one at a
 * time with the main looper idled after each.
 */
package activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceLandmark;
import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.SelfieXActivity;
import com.privora.acessobio_android.onboarding.AcessoBio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import camera.device.StandInFrame;
import host.HostActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfieScreenTest {
    static final int W = 480, H = 640;
    final Bitmap scene = HostActivity.picture(W, H);
    HostActivity host;

    @After
    public void clearScene() {
        // Clears the detector's faces after each test so that one test's detections do not carry
        // into the next.
        FaceDetection.setFacesInView();
    }

    /** A face whose eyes stand at these frame pixels. */
    static Face face(float leftEyeX, float leftEyeY, float rightEyeX, float rightEyeY) {
        // Only the eye landmarks vary, so each case differs from FRAMED by eye position alone.
        return new Face(new Rect(100, 150, 380, 500), 0, 0, 0.1f, 0.9f, 0.9f,
                new FaceLandmark(FaceLandmark.LEFT_EYE, new PointF(leftEyeX, leftEyeY)),
                new FaceLandmark(FaceLandmark.RIGHT_EYE, new PointF(rightEyeX, rightEyeY)),
                new FaceLandmark(FaceLandmark.MOUTH_BOTTOM, new PointF(240, 420)),
                new FaceLandmark(FaceLandmark.NOSE_BASE, new PointF(240, 360)));
    }

    /**
     * The eyes sit level at y 300, 120 pixels apart and centred on the 480-wide frame.
     */
    static final Face FRAMED = face(180, 300, 300, 300);

    SelfieXActivity screen(boolean smartFrame, boolean autoCapture) {
        host = HostActivity.start(true);
        new AcessoBio(host).setSmartFrame(smartFrame).setAutoCapture(autoCapture).build().prepareSelfieCamera(host);
        host.selfieOpener.open(host);
        return host.launch(SelfieXActivity.class);
    }

    /** Hands n frames of the scene to the analyzer, then lets the detector's answers arrive. */
    StandInFrame frames(SelfieXActivity screen, int n) {
        StandInFrame frame = null;
        for (int i = 0; i < n; i++) {
            frame = new StandInFrame(scene, 0);
            screen.analyzeImage(frame);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return frame;
    }

    static void assertMirroredScene(String dataUri) {
        Bitmap picture = HostActivity.decode(dataUri);
        assertEquals(W, picture.getWidth());
        assertEquals(H, picture.getHeight());
        // the red left half of the scene is on the right: front lens
        assertEquals(Color.BLUE, nearest(picture.getPixel(60, 320)));
        assertEquals(Color.RED, nearest(picture.getPixel(W - 60, 320)));
    }

    static int nearest(int pixel) {
        // Tolerates JPEG error: red above 200 with blue below 60 counts as RED, and the reverse
        // counts as BLUE. For example, (230, 20, 25) gives RED; any other pixel is returned
        // unchanged.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? Color.RED
                : Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? Color.BLUE : pixel;
    }

    @Test
    public void manualCaptureSendsTheNextFrame() {
        SelfieXActivity screen = screen(false, false);
        frames(screen, 1);
        assertNull(host.selfie);
        screen.captureButton.performClick();
        // The frame after the click is the one sent, and it is closed once used.
        assertTrue(frames(screen, 1).isClosed());
        assertMirroredScene(host.selfie.getBase64());
        assertTrue(host.selfie.getBase64().startsWith("data:image/jpeg;platform=NATIVE;version="));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFramedFaceIsCapturedAutomaticallyAfterTheStabilityTime() {
        SelfieXActivity screen = screen(true, true);
        FaceDetection.setFacesInView(FRAMED);
        frames(screen, 3);
        assertEquals(screen.getColor(R.color.colorGreenMaskBorder), (int) screen.maskView.borderColor);
        assertEquals(screen.getString(R.string.status_success), screen.statusText.getText().toString());
        frames(screen, 3);
        // The stability time passes on the looper, but no selfie arrives until another frame is
        // analysed, so capture happens on a frame rather than on the timer alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(host.selfie);
        frames(screen, 3);
        assertMirroredScene(host.selfie.getBase64());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFaceOutsideTheGuideIsNotCaptured() {
        Face[] outside = {
                face(20, 300, 80, 300),     // too far left (mirrored: right of the guide)
                face(220, 300, 260, 300),   // too small
                face(180, 280, 300, 320),   // tilted
                face(180, 100, 300, 100),   // above the guide
        };
        SelfieXActivity screen = screen(true, true);
        for (Face face : outside) {
            // Each bad face is reached from the framed state, so every case shows the change from
            // green to white and the error status.
            FaceDetection.setFacesInView(FRAMED);
            frames(screen, 3);
            FaceDetection.setFacesInView(face);
            frames(screen, 3);
            assertEquals(Color.WHITE, (int) screen.maskView.borderColor);
            assertEquals(screen.getString(R.string.status_error), screen.statusText.getText().toString());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        frames(screen, 3);
        assertNull(host.selfie);
    }

    @Test
    public void withoutAutoCaptureTheButtonIsEnabledOnlyWhileFramed() {
        SelfieXActivity screen = screen(true, false);
        FaceDetection.setFacesInView(FRAMED);
        frames(screen, 3);
        assertTrue(screen.captureButton.isEnabled());
        // An empty call reports no faces, which disables the button again.
        FaceDetection.setFacesInView();
        frames(screen, 3);
        assertFalse(screen.captureButton.isEnabled());
    }

    @Test
    public void timersAndBackReachTheListener() {
        SelfieXActivity screen = screen(true, true);
        // At 15 seconds the face-inference timer fires: smart frame turns off and the button is
        // enabled for a manual capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("timeoutFaceInference", host.events.get(0));
        assertFalse(screen.enableSmartFrame);
        assertTrue(screen.captureButton.isEnabled());
        // Another 25 seconds, 40 in all, reaches the session timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("timeoutSession", host.events.get(1));
        assertTrue(screen.isFinishing());

        SelfieXActivity other = screen(true, true);
        other.onBackPressed();
        assertEquals("closedManually", host.events.get(0));
        // Forty more seconds add no event, so closing by back press stops both timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(1, host.events.size());
    }
}
