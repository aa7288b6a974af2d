// Stand-in for ML Kit's face detection, which no registry here serves. It finds no face in the
// pixels: it reports the faces that the host's scene has put in view, and none until it has.
package com.google.mlkit.vision.face;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FaceDetection {
    private static volatile List<Face> facesInView = Collections.emptyList();

    private FaceDetection() {
    }

    /**
     * The options are ignored here; ML Kit builds the detector from them.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }

    /** Puts these faces in front of the lens; none clears the scene. */
    public static void setFacesInView(Face... faces) {
        facesInView = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(faces)));
    }

    static List<Face> facesInView() {
        return facesInView;
    }
}
