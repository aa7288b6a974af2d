/*
 * Runs a selfie capture screen on top of a camera base activity. onCreate reads launch options
 * from the intent extras, adds an overlay, a mask, a status message and, when needed, a capture
 * button over the layout, then starts a session timer and, with smart frame, a face-inference
 * timer. Each camera frame goes to analyzeImage, which computes the guide box once and then either
 * sends every third frame to an ML Kit face detector or, without smart frame, decodes a frame only
 * after the button asked for one. processCapturedImage encodes and shows the decoded bitmap, and
 * sendSelfieResult cancels the timers, marks the screen finished and reports through the static
 * callbacks. The flags captureRequested, stableFrame and finished are shared by the click handler,
 * frame analysis, timers and result code.
 */
package com.privora.acessobio_android.activities;

import app.bio.check.BiometricCheck;
import app.camera.CameraXActivity;
import app.camera.FaceAnalysisFailureListener;
import app.camera.FaceAnalysisSuccessListener;
import app.camera.SelfieCameraStarter;
import app.camera.SelfieRetryTimer;
import app.camera.SelfieTimeoutTimer;
import camera.config.ColorConfig;
import app.face.geometry.FaceData;
import image.codec.BitmapUtils;
import camera.platform.SdkPlatform;
import app.view.FaceMaskView;
import app.view.FaceOverlayView;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;
import com.privora.acessobio_android.utils.camerax.GraphicOverlay;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

import io.sentry.Sentry;

public class SelfieXActivity extends CameraXActivity {
    /**
     * Static holder for the result listeners. onBackPressed and sendSelfieResult read it without a
     * null check, so it has to be assigned before this activity starts.
     */
    public static BiometricCheck callbacks;
    /**
     * Colors restored from the extras. Every color field here is checked against zero, and zero
     * means the built-in default is used.
     */
    public ColorConfig frameSettings = new ColorConfig();

    public FaceOverlayView overlayView;
    public FaceMaskView maskView;
    public View dimOverlay;
    public TextView statusText;
    public ImageButton captureButton;
    public ImageView previewImage;
    public RelativeLayout buttonContainer;

    /**
     * Set to CLOSE in onCreate and passed to both the overlay and the mask view. refreshStatus
     * copies it onto the mask again before each redraw.
     */
    public FaceOverlayView.OverlayState overlayState;
    /**
     * Smart frame selects the face detector path, and it is forced off on API 23 and below.
     * Automatic capture only matters with smart frame: when it is off there, the manual capture
     * button is added.
     */
    public boolean enableSmartFrame = true;
    public boolean enableAutomaticCapture = true;
    public FaceDetector faceDetector;
    public boolean trackingEnabled = true;

    /**
     * Filled on the first analyzed frame only, guarded by geometryReady. aspectRatio is clamped to
     * at least 1.
     */
    public float screenWidth = 0.0f, screenHeight = 0.0f, aspectRatio = 1.0f;
    public boolean geometryReady = false;
    public float guideLeft = 0.0f, guideRight = 0.0f, guideBottom = 0.0f, guideTop = 0.0f;
    /**
     * Guide box percentages of the frame. Defaults 20, 30 and 30 give a box from 20% to 80% across
     * and from 30% to 60% down.
     */
    public float previewScale = 0.0f, leftPercent = 20.0f, heightPercent = 30.0f, topPercent = 30.0f;
    /**
     * finished is set only by sendSelfieResult. After that, analyzeImage closes every frame and
     * refreshStatus returns at once.
     */
    public boolean resultReady = false, finished = false;
    public CountDownTimer stabilityTimer;
    /**
     * stableFrame is cleared by cancelStabilityTimer. captureRequested is set by the button and
     * cleared by the frame that performs the capture.
     */
    public boolean stableFrame = false, captureRequested = false;

    /**
     * Border color the mask currently shows. It starts as white, and refreshStatus sets it to the
     * error color when it differs.
     */
    @ColorInt
    public Integer statusColor;
    public FaceData frameGeometry;
    public Bitmap capturedBitmap;
    /**
     * Proxy of the frame most recently decoded in the smart-frame path.
     */
    public ImageProxy lastProxy;
    /**
     * Counts frames up to 3, so only every third one reaches the detector.
     */
    public int frameCounter = 0;
    public Bitmap resultBitmap;
    public String base64Result;

