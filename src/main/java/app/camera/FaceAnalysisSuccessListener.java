/*
 * Handles the faces detected in one selfie frame. It closes the frame, then for each face copies
 * eye and nose landmarks into the activity's shared FaceData, mirrors and scales them, and tests
 * the eye positions against the frame limits to decide whether tracking is on. From that result it
 * sends the selfie, undoes a smart-frame state, or marks the mask green, enables the capture
 * button and starts a 1.5-second SelfieCaptureTimer. With no faces, or with a face out of bounds,
 * it only refreshes the activity's status.
 */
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

public class FaceAnalysisSuccessListener implements OnSuccessListener<List<Face>> {
    public final ImageProxy imageProxy;
    public final SelfieXActivity activity;

    public FaceAnalysisSuccessListener(SelfieXActivity activity, ImageProxy imageProxy) {
        this.activity = activity;
        this.imageProxy = imageProxy;
    }

    @Override
    public void onSuccess(@NonNull List<Face> faces) {
        // Closed first so the analyzer can deliver the next frame; the Face list is already
        // computed and stays usable.
        imageProxy.close();

        if (faces.size() == 0) {
            SelfieXActivity.refreshStatus(activity);
        } else {
            // Every face writes into the same activity.frameGeometry, so with several faces the
            // last one decides tracking and the actions below.
            for (Face face : faces) {
                activity.cancelInferenceTimer();
                FaceData geometry = activity.frameGeometry;
                // The limits for the distance between the eyes are 18% and 33% of the frame width;
                // for a width of 1000 that is 180 to 330.
                geometry.minWidth = geometry.width * 0.18f;
                geometry.maxWidth = geometry.width * 0.33f;
                
                face.getBoundingBox(); // bounds não usado
                face.getHeadEulerAngleY();
                face.getHeadEulerAngleZ();

                FaceLandmark leftEye = face.getLandmark(FaceLandmark.LEFT_EYE);
                FaceLandmark rightEye = face.getLandmark(FaceLandmark.RIGHT_EYE);
                FaceLandmark mouthBottom = face.getLandmark(FaceLandmark.MOUTH_BOTTOM);
                FaceLandmark noseBase = face.getLandmark(FaceLandmark.NOSE_BASE);

                // Java assertions are off unless enabled, so a face missing these landmarks fails
                // with a NullPointerException at getPosition instead.
                assert leftEye != null;
                assert rightEye != null;

                leftEye.getPosition();
                rightEye.getPosition();

                geometry.leftEye = leftEye.getPosition();
                geometry.rightEye = rightEye.getPosition();


                assert mouthBottom != null;
                mouthBottom.getPosition();
                assert noseBase != null;
                geometry.noseBase = noseBase.getPosition();

                face.getHeadEulerAngleY();
                face.getSmilingProbability().floatValue();
                geometry.leftEyeOpen = face.getLeftEyeOpenProbability();
                face.getRightEyeOpenProbability().floatValue();

                geometry.leftEyeOpenHistory.add(geometry.leftEyeOpen);

                // Eye x values are scaled and mirrored about the frame width, and y values are
                // only scaled. With width 1000, scale 2 and a right eye at x 100,
                // mirroredRightEyeX is 1000 - 200 = 800.
                geometry.mirroredRightEyeX = geometry.width - geometry.rightEye.x * geometry.scale;
                geometry.scaledRightEyeY = geometry.rightEye.y * geometry.scale;
                geometry.mirroredLeftEyeX = geometry.width - geometry.leftEye.x * geometry.scale;
                geometry.scaledLeftEyeY = geometry.leftEye.y * geometry.scale;
                geometry.noseBaseY = geometry.noseBase.y;

                // Raw landmark positions are cleared once copied, so later code sees only the
                // derived fields.
                geometry.leftEye = null;
                geometry.rightEye = null;
                geometry.valid = true;

                // Dividing by scale again gives frame coordinates: 800 / 2 = 400 for the right
                // eye. faceWidth is the eye distance back at display scale. With a left eye at x
                // 150, the mirrored x is 350, so faceWidth is |350 - 400| * 2 = 100, which is
                // below a minWidth of 180 and makes the face invalid.
                float rightEyeX = geometry.mirroredRightEyeX / geometry.scale;
                float rightEyeY = geometry.scaledRightEyeY / geometry.scale;
                float leftEyeY = geometry.scaledLeftEyeY / geometry.scale;
                float leftEyeX = geometry.mirroredLeftEyeX / geometry.scale;
                float faceWidth = Math.abs(leftEyeX - rightEyeX) * geometry.scale;

                // The face is valid only if every check passes: horizontal bounds, top and bottom
                // limits on rightEyeY, width range, and at most 30 between the two eyes' y values.
                if (rightEyeX < geometry.minX || leftEyeX > geometry.maxX) {
                    geometry.valid = false;
                } else if (rightEyeY < geometry.minY + geometry.topOffset) {
                    geometry.valid = false;
                } else if (rightEyeY > geometry.maxY) {
                    geometry.valid = false;
                } else if (faceWidth < geometry.minWidth) {
                    geometry.valid = false;
                } else if (faceWidth > geometry.maxWidth) {
                    geometry.valid = false;
                } else if (Math.abs(leftEyeY - rightEyeY) > 30 || Math.abs(rightEyeY - leftEyeY) > 30) {
                    geometry.valid = false;
                }

                // The branches below read activity.trackingEnabled after this call, so this
                // frame's validity drives them.
                SelfieXActivity.setTrackingEnabled(activity, geometry.valid);

                // With smartFrameDone set, a valid face sends the result. An invalid one undoes
                // that state: the flags are cleared, the preview image and dim overlay are hidden,
                // and the status is refreshed.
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
                    // Skipped once the activity is finished or a result is ready.
                    if (!activity.finished && !activity.resultReady) {
                        Integer borderColorOverride = activity.frameSettings.borderColor;
                        // A borderColor of 0 means no override, so the green mask border resource
                        // is used.
                        Integer maskColor = borderColorOverride != 0
                                ? borderColorOverride
                                : ResourcesCompat.getColor(activity.getResources(),
                                R.color.colorGreenMaskBorder, null);

                        // The mask is redrawn and the status text set only when the colour
                        // changes, not on every frame.
                        if (!activity.statusColor.equals(maskColor)) {
                            activity.statusColor = maskColor;
                            FaceMaskView mask = activity.maskView;
                            mask.overlayView = activity.overlayView;
                            mask.overlayState = activity.overlayState;
                            mask.borderColor = maskColor;
                            mask.invalidate();
                            activity.statusText.setText(activity.getString(R.string.status_success));
                        }

                        // stableFrame keeps this block from running again on later valid frames,
                        // and a new timer is started only while stabilityTimer is null.
                        if (!activity.stableFrame) {
                            if (activity.captureButton != null) {
                                activity.captureButton.setAlpha(1.0f);
                                activity.captureButton.setEnabled(true);
                            }
                            if (activity.enableAutomaticCapture && activity.stabilityTimer == null) {
                                activity.stableFrame = true;
                                // Ticks every 1000 ms and finishes after 1500 ms, when
                                // SelfieCaptureTimer processes the captured image.
                                SelfieCaptureTimer timer = new SelfieCaptureTimer(activity, 1500, 1000);
                                activity.stabilityTimer = timer;
                                timer.start();
                            }
                        }
                    }
                } else {
                    // For an invalid face outside the smart-frame state, only the status display
                    // is refreshed.
                    SelfieXActivity.refreshStatus(activity);
                }
            }
        }
    }
}
