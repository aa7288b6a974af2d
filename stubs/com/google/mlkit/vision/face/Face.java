// Stand-in for ML Kit's face detection, which no registry here serves: a face that the host's
// scene puts in view, described by the caller (see FaceDetection.setFacesInView).
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.List;

public class Face {
    private final Rect boundingBox;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;
    private final Float smilingProbability;
    private final Float leftEyeOpenProbability;
    private final Float rightEyeOpenProbability;
    private final List<FaceLandmark> landmarks;

    /**
     * The probabilities are always given, so their getters never return null here, whereas ML Kit
     * returns null for a probability it did not compute, as when classification is off.
     */
    public Face(Rect boundingBox, float headEulerAngleY, float headEulerAngleZ, float smilingProbability,
                float leftEyeOpenProbability, float rightEyeOpenProbability, FaceLandmark... landmarks) {
        this.boundingBox = boundingBox;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.landmarks = Arrays.asList(landmarks);
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }

    public Float getSmilingProbability() {
        return smilingProbability;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    /** The landmark of that type, or null when the face has none. */
    public FaceLandmark getLandmark(int type) {
        for (FaceLandmark landmark : landmarks) {
            if (landmark.getLandmarkType() == type) {
                return landmark;
            }
        }
        return null;
    }
}
