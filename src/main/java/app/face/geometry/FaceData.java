/*
 * Holds the guide box in frame pixels together with the screen width and preview scale. It also
 * has mutable fields for the latest face's eye and nose positions, its eye-open history and
 * whether it passed the check.
 */
package app.face.geometry;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The face guide in frame pixels, computed from the first frame, and the last face checked
 * against it by FaceAnalysisSuccessListener.
 */
public class FaceData {
    // screen width and the frame-to-screen scale
    public final float width;
    public final float scale;
    // the guide box: left and right lines, top and bottom lines
    public final float minX;
    public final float maxX;
    public final float minY;
    public final float maxY;
    public float topOffset = 0;

    public float minWidth;
    public float maxWidth;
    public PointF leftEye;
    public PointF rightEye;
    public PointF noseBase;
    public float mirroredRightEyeX;
    public float scaledRightEyeY;
    public float mirroredLeftEyeX;
    public float scaledLeftEyeY;
    public float noseBaseY;
    public Float leftEyeOpen;
    public final List<Float> leftEyeOpenHistory = new ArrayList<>();
    public boolean valid;

    /**
     * Takes guideBottom before guideTop. maxY is the bottom line and minY the top, because frame y
     * grows downward; swapping the two arguments would turn the box upside down.
     */
    public FaceData(float screenWidth, float screenHeight, float previewScale, float guideLeft,
                    float guideRight, float guideBottom, float guideTop) {
        this.width = screenWidth;
        this.scale = previewScale;
        this.minX = guideLeft;
        this.maxX = guideRight;
        this.maxY = guideBottom;
        this.minY = guideTop;
    }
}
