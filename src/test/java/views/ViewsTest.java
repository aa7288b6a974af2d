/*
 * Checks two views without a device: GraphicOverlay's draw must run the graphics added to its
 * public list, and AutoFitTextureView must take the full size offered when measured.
 */
package views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.privora.acessobio_android.utils.camera.AutoFitTextureView;
import com.privora.acessobio_android.utils.camerax.GraphicOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void graphicOverlayDrawsItsGraphics() {
        GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        overlay.graphics.add(new GraphicOverlay.Graphic() {
            public void draw(Canvas canvas) {
                canvas.drawColor(Color.GREEN);
            }
        });
        // A 10x10 bitmap; the centre pixel only turns green if the overlay's draw called the
        // graphic.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        assertEquals(Color.GREEN, bitmap.getPixel(5, 5));
    }

    @Test
    public void autoFitTextureViewTakesTheWholeSizeOffered() {
        AutoFitTextureView view = new AutoFitTextureView(RuntimeEnvironment.getApplication());
        // 300 wide at most and exactly 500 high: with no ratio set, the view is expected to take
        // 300 by 500.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(500, view.getMeasuredHeight());
    }
}
