/*
 * Runnable that takes the selfie activity's camera provider and binds the front lens to it. get()
 * waits if the future is not done, and a failed or interrupted future is only printed, which
 * leaves the camera unbound.
 */
package app.camera;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.privora.acessobio_android.activities.SelfieXActivity;

import java.util.concurrent.ExecutionException;

public class SelfieCameraStarter implements Runnable {
    public final SelfieXActivity activity;

    public SelfieCameraStarter(SelfieXActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ProcessCameraProvider cameraProvider =
                    activity.cameraProviderFuture.get();
            activity.bindCamera(cameraProvider, true);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
