/*
 * Checks how the AcessoBio builder's settings reach the capture screens and when preparation
 * refuses to hand out a camera opener. Each test builds a HostActivity, configures AcessoBio, and
 * calls prepareSelfieCamera or prepareDocumentCamera. It then opens the camera through the opener
 * the host recorded and launches the screen from the intent that opening started. The Theme mixes
 * colour forms with one unparseable string, so a single run covers parsing, pass-through, resource
 * lookup and the error report.
 */
package onboarding;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.DocumentXActivity;
import com.privora.acessobio_android.activities.SelfieXActivity;
import com.privora.acessobio_android.onboarding.AcessoBio;
import com.privora.acessobio_android.onboarding.IAcessoBioTheme;
import com.privora.acessobio_android.onboarding.types.DocumentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bio.check.exception.ConfigurationException;
import host.HostActivity;
import sdk.internal.core.error.SdkException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreparerTest {

    /** Colours as a host gives them: a string, an ARGB int, a colour resource id; the rest unset. */
    static class Theme implements IAcessoBioTheme {
        public Object getColorBackground() { return "#336699"; }
        public Object getColorBoxMessage() { return 0xFF112233; }
        public Object getColorTextMessage() { return android.R.color.white; }
        /**
         * 0 marks a colour as not set; the no-theme case shows the selfie screen keeping 0 as its
         * background.
         */
        public Object getColorBackgroundPopupError() { return 0; }
        public Object getColorTextPopupError() { return 0; }
        public Object getColorBackgroundButtonPopupError() { return 0; }
        public Object getColorTextButtonPopupError() { return 0; }
        public Object getColorBackgroundTakePictureButton() { return 0; }
        public Object getColorIconTakePictureButton() { return 0; }
        public Object getColorBackgroundBottomDocument() { return "#00AA00"; }
        public Object getColorTextBottomDocument() { return "#FFFF00"; }
        public Object getColorSilhouetteSuccess() { return "#00FF00"; }
        /**
         * An unparseable string: the first test expects it reported through onErrorAcessoBio and
         * stored as 0.
         */
        public Object getColorSilhouetteError() { return "not a colour"; }
    }

    @Test
    public void selfieOpenerStartsTheScreenWithTheBuildersSettings() {
        HostActivity host = HostActivity.start(true);
        // Both timeouts lie inside the accepted ranges, so they raise no error; that leaves the
        // bad theme colour as the only entry, which is why errors.get(0) is read below.
        new AcessoBio(host).setTheme(new Theme()).setAutoCapture(false).setSmartFrame(true)
                .setTimeoutSession(60).setTimeoutToFaceInference(20).build().prepareSelfieCamera(host);
        assertNull(host.failure);
        host.selfieOpener.open(host);
        SelfieXActivity screen = host.launch(SelfieXActivity.class);

        assertFalse(screen.enableAutomaticCapture);
        assertTrue(screen.enableSmartFrame);
        // The screen holds the timeouts as doubles, hence a delta of 0.
        assertEquals(60.0, screen.sessionTimeoutSeconds, 0);
        assertEquals(20.0, screen.faceInferenceTimeoutSeconds, 0);
        // Each colour form is handled differently: the string is parsed, the ARGB int is kept as
        // it is, and the resource id is resolved, here to white on the status text.
        assertEquals(Color.parseColor("#336699"), screen.frameSettings.backgroundColor);
        assertEquals(0xFF112233, screen.frameSettings.boxMessageColor);
        assertEquals(Color.WHITE, screen.statusText.getCurrentTextColor());
        // the bad colour is reported and stored as "not set"
        assertEquals("Cor inválida", host.errors.get(0).getDescription());
        assertEquals(0, screen.frameSettings.silhouetteErrorColor);
        // The screen must have inflated its layout with the overlay, the preview and the capture
        // button.
        assertNotNull(screen.findViewById(R.id.graphic_overlay));
        assertNotNull(screen.findViewById(R.id.previewView));
        assertNotNull(screen.captureButton);

        // no theme: the screen keeps its default colours
        new AcessoBio(host).setTheme(null).build().prepareSelfieCamera(host);
        host.selfieOpener.open(host);
        assertEquals(0, host.launch(SelfieXActivity.class).frameSettings.backgroundColor);
    }

    @Test
    public void documentOpenerShowsEachTypesMaskAndTheme() {
        HostActivity host = HostActivity.start(true);
        new AcessoBio(host).setTheme(new Theme()).build().prepareDocumentCamera(host);
        // Holds the resource each screen's mask drawable was inflated from, in the order of types.
        int[] masks = new int[3];
        DocumentType[] types = {DocumentType.CNH, DocumentType.RG_FRENTE, DocumentType.RG_VERSO};
        for (int i = 0; i < 3; i++) {
            // One opener serves every type; each open queues one intent, which launch consumes.
            host.documentOpener.open(types[i], host);
            DocumentXActivity screen = host.launch(DocumentXActivity.class);
            masks[i] = shadowOf(screen.maskView.getDrawable()).getCreatedFromResId();
            if (types[i] == DocumentType.CNH) {
                assertEquals(screen.getString(R.string.str_centralize_cnh), screen.statusText.getText().toString());
                // The theme gives "#FFFF00" for the bottom text, which equals Color.YELLOW
                // (0xFFFFFF00).
                assertEquals(Color.YELLOW, screen.statusText.getCurrentTextColor());
                View bottom = screen.findViewById(R.id.background_bottom);
                assertEquals(Color.parseColor("#00AA00"), ((ColorDrawable) bottom.getBackground()).getColor());
            }
        }
        assertArrayEquals(new int[] {R.drawable.frame_cnh, R.drawable.frame_rg_frente, R.drawable.frame_rg_verso}, masks);

        // open accepts NONE, but building the screen for it must throw SdkException.
        host.documentOpener.open(DocumentType.NONE, host);
        assertThrows(SdkException.class, () -> host.launch(DocumentXActivity.class));
    }

    @Test
    public void unmetRequirementsFailThePreparation() {
        HostActivity denied = HostActivity.start(false);
        // The camera permission is denied, so preparation fails; the error's method field carries
        // the missing-permission message.
        new AcessoBio(denied).build().prepareSelfieCamera(denied);
        assertNotNull(denied.failure);
        assertEquals("Sem permissões para abrir a câmera", denied.errors.get(0).getMethod());

        HostActivity flagged = HostActivity.start(true);
        // The implementation-error flag alone must stop preparation, even with the permission
        // granted and no other bad setting.
        new AcessoBio(flagged).setHasImplementationError(true).build().prepareDocumentCamera(flagged);
        assertNotNull(flagged.failure);
        assertNull(flagged.documentOpener);
    }

    @Test
    public void timeoutsOutOfRangeAreReportedKeepTheirValuesAndBlockTheCamera() {
        HostActivity host = HostActivity.start(true);
        // Three bad values: a 30 s session, then inferences of 4 s and 41 s, the second replacing
        // the first. errors[0] is for 30, errors[1] for 4, and errors[2] for 41 measured against
        // the 40 s session.
        new AcessoBio(host).setTimeoutSession(30).setTimeoutToFaceInference(4).setTimeoutToFaceInference(41)
                .build().prepareSelfieCamera(host);
        assertEquals(3, host.errors.size());
        // the session timeout kept its 40 s, against which 41 s of face inference is too long
        assertTrue(host.errors.get(2).getDescription().contains("(40.0 segundos)"));
        // Out-of-range timeouts also block the camera, not only report errors.
        assertNotNull(host.failure);
    }

    @Test
    public void aContextThatIsNoListenerIsRefused() {
        // The Application implements none of the listener interfaces, so the AcessoBio constructor
        // must throw ConfigurationException before any build.
        assertThrows(ConfigurationException.class, () -> new AcessoBio(HostActivity.start(true).getApplication()));
    }
}
