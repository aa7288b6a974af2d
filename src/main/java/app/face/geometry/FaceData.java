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
    public final float minRatio;
    public final float maxRatio;
    public final float minY;
    public final float maxY;
    public float topOffset = 0;

    public float minWidth;
    public float maxWidth;
    public PointF point4;
    public PointF point10;
    public PointF point6;
    public float mirroredX10;
    public float scaledY10;
    public float mirroredX4;
    public float scaledY4;
    public float point6Y;
    public Float leftEyeOpen;
    public final List<Float> leftEyeOpenHistory = new ArrayList<>();
    public boolean valid;

    public FaceData(float screenWidth, float screenHeight, float previewScale, float guideLeft,
                    float guideWidth, float guideBottom, float guideTop) {
        this.width = screenWidth;
        this.scale = previewScale;
        this.minRatio = guideLeft;
        this.maxRatio = guideWidth;
        this.maxY = guideBottom;
        this.minY = guideTop;
    }
}
