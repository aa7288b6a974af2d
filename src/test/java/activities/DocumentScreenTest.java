/*
 * Robolectric tests of the document screen, reached through the public flow: a HostActivity
 * prepares the camera, opens a CNH document with itself as callbacks, and launches the started
 * screen. The tests check that a frame is sent only after the capture button is pressed,
 * unmirrored and at full size. They also check that the screen then finishes and ignores later
 * frames, and that the session timeout and the back press both reach the host.
 */
package activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.DocumentXActivity;
import com.privora.acessobio_android.onboarding.AcessoBio;
import com.privora.acessobio_android.onboarding.types.DocumentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import camera.device.StandInFrame;
import host.HostActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentScreenTest {
    final Bitmap scene = HostActivity.picture(480, 640);
    HostActivity host;

    DocumentXActivity screen() {
        // Each call starts a new host, so its events list and document start empty for every
        // screen.
        host = HostActivity.start(true);
        new AcessoBio(host).build().prepareDocumentCamera(host);
        host.documentOpener.open(DocumentType.CNH, host);
        return host.launch(DocumentXActivity.class);
    }

    @Test
    public void captureSendsTheNextFrameUnmirroredAndFinishes() {
        DocumentXActivity screen = screen();
        StandInFrame idle = new StandInFrame(scene, 0);
        // Before the button is pressed, a frame is closed and dropped, and no document arrives.
        screen.analyzeImage(idle);
        assertTrue(idle.isClosed());
        assertNull(host.document);

        screen.findViewById(R.id.take_picture_document).performClick();
        StandInFrame frame = new StandInFrame(scene, 0);
        screen.analyzeImage(frame);
        assertTrue(frame.isClosed());
        assertTrue(host.document.startsWith("data:image/jpeg;platform=NATIVE;version="));
        Bitmap picture = HostActivity.decode(host.document);
        assertEquals(480, picture.getWidth());
        assertEquals(640, picture.getHeight());
        // The document keeps the scene's red left side and blue right side, whereas the selfie is
        // mirrored. nearest absorbs the JPEG colour error.
        assertEquals(Color.RED, SelfieScreenTest.nearest(picture.getPixel(60, 320)));
        assertEquals(Color.BLUE, SelfieScreenTest.nearest(picture.getPixel(420, 320)));
        assertTrue(screen.isFinishing());

        String first = host.document;
        // A later frame leaves the very same String object in place, which shows that no second
        // callback ran.
        screen.analyzeImage(new StandInFrame(scene, 0));
        assertSame(first, host.document);
    }

    @Test
    public void timeoutAndBackReachTheListener() {
        DocumentXActivity screen = screen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("timeoutSession", host.events.get(0));
        assertTrue(screen.isFinishing());

        DocumentXActivity other = screen();
        other.onBackPressed();
        assertEquals("closedManually", host.events.get(0));
        assertTrue(other.isFinishing());
    }
}
