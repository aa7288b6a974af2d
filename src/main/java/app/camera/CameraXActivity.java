/*
 * Base for the camera screens: onCreate loads one layout for every subclass. When a subclass calls
 * bindCamera with a ready provider, preview, still capture and frame analysis are bound to the
 * activity's lifecycle on the front or back lens. Each analysed frame goes to the subclass's
 * analyzeImage on the main thread.
 */
package app.camera;

import android.os.Bundle;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.privora.acessobio_android.R;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executors;

import app.bio.check.exception.ConfigurationException;

public abstract class CameraXActivity extends AppCompatActivity {

  public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
  public PreviewView previewView;
  public Boolean analysisActive = false;
  public CameraSelector cameraSelector;
  public ImageCapture imageCapture;

  public CameraXActivity() {
    // the executor is created but not kept
    Executors.newSingleThreadExecutor();
  }

  /**
   * previewView must be set before this runs, since its surface provider is read below.
   * STRATEGY_KEEP_ONLY_LATEST drops frames that arrive while one is still open, so analyzeImage
   * sees only the newest frame.
   */
  public void bindCamera(
      @NonNull ProcessCameraProvider cameraProvider, boolean isSelfie) {

    ImageAnalysis imageAnalysis =
        new ImageAnalysis.Builder()
            .setDefaultResolution(new Size(720, 1280))
            .setMaxResolution(new Size(720, 1280))
            .setTargetResolution(new Size(720, 1280))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build();
    imageAnalysis.setAnalyzer(
        ContextCompat.getMainExecutor(this),
            new ImageAnalysis.Analyzer() {
              @Override
              public void analyze(@NonNull ImageProxy image) {
                try {
                  analyzeImage(image);
                } catch (Exception e) {
                  // Any failure inside analyzeImage is rethrown as a ConfigurationException with a
                  // fixed message, and the original cause is dropped.
                  throw new ConfigurationException("Erro ao analisar imagem");
                }
              }
            });

    Preview preview = new Preview.Builder().build();
    cameraSelector = new CameraSelector.Builder()
            .requireLensFacing(isSelfie ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK)
            .build();
    preview.setSurfaceProvider(previewView.getSurfaceProvider());
    // Capture rotation is fixed from the display rotation at bind time.
    imageCapture = new ImageCapture.Builder()
            .setTargetRotation(
                    getWindowManager().getDefaultDisplay()
                            .getRotation()).build();
    cameraProvider.bindToLifecycle(
            this, cameraSelector, imageCapture, imageAnalysis, preview);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camerax_selfie);
  }

  /**
   * Called on the main executor for each frame. With the keep-latest strategy, no next frame
   * arrives until the implementation closes the ImageProxy.
   */
  public abstract void analyzeImage(ImageProxy image);
}
