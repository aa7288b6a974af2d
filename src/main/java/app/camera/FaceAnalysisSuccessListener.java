package app.camera;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;
import androidx.core.content.res.ResourcesCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.SelfieXActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.List;

import app.face.geometry.FaceData;
import app.view.FaceMaskView;

/**
 * Checks each detected face against the frame geometry and drives the mask color, the capture
 * button and automatic capture.
 */
public class FaceAnalysisSuccessListener implements OnSuccessListener<List<Face>> {
    public final ImageProxy imageProxy;
    public final SelfieXActivity activity;

    public FaceAnalysisSuccessListener(SelfieXActivity activity, ImageProxy imageProxy) {
        this.activity = activity;
        this.imageProxy = imageProxy;
    }

    @Override
    public void onSuccess(@NonNull List<Face> faces) {
        // The frame is closed at once. Only the landmark positions are used after this point.
        imageProxy.close();

        if (faces.size() == 0) {
            SelfieXActivity.refreshStatus(activity);
        } else {
            for (Face face : faces) {
                activity.cancelInferenceTimer();
                FaceData logic = activity.frameGeometry;
                // The allowed face width is 18% to 33% of the frame width. For a width of 720 that
                // is 129.6 to 237.6.
                logic.minWidth = logic.width * 0.18f;
                logic.maxWidth = logic.width * 0.33f;
                
                face.getBoundingBox(); // bounds não usado
                face.getHeadEulerAngleY();
                face.getHeadEulerAngleZ();

                FaceLandmark lm4 = face.getLandmark(4);
                FaceLandmark lm10 = face.getLandmark(10);
                FaceLandmark lm0 = face.getLandmark(0);
                FaceLandmark lm6 = face.getLandmark(6);

                // assert is off by default at runtime, so a missing landmark shows up as a
                // NullPointerException on the next call.
                assert lm4 != null;
                assert lm10 != null;

                lm4.getPosition();
                lm10.getPosition();

                logic.point4 = lm4.getPosition();
                logic.point10 = lm10.getPosition();


                assert lm0 != null;
                lm0.getPosition();
                assert lm6 != null;
                logic.point6 = lm6.getPosition();

                face.getHeadEulerAngleY();
                face.getSmilingProbability().floatValue();
                logic.leftEyeOpen = face.getLeftEyeOpenProbability();
                face.getRightEyeOpenProbability().floatValue();

                logic.leftEyeOpenHistory.add(logic.leftEyeOpen);

                // X is scaled and mirrored against width. For width 720, scale 2 and x 100, this
                // gives 520.
                logic.mirroredX10 = logic.width - logic.point10.x * logic.scale;
                logic.scaledY10 = logic.point10.y * logic.scale;
                logic.mirroredX4 = logic.width - logic.point4.x * logic.scale;
                logic.scaledY4 = logic.point4.y * logic.scale;
                logic.point6Y = logic.point6.y;

                // The raw points are cleared once their scaled values have been stored.
                logic.point4 = null;
                logic.point10 = null;
                logic.valid = true;

                // Dividing by scale again gives width/scale minus raw x. In the example, 520 / 2 =
                // 260.
                float x10 = logic.mirroredX10 / logic.scale;
                float y10 = logic.scaledY10 / logic.scale;
                float y4 = logic.scaledY4 / logic.scale;
                float x4 = logic.mirroredX4 / logic.scale;
                float faceWidth = Math.abs(x4 - x10) * logic.scale;

                // The face is valid only if every check passes: horizontal bounds, top and bottom
                // limits on y10, width range, and at most 30 between the two points' y values.
                if (x10 < logic.minRatio || x4 > logic.maxRatio) {
                    logic.valid = false;
                } else if (y10 < logic.minY + logic.topOffset) {
                    logic.valid = false;
                } else if (y10 > logic.maxY) {
                    logic.valid = false;
                } else if (faceWidth < logic.minWidth) {
                    logic.valid = false;
                } else if (faceWidth > logic.maxWidth) {
                    logic.valid = false;
                } else if (Math.abs(y4 - y10) > 30 || Math.abs(y10 - y4) > 30) {
                    logic.valid = false;
                }

                final SelfieXActivity act = activity;
                SelfieXActivity.setTrackingEnabled(act, logic.valid);

                // When smart framing has finished, a still-valid face sends the result. Otherwise
                // the result state and overlay are reset.
                if (activity.smartFrameDone) {
                    if (activity.trackingEnabled) {
                        activity.sendSelfieResult();
                    } else {
                        activity.smartFrameDone = false;
                        SelfieXActivity.setResultReady(activity, false);
                        activity.previewImage.setVisibility(View.INVISIBLE);
                        activity.removeDimOverlay();
                        SelfieXActivity.refreshStatus(activity);
                    }
                } else if (activity.trackingEnabled) {
                    if (!activity.finished && !activity.resultReady) {
                        Integer borderColorOverride = activity.frameSettings.borderColor;
                        // A borderColor of 0 means no override, and the default green resource is
                        // used.
                        Integer tempColor = borderColorOverride != 0
                                ? borderColorOverride
                                : ResourcesCompat.getColor(activity.getResources(),
                                R.color.colorGreenMaskBorder, null);

                        // The mask is repainted only when the color changes, not on every frame.
                        if (!activity.statusColor.equals(tempColor)) {
                            activity.statusColor = tempColor;
                            FaceMaskView mask = activity.maskView;
                            mask.overlayView = activity.overlayView;
                            mask.overlayState = activity.overlayState;
                            mask.borderColor = tempColor;
                            mask.invalidate();
                            activity.statusText.setText(activity.getString(R.string.status_success));
                        }

                        // stableFrame stops a second capture timer from starting while one is
                        // pending.
                        if (!activity.stableFrame) {
                            if (activity.captureButton != null) {
                                activity.captureButton.setAlpha(1.0f);
                                activity.captureButton.setEnabled(true);
                            }
                            if (activity.enableAutomaticCapture && activity.stabilityTimer == null) {
                                activity.stableFrame = true;
                                SelfieCaptureTimer timer = new SelfieCaptureTimer(activity, 1500, 1000);
                                activity.stabilityTimer = timer;
                                timer.start();
                            }
                        }
                    }
                } else {
                    SelfieXActivity.refreshStatus(activity);
                }
            }
        }
    }
}