    public SdkPlatform language;
    public String releaseVersion;
    /**
     * Durations in seconds from the extras. They stay 0 when the keys are absent, which gives
     * timers of 0 ms.
     */
    public double faceInferenceTimeoutSeconds, sessionTimeoutSeconds;
    public CountDownTimer sessionTimer;
    public CountDownTimer faceInferenceTimer;
    /**
     * Set instead of sending the result directly when smart frame captured the image.
     */
    public boolean smartFrameDone;
    public String sessionToken;

    /**
     * Each of these three static setters writes the flag on the given activity and returns the
     * same value, so a caller can use the assignment inside an expression.
     */
    public static boolean setCaptureRequested(SelfieXActivity activity, boolean requested) {
        activity.captureRequested = requested;
        return requested;
    }

    public static boolean setTrackingEnabled(SelfieXActivity activity, boolean enabled) {
        activity.trackingEnabled = enabled;
        return enabled;
    }

    public static boolean setResultReady(SelfieXActivity activity, boolean ready) {
        activity.resultReady = ready;
        return ready;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_x);
        Sentry.captureMessage("Init in SelfieX");

        // Without extras every default above stays, including both capture flags true. With
        // extras, getBoolean returns false for a missing key, so both flags become false unless
        // the launcher sets them.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            bundle.getString("origin");
            enableAutomaticCapture = bundle.getBoolean("enableAutomaticCapture");
            enableSmartFrame = bundle.getBoolean("enableSmartFrame");
            frameSettings.restoreColors(bundle);

