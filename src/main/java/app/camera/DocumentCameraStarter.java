/*
 * Runnable that takes the document activity's camera provider and binds the back lens to it. get()
 * waits if the future is not done, and a failed or interrupted future is only printed, which
 * leaves the camera unbound.
 */
package app.camera;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.privora.acessobio_android.activities.DocumentXActivity;

import java.util.concurrent.ExecutionException;

public class DocumentCameraStarter implements Runnable {
    public final DocumentXActivity activity;

    public DocumentCameraStarter(DocumentXActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ProcessCameraProvider cameraProvider =
                    activity.cameraProviderFuture.get();
            activity.bindCamera(cameraProvider, false);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
