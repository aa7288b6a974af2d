/*
 * Paints the dim colour over the whole view except for an oval, the face guide. guideRect computes
 * that oval from the SelfieXActivity passed in, and FaceMaskView reuses the same box for its
 * outline.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.privora.acessobio_android.activities.SelfieXActivity;

/**
 * Dims the preview around a clear oval: the face guide, the same box the detections are checked
 * against.
 */
public class FaceOverlayView extends View {
    public enum OverlayState { CLOSE }

    /**
     * Used by the three-argument constructor when no background colour is given.
     */
    private static final int DEFAULT_DIM_COLOR = 0xB3000000;

    public OverlayState overlayState;
    public final SelfieXActivity activity;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceOverlayView(Context context, OverlayState overlayState, SelfieXActivity activity) {
        this(context, overlayState, activity, DEFAULT_DIM_COLOR);
    }

    public FaceOverlayView(Context context, OverlayState overlayState, SelfieXActivity activity, int backgroundColor) {
        super(context);
        this.overlayState = overlayState;
        this.activity = activity;
        dimPaint.setColor(backgroundColor);
    }

    /**
     * The guide in this view's pixels: the activity's box scaled to the screen once the first
     * frame has set it, else the same percentages of this view.
     */
    public RectF guideRect() {
        if (activity.geometryReady) {
            // Converts frame pixels to view pixels. For example, guideLeft 100 at previewScale
            // 2.25 puts the left edge at 225.
            float scale = activity.previewScale;
            return new RectF(activity.guideLeft * scale, activity.guideTop * scale,
                    activity.guideRight * scale, activity.guideBottom * scale);
        }
        float left = getWidth() * activity.leftPercent / 100f;
        float top = getHeight() * activity.topPercent / 100f;
        return new RectF(left, top, left * 4f, top + getHeight() * activity.heightPercent / 100f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path outside = new Path();
        outside.addOval(guideRect(), Path.Direction.CW);
        // INVERSE_WINDING fills everything outside the oval, so a single drawPath dims the
        // surroundings and leaves the guide clear.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(outside, dimPaint);
    }
}
