// Stand-in for ML Kit's face detection, which no registry here serves: a point of a face in
// frame pixels, under ML Kit's landmark type numbers.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

public class FaceLandmark {
    private final int landmarkType;
    private final PointF position;

    public FaceLandmark(int landmarkType, PointF position) {
        this.landmarkType = landmarkType;
        this.position = position;
    }

    public int getLandmarkType() {
        return landmarkType;
    }

    public PointF getPosition() {
        return position;
    }
}