            // Each optional value is read only when its key is present, so absent keys leave the
            // field at its default.
            if (bundle.getSerializable("languageOrigin") != null)
                language = (SdkPlatform) bundle.getSerializable("languageOrigin");
            if (bundle.getSerializable("versionRelease") != null)
                releaseVersion = bundle.getString("versionRelease");
            if (bundle.getSerializable("secondsTimeoutSession") != null)
                sessionTimeoutSeconds = bundle.getDouble("secondsTimeoutSession");
            if (bundle.getSerializable("secondsTimeoutToFaceInference") != null)
                faceInferenceTimeoutSeconds = bundle.getDouble("secondsTimeoutToFaceInference");
            if (bundle.getSerializable("sessionTokenValhalla") != null)
                sessionToken = bundle.getString("sessionTokenValhalla");
            if (bundle.getSerializable("enableValhalla") != null)
                bundle.getBoolean("enableValhalla");
        }

        statusColor = Color.WHITE;
        GraphicOverlay graphicOverlay = findViewById(R.id.graphic_overlay);
        previewImage = findViewById(R.id.ivPreview);
        findViewById(R.id.pointAtScreen);
        findViewById(R.id.pointAtScreen2);
        previewView = findViewById(R.id.previewView);
        // The camera provider arrives asynchronously. The starter built with this activity is run
        // on the main thread once the future completes.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new SelfieCameraStarter(this), ContextCompat.getMainExecutor(this));

        // Clears a leftover white overlay and sets the initial overlay state before the views that
        // take it are built.
        removeDimOverlay();
        overlayState = FaceOverlayView.OverlayState.CLOSE;

        // Any earlier overlay is detached before a new one is added, so only one stays attached.
        if (overlayView != null) {
            ((ViewGroup)overlayView.getParent()).removeView(overlayView);
            overlayView = null;
        }
        // A non-zero background color picks the constructor that takes a color. Otherwise the view
        // uses its own default.
        if (frameSettings.backgroundColor != 0) {
            overlayView = new FaceOverlayView(this, overlayState, this, frameSettings.backgroundColor);
        } else {
            overlayView = new FaceOverlayView(this, overlayState, this);
        }
        overlayView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        addContentView(overlayView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        if (statusText != null) {
            statusText.bringToFront();
        }

        // The mask border starts in the error color, or white when none was configured.
        Integer color = frameSettings.silhouetteErrorColor != 0 ? frameSettings.silhouetteErrorColor : Color.WHITE;
        if (maskView != null) {
            ((ViewGroup)maskView.getParent()).removeView(maskView);
            maskView = null;
        }
        maskView = new FaceMaskView(this, overlayView, overlayState, color);
        maskView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        addContentView(maskView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        if (statusText != null) {
            statusText.bringToFront();
        }

        // The status message is rebuilt each time. The one from a previous pass is removed first.
        if (statusText != null) {
            ((ViewGroup)statusText.getParent()).removeView(statusText);
            statusText = null;
        }

        statusText = new TextView(this);
        // The message is 80 dp narrower than the screen and 40 dp tall. For a 1080 px screen at
        // density 3 that is 1080 - 240 = 840 px.
        int messageWidth = getScreenWidth() - dpToPx(80);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(messageWidth, dpToPx(40));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        statusText.setLayoutParams(params);
        statusText.setPadding(0, dpToPx(6), 0, dpToPx(6));
        statusText.setText(getString(R.string.status_error));

        int textColor = frameSettings.textMessageColor != 0 ? frameSettings.textMessageColor : Color.WHITE;
        statusText.setTextColor(textColor);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Places the message about a quarter down the screen and centres it horizontally. For a
        // height of 1920 px, y = (960 + 25) / 2 = 492.5, and for the 840 px example, x = 540 - 420
        // = 120.
        float yPos = (metrics.heightPixels / 2.0f + 25.0f) / 2.0f;
        statusText.setY(yPos);
        statusText.setX(getScreenWidth() / 2.0f - messageWidth / 2.0f);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        int bgColor = frameSettings.boxMessageColor != 0 ? frameSettings.boxMessageColor : ResourcesCompat.getColor(getResources(), R.color.color_bg_status_message, null);
        background.setColor(bgColor);
        background.setCornerRadius(25.0f);
        statusText.setBackground(background);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        statusText.setTypeface(null, Typeface.BOLD);
        statusText.setGravity(Gravity.CENTER);
        addContentView(statusText, params);

        if (statusText != null) {
            statusText.bringToFront();
        }

        // API 23 and older always take the manual button path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            enableSmartFrame = false;
        }

        if (enableSmartFrame) {
            // Fast mode with all landmarks and classifications, tracking on, and faces ignored
            // when smaller than 15% of the image.
            FaceDetectorOptions options = new FaceDetectorOptions.Builder()
                    .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                    .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                    .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                    .setMinFaceSize(0.15f)
                    .enableTracking()
                    .build();
            faceDetector = FaceDetection.getClient(options);
            // With automatic capture the button is left out. Without it, the button is added, and
            // refreshStatus later dims and disables it.
            if (!enableAutomaticCapture) {
                addCaptureButton();
            }
        } else {
            // No face check gates capture here, so the button is made fully opaque and enabled at
            // once.
            addCaptureButton();
            captureButton.setAlpha(1.0f);
            captureButton.setEnabled(true);
            captureButton.bringToFront();
        }

        // Seconds become milliseconds with one-second ticks. For example, 30.5 s gives 30500 ms.
        long sessionMillis = (long)(sessionTimeoutSeconds * 1000.0);
        sessionTimer = new SelfieTimeoutTimer(this, sessionMillis, 1000L);
        sessionTimer.start();

        // The inference timer exists only with smart frame, so cancelInferenceTimer must tolerate
        // a null timer.
        if (enableSmartFrame) {
            long inferenceMillis = (long)(faceInferenceTimeoutSeconds * 1000.0);
            faceInferenceTimer = new SelfieRetryTimer(this, inferenceMillis, 1000L);
            faceInferenceTimer.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Timers are stopped before the listener is told, so none of them fires after the user has
        // left.
        cancelAllTimers();
        callbacks.listener.onUserClosedCameraManually();
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onRestart, which builds new timers with full durations.
        cancelAllTimers();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back on screen: the timers cancelled in onStop start again with their full durations.
        sessionTimer = new SelfieTimeoutTimer(this, (long)(sessionTimeoutSeconds * 1000.0), 1000L);
        sessionTimer.start();
        if (enableSmartFrame) {
            faceInferenceTimer = new SelfieRetryTimer(this, (long)(faceInferenceTimeoutSeconds * 1000.0), 1000L);
            faceInferenceTimer.start();
        }
    }

    /**
     * Reads the default display's width in pixels again on every call.
     */
    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Builds the round capture button inside a full-screen container, so the bottom and centre
     * rules place it at the bottom middle. A previous button and container are detached first, so
     * repeated calls never stack buttons.
     */
    public final void addCaptureButton() {
        if (captureButton != null) {
            ((ViewGroup)captureButton.getParent()).removeView(captureButton);
            captureButton = null;
        }
        if (buttonContainer != null) {
            ((ViewGroup)buttonContainer.getParent()).removeView(buttonContainer);
            buttonContainer = null;
        }

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonContainer = new RelativeLayout(this);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dpToPx(60), dpToPx(60));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This margin is in raw pixels, while the button size is converted from dp.
        buttonParams.bottomMargin = 40;

        captureButton = new ImageButton(this);
        captureButton.setBackground(ContextCompat.getDrawable(this, R.drawable.cam_circle_selector));

        // Both branches load and tint the same drawables. Only the untinted defaults use the
        // theme-aware getDrawable overload, which exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A zero color means the white circle is used untinted.
            if (frameSettings.takePictureButtonBackgroundColor != 0) {
                Drawable backgroundDrawable = AppCompatResources.getDrawable(this, R.drawable.circle_white);
                backgroundDrawable = DrawableCompat.wrap(backgroundDrawable);
                DrawableCompat.setTint(backgroundDrawable, frameSettings.takePictureButtonBackgroundColor);
                captureButton.setBackground(backgroundDrawable);
            } else {
                captureButton.setBackground(getResources().getDrawable(R.drawable.circle_white, getApplicationContext().getTheme()));
            }

            if (frameSettings.takePictureButtonIconColor != 0) {
                Drawable iconDrawable = AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot);
                iconDrawable = DrawableCompat.wrap(iconDrawable);
                DrawableCompat.setTint(iconDrawable, frameSettings.takePictureButtonIconColor);
                captureButton.setImageDrawable(iconDrawable);
            } else {
                captureButton.setImageDrawable(getResources().getDrawable(R.drawable.cam_action_stillshot, getApplicationContext().getTheme()));
            }
        } else {
            if (frameSettings.takePictureButtonBackgroundColor != 0) {
                Drawable backgroundDrawable = AppCompatResources.getDrawable(this, R.drawable.circle_white);
                backgroundDrawable = DrawableCompat.wrap(backgroundDrawable);
                DrawableCompat.setTint(backgroundDrawable, frameSettings.takePictureButtonBackgroundColor);
                captureButton.setBackground(backgroundDrawable);
            } else {
                captureButton.setBackground(getResources().getDrawable(R.drawable.circle_white));
            }

            if (frameSettings.takePictureButtonIconColor != 0) {
                Drawable iconDrawable = AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot);
                iconDrawable = DrawableCompat.wrap(iconDrawable);
                DrawableCompat.setTint(iconDrawable, frameSettings.takePictureButtonIconColor);
                captureButton.setImageDrawable(iconDrawable);
            } else {
                captureButton.setImageDrawable(getResources().getDrawable(R.drawable.cam_action_stillshot));
            }
        }

        captureButton.setPadding(15, 15, 15, 15);
        captureButton.setScaleType(ImageView.ScaleType.FIT_XY);
        captureButton.setLayoutParams(buttonParams);

        // Clicking only raises captureRequested and whitens the screen. The bitmap is taken by the
        // next analyzed frame that reaches the decode step.
        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                captureRequested = true;
                showDimOverlay(SelfieXActivity.this);
            }
        });

        buttonContainer.addView(captureButton);
        addContentView(buttonContainer, containerParams);
    }

    public static void showDimOverlay(SelfieXActivity activity) {
        // An overlay from an earlier call is removed first, so only one is ever attached.
        activity.removeDimOverlay();
        activity.dimOverlay = new View(activity);
        RelativeLayout.LayoutParams dimParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.dimOverlay.setLayoutParams(dimParams);
        // White at 80% opacity covers the preview until removeDimOverlay detaches it.
        activity.dimOverlay.setBackgroundColor(Color.WHITE);
        activity.dimOverlay.setAlpha(0.8f);
        activity.addContentView(activity.dimOverlay, dimParams);
    }

    /**
     * Does nothing when no overlay is attached.
     */
    public final void removeDimOverlay() {
        if (dimOverlay != null) {
            ((ViewGroup)dimOverlay.getParent()).removeView(dimOverlay);
            dimOverlay = null;
        }
    }

    /**
     * Uses the system display density and truncates toward zero. For example, 60 dp at density
     * 2.75 gives 165 px.
     */
    public static int dpToPx(int dp) {
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns to the error look unless the session is finished: it cancels the stability timer,
     * which also clears stableFrame, and disables the button in smart-frame mode. The mask and
     * message are updated only when the stored color differs from the error color.
     */
    public static void refreshStatus(SelfieXActivity activity) {
        if (activity.finished) return;

        activity.cancelStabilityTimer();
        Integer statusBgColor = activity.frameSettings.silhouetteErrorColor != 0 ? activity.frameSettings.silhouetteErrorColor : Color.WHITE;

        if (activity.statusColor != statusBgColor) {
            activity.statusColor = statusBgColor;
            // The mask gets the current overlay and state before invalidate, so its redraw uses
            // them.
            activity.maskView.overlayView = activity.overlayView;
            activity.maskView.overlayState = activity.overlayState;
            activity.maskView.borderColor = statusBgColor;
            activity.maskView.invalidate();
            activity.statusText.setText(activity.getString(R.string.status_error));
        }

        if (activity.captureButton != null && activity.enableSmartFrame) {
            activity.captureButton.setAlpha(0.7f);
            activity.captureButton.setEnabled(false);
        }
    }

    /**
     * The reference is cleared after cancel, so a second call does nothing.
     */
    public final void cancelInferenceTimer() {
        if (faceInferenceTimer != null) {
            faceInferenceTimer.cancel();
            faceInferenceTimer = null;
        }
    }

    public final void cancelStabilityTimer() {
        // stableFrame is cleared even when no stability timer is running.
        stableFrame = false;
        if (stabilityTimer != null) {
            stabilityTimer.cancel();
            stabilityTimer = null;
        }
    }

    /**
     * Stops the stability, session and inference timers. Each step tolerates a timer that is
     * already null.
     */
    public final void cancelAllTimers() {
        cancelStabilityTimer();
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }
        cancelInferenceTimer();
    }

    @Override
    public void analyzeImage(ImageProxy imageProxy) {
        // The frame size drives both the one-time geometry and the orientation check.
        float imageWidth = imageProxy.getWidth();
        float imageHeight = imageProxy.getHeight();

        // Worked example for a 480x640 frame on a 1080 px wide screen. The frame is portrait, so
        // imageRatio = 0.75, previewScale = (1080 / 0.75) / 640 = 2.25 and aspectRatio = (1280 /
        // 0.75) / 640 ≈ 2.67. A landscape 640x480 frame gives the same ratio and scales.
        if (!geometryReady) {
            screenWidth = getScreenWidth();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            int orientation = 0;
            if (imageWidth < imageHeight) orientation = 1;

            float imageRatio;
            if (orientation != 0) {
                imageRatio = imageWidth / imageHeight;
            } else {
                imageRatio = imageHeight / imageWidth;
            }
            float scaleForScreen = screenWidth / imageRatio;
            float scaleForHeight = 1280.0f / imageRatio;
            previewScale = scaleForScreen / (orientation != 0 ? imageHeight : imageWidth);
            float finalScale = scaleForHeight / (orientation != 0 ? imageHeight : imageWidth);
            aspectRatio = finalScale;
            if (finalScale < 1.0f) aspectRatio = 1.0f;

            if (analysisActive) {
                Log.d("BaseActivity", "Aspect Ratio BIO: " + aspectRatio);
            }

            // The guide box is in frame pixels, not screen pixels. For 480x640 with the default
            // percentages: left 96, right 384 (four times leftPercent), top 192, bottom 384.
            float displayWidth = orientation != 0 ? imageWidth : imageHeight;
            float displayHeight = orientation != 0 ? imageHeight : imageWidth;
            float relativeTop = displayHeight * (topPercent / 100.0f);
            float relativeHeight = displayHeight * (heightPercent / 100.0f);
            guideLeft = displayWidth * (leftPercent / 100.0f);
            guideRight = displayWidth * ((leftPercent / 100.0f) * 4.0f);
            guideTop = relativeTop;
            guideBottom = relativeTop + relativeHeight;
            geometryReady = true;
            // The screen size, scale and guide box are bundled once for use elsewhere.
            frameGeometry = new FaceData(screenWidth, screenHeight, previewScale, guideLeft, guideRight, guideBottom, guideTop);
        }

        if (!finished) {
            if (enableSmartFrame) {
                // Only every third frame is sent to the face detector.
                frameCounter++;
                // The counter resets at 3, so it cycles 1, 2, 3. Frames 1 and 2 are closed at once
                // so the camera can deliver the next frame.
                if (frameCounter % 3 == 0) {
                    frameCounter = 0;
                    InputImage inputImage = null;
                    Image mediaImage = imageProxy.getImage();
                    if (mediaImage != null) {
                        // A bitmap is decoded only when the face is marked stable or the button
                        // was pressed, and its proxy is kept in lastProxy.
                        if (stableFrame || captureRequested) {
                            lastProxy = imageProxy;
                            capturedBitmap = BitmapUtils.decodeImage(mediaImage, true, this);
                            // The flag is cleared before processing, so the following frame does
                            // not capture a second time.
                            if (captureRequested) {
                                captureRequested = false;
                                processCapturedImage();
                            }
                        }
                        // The rotation lets the detector see the frame upright.
                        inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
                    }
                    assert inputImage != null;
                    // This frame's proxy is not closed here. It is handed to both detector
                    // listeners with the task.
                    Task<List<Face>> task = faceDetector.process(inputImage);
                    task.addOnSuccessListener(new FaceAnalysisSuccessListener(this, imageProxy));
                    task.addOnFailureListener(new FaceAnalysisFailureListener(this, imageProxy));
                } else {
                    imageProxy.close();
                }
            } else {
                // Without smart frame, a frame is decoded only after a button press. Every frame
                // is closed either way.
                if (captureRequested) {
                    captureRequested = false;
                    capturedBitmap = BitmapUtils.decodeImage(imageProxy.getImage(), true, this);
                    processCapturedImage();
                }
                imageProxy.close();
            }
        } else {
            // Frames that arrive after the result was sent are let go at once.
            imageProxy.close();
        }
    }

    /**
     * Encodes the bitmap together with the session token, language and release version, marks the
     * result ready, and shows a copy in the preview view. With smart frame it only raises
     * smartFrameDone, while the manual path sends the result at once.
     */
    public final void processCapturedImage() {
        resultBitmap = capturedBitmap;
        base64Result = BitmapUtils.toDataUri(capturedBitmap, sessionToken, language, releaseVersion);
        resultReady = true;

        Bitmap preview = resultBitmap;
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, 1.0f, preview.getWidth() / 2.0f, preview.getHeight() / 2.0f);
        previewImage.setImageBitmap(Bitmap.createBitmap(preview, 0, 0, preview.getWidth(), preview.getHeight(), matrix, true));
        previewImage.setVisibility(View.VISIBLE);

        if (enableSmartFrame) {
            smartFrameDone = true;
        } else {
            sendSelfieResult();
        }
    }

    /**
     * finished is set before finish() so any frame still arriving is dropped, and the success
     * callback runs after finish() has been requested. An exception in any of these steps is
     * reported as error 500 tagged doneProcess.
     */
    public final void sendSelfieResult() {
        try {
            cancelAllTimers();
            finished = true;
            ResultCamera resultCamera = new ResultCamera();
            resultCamera.setBase64(base64Result);
            finish();
            callbacks.selfie.onSuccessSelfie(resultCamera);
        } catch (Exception exception) {
            callbacks.selfie.onErrorSelfie(new ErrorBio(500, "doneProcess", "Erro ao finalizar processo"));
        }
    }
}
