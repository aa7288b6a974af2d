/*
 * Handles a failed face detection on one frame by closing that frame's ImageProxy, so camera
 * analysis can deliver the next frame, and logging the exception message.
 */
package app.camera;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

import com.privora.acessobio_android.activities.SelfieXActivity;
import com.google.android.gms.tasks.OnFailureListener;

public class FaceAnalysisFailureListener implements OnFailureListener {
    public final ImageProxy imageProxy;

    public FaceAnalysisFailureListener(SelfieXActivity activity, ImageProxy imageProxy) {
        this.imageProxy = imageProxy;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        imageProxy.close();
        Log.d("BaseActivity", e.getMessage());
    }
}
