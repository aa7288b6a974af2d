/*
 * Checks that preparing the selfie camera first gets a session token from the HTTP token service,
 * and what the caller sees when that fails. The first test runs the whole path with a
 * TokenServiceStandIn on the port and key the host's config names: build AcessoBio, prepare, open,
 * launch the selfie screen, then push one frame through its analyzer and find the token in the
 * returned data URI. The second covers a refused key and no server at all. The third serves fixed
 * replies from its own server and checks the ApiError code each gives. All three bind the same
 * loopback port, so each stops its server in a finally block before the next can start.
 */
package auth;

import android.graphics.Bitmap;

import com.privora.acessobio_android.activities.SelfieXActivity;
import com.privora.acessobio_android.onboarding.AcessoBio;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.auth.AuthListener;
import app.bio.check.BiometricCheck;
import app.error.ApiError;
import auth.service.TokenServiceStandIn;
import camera.device.StandInFrame;
import host.HostActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    // the host's config asset points at this port on this machine, with this key
    static final int PORT = 18931;
    static final String KEY = "example-host-api-key";

    @Test
    public void theIssuedTokenTravelsWithTheSelfie() throws Exception {
        // Started before the host is prepared, because preparation makes the token request;
        // stopped in finally so PORT is free again even when an assertion fails.
        TokenServiceStandIn service = new TokenServiceStandIn(PORT, KEY);
        try {
            HostActivity host = HostActivity.start(true);
            // Preparation answers through the host's listener methods, so a null failure means
            // onCameraFailed was never called.
            new AcessoBio(host).setSafeMode(true).setSmartFrame(false).build().prepareSelfieCamera(host);
            assertNull(host.failure);
            host.selfieOpener.open(host);
            SelfieXActivity screen = host.launch(SelfieXActivity.class);
            // The token is read from a static field of SelfieXActivity's callbacks; 36 is the
            // length of a UUID string, which is what TokenServiceStandIn issues.
            String token = SelfieXActivity.callbacks.valhallaToken;
            assertEquals(36, token.length());
            assertEquals(token, screen.sessionToken);

            // Capture is pressed before the frame arrives; the 64x64 frame at rotation 0 goes
            // straight into the analyzer, and 64 is even, as StandInFrame's YUV layout requires.
            screen.captureButton.performClick();
            screen.analyzeImage(new StandInFrame(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), 0));
            // The token rides as a parameter between the media type and the payload, so the same
            // token has to reach the image, not only the screen.
            assertTrue(host.selfie.getBase64().startsWith("data:image/jpeg;token=" + token + ";"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void aRefusedKeyOrAnAbsentServiceFailsThePreparation() throws Exception {
        // The key differs from the host's configured one, so TokenServiceStandIn answers 401 with
        // an error body.
        TokenServiceStandIn service = new TokenServiceStandIn(PORT, "another-key");
        HostActivity refused = HostActivity.start(true);
        try {
            new AcessoBio(refused).setSafeMode(true).build().prepareSelfieCamera(refused);
        } finally {
            service.stop();
        }
        assertEquals("Autenticação falhou", refused.failure);

        // Nothing listens on PORT any more, so the request itself fails; this gives a different
        // message from a refusal, and onCameraReady is never reached.
        HostActivity down = HostActivity.start(true);
        new AcessoBio(down).setSafeMode(true).build().prepareSelfieCamera(down);
        assertEquals("Autenticação - Erro desconhecido", down.failure);
        assertNull(down.selfieOpener);
    }

    /** Each reply the service may give, and the code the caller gets. */
    @Test
    public void repliesMapToApiErrors() throws Exception {
        // Each row holds the HTTP status to send, the body to send and the expected error code;
        // for example a 200 with an empty Token gives 4003, while a 403 gives the status itself
        // rather than the body's Code.
        String[][] replies = {
                {"200", "{\"Token\": \"\"}", "4003"},
                {"200", "{}", "4004"},
                {"200", "", "4004"},
                {"200", "{\"Error\": {\"Code\": 777, \"Description\": \"x\"}}", "777"},
                {"403", "{\"Error\": {\"Code\": 10506, \"Description\": \"x\"}}", "403"},
                {"500", "{\"Error\": {\"Code\": 1, \"Description\": \"x\"}}", "4001"},
                {"500", "", "4001"},  // no error stream
        };
        HostActivity host = HostActivity.start(true);
        // A one-element array, so the handler lambda, which can only capture effectively final
        // variables, reads whichever row the loop last stored.
        String[][] current = new String[1][];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext(TokenServiceStandIn.PATH, exchange -> {
            byte[] body = current[0][1].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no response body at all, which is how the
            // empty-body rows are sent.
            exchange.sendResponseHeaders(Integer.parseInt(current[0][0]), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            for (String[] reply : replies) {
                current[0] = reply;
                List<ApiError> errors = new ArrayList<>();
                // A fresh BiometricCheck per row keeps one reply's state from reaching the next;
                // errors is read right after authenticate, so the callback must arrive before
                // authenticate returns.
                BiometricCheck core = new BiometricCheck(host, host);
                core.authenticate(new AuthListener() {
                    public void onSuccess() { fail("no token was issued"); }
                    public void onError(ApiError error) { errors.add(error); }
                });
                assertEquals(reply[2], String.valueOf(errors.get(0).getCode()));
                // Not even the 200 replies may leave a token behind.
                assertNull(core.valhallaToken);
            }
        } finally {
            server.stop(0);
        }
    }
}
