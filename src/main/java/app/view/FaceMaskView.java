/*
 * Outlines the same oval that FaceOverlayView leaves clear. It takes the box from the overlay's
 * guideRect on every draw, so the outline and the hole stay aligned, and it reads the colour from
 * borderColor at draw time.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the outline of the overlay's face guide in the status colour.
 */
public class FaceMaskView extends View {
    public FaceOverlayView overlayView;
    public FaceOverlayView.OverlayState overlayState;
    public Integer borderColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceMaskView(Context context, FaceOverlayView overlayView, FaceOverlayView.OverlayState overlayState, Integer color) {
        super(context);
        this.overlayView = overlayView;
        this.overlayState = overlayState;
        this.borderColor = color;
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp converted to pixels, for example 8 px at density 2.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(borderColor);
        canvas.drawOval(overlayView.guideRect(), paint);
    }
}
