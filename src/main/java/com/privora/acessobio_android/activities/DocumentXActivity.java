/*
 * Shows a camera preview behind a document outline for one of three document types, captures a
 * single frame on request and hands it to the shared biometric session as an encoded string.
 * onCreate validates the intent extras, reads platform, version, colors and timeout, starts the
 * camera provider through a starter callback, wires the capture button, applies optional tints and
 * starts a countdown timer. Frames arrive through analyzeImage, which captures only after
 * capturePending is set. Back press cancels the timer and reports a manual close to the session's
 * listener.
 */
package com.privora.acessobio_android.activities;

import app.bio.check.BiometricCheck;
import app.camera.CameraXActivity;
import app.camera.DocumentCameraStarter;
import app.camera.DocumentCaptureClickListener;
import app.camera.DocumentTimeoutTimer;
import camera.config.ColorConfig;
import sdk.internal.core.error.SdkException;
import image.codec.BitmapUtils;
import camera.platform.SdkPlatform;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.onboarding.types.DocumentType;

import io.sentry.Sentry;

/**
 * Inherits previewView, cameraProviderFuture and analysisActive from CameraXActivity and fills in
 * the document-specific layout, capture and close handling.
 */
public class DocumentXActivity extends CameraXActivity {


    /**
     * Static, so one session is shared across screens; onCreate registers this screen as its
     * documentActivity.
     */
    public static BiometricCheck bioSession;
    public ImageView maskView;
    public TextView statusText;
    public RelativeLayout captureButton;
    /**
     * Set by setCapturePending and cleared by analyzeImage once it acts on it, so each request
     * captures at most one frame.
     */
    public boolean capturePending;


    /**
     * Session length in seconds; onCreate multiplies it by 1000 for the countdown timer,
     * defaulting to 40.
     */
    public double timeoutSeconds;

    /**
     * Holds a reference to the most recent analyzed frame, even after analyzeImage has closed it.
     */
    public ImageProxy latestFrame;

    public String releaseVersion;
    public SdkPlatform languageOrigin;

    public CountDownTimer sessionTimer;

    /**
     * Controla se as métricas de tela e camera já foram salvas para evitar execução repetida
     */
    public boolean metricsReady = false;
    /**
     * Largura da tela
     */
    public float screen_width = 0;

    /**
     * Aspectratio final calculado e usado na captura no momento
     */
    public float aspectRatio = 1;

    public ColorConfig styleConfig = new ColorConfig();

    public float MASK_MARGIN_TOP = 30;
    public float MASK_CORNER_RADIUS = 25;
    public float MASK_PADDING = 30;

    // Marca se o próximo frame analisado deve ser capturado
    public static boolean setCapturePending(DocumentXActivity activity, boolean capturePending) {
        activity.capturePending = capturePending;
        return capturePending;
    }


    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_x);

        Sentry.captureMessage("Init in DocumentX");

        // A missing bundle or an unsupported document type ends in an SdkException instead of a
        // half-built screen.
        Bundle activityBundle = getIntent().getExtras();
        if (activityBundle != null) {
            // Valida tipo de documento
            int documentType = 0;

            // getInt returns 0 when DOCUMENT_TYPE is absent, so a missing key leaves documentType
            // at 0 and reaches the exception branch below.
            if (activityBundle.getInt("DOCUMENT_TYPE") == DocumentType.CNH.getId() ||
                activityBundle.getInt("DOCUMENT_TYPE") == DocumentType.RG_FRENTE.getId() ||
                activityBundle.getInt("DOCUMENT_TYPE") == DocumentType.RG_VERSO.getId()
            ) {
                documentType = activityBundle.getInt("DOCUMENT_TYPE");
            }
            if (documentType != 0) {
                bioSession.documentActivity = this;

                // Each optional extra is read only when present, leaving the field null otherwise.
                if (activityBundle.getSerializable("languageOrigin") != null) {
                    languageOrigin = (SdkPlatform) activityBundle.getSerializable("languageOrigin");
                }
                if (activityBundle.getSerializable("versionRelease") != null) {
                    releaseVersion = activityBundle.getString("versionRelease");
                }
                // Colors left unset stay 0, and each styling step below treats 0 as keep the
                // layout default.
                styleConfig.restoreColors(activityBundle);


                // With the key absent the timer runs 40 * 1000 = 40000 ms; a value of 12.5 gives
                // 12500 ms.
                timeoutSeconds = activityBundle.getSerializable("secondsTimeoutSession") != null ?
                        activityBundle.getDouble("secondsTimeoutSession") : 40;


                // The flag keeps a second onCreate on the same instance from recomputing the
                // stored metrics.
                if (!metricsReady) {
                    // Salva as métricas da tela
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    screen_width = metrics.widthPixels;


                    // Fixed value, not computed from the display metrics read just above.
                    aspectRatio = 1.7777779F;

                    if (analysisActive) {
                        Log.d("BaseActivity", "Aspect Ratio BIO: " + aspectRatio);
                    }

                    metricsReady = true;
                }
                previewView = findViewById(R.id.previewView);
                // The camera is bound asynchronously; DocumentCameraStarter runs on the main
                // thread once the provider future completes.
                cameraProviderFuture = ProcessCameraProvider.getInstance(this);
                cameraProviderFuture.addListener(
                        new DocumentCameraStarter(this),
                        ContextCompat.getMainExecutor(this)
                );


                statusText = findViewById(R.id.tv_status_document);

                maskView = findViewById(R.id.iv_mask);
                captureButton = findViewById(R.id.take_picture_document);
                captureButton.setOnClickListener(new DocumentCaptureClickListener(this));

                // Each branch shows its own outline, tinted with backgroundColor when one is set;
                // only CNH also changes the status text.
                if (documentType == DocumentType.RG_FRENTE.getId()) {
                    maskView.setImageResource(R.drawable.frame_rg_frente);
                    int backgroundColor = styleConfig.backgroundColor;
                    if (backgroundColor != 0){
                        Drawable tintBg = getTintedDrawable(R.drawable.frame_rg_frente, backgroundColor);
                        maskView.setImageDrawable(tintBg);
                    } else {
                        maskView.setImageResource(R.drawable.frame_rg_frente);
                    }
                    maskView.setVisibility(View.VISIBLE);
                } else if (documentType == DocumentType.RG_VERSO.getId()) {
                    int backgroundColor = styleConfig.backgroundColor;
                    if (backgroundColor != 0){
                        Drawable tintBg = getTintedDrawable(R.drawable.frame_rg_verso, backgroundColor);
                        maskView.setImageDrawable(tintBg);
                    }
                    else{
                        maskView.setImageResource(R.drawable.frame_rg_verso);
                    }
                    maskView.setVisibility(View.VISIBLE);
                } else if (documentType == DocumentType.CNH.getId()) {
                    int backgroundColor = styleConfig.backgroundColor;
                    if (backgroundColor != 0){
                        Drawable tintBg = getTintedDrawable(R.drawable.frame_cnh, backgroundColor);
                        maskView.setImageDrawable(tintBg);
                    } else {
                        maskView.setImageResource(R.drawable.frame_cnh);
                    }
                    maskView.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.str_centralize_cnh);
                }


                int bottomBackgroundColor = styleConfig.bottomBackgroundColor;
                if(bottomBackgroundColor != 0){
                    findViewById(R.id.background_bottom).setBackgroundColor(bottomBackgroundColor);
                }
                int bottomDocumentTextColor = styleConfig.bottomTextColor;
                if(bottomDocumentTextColor != 0){
                    statusText.setTextColor(bottomDocumentTextColor);
                }


                int takePictureButtonBackgroundColor = styleConfig.takePictureButtonBackgroundColor;
                if (takePictureButtonBackgroundColor != 0){
                    RelativeLayout capture_button_secondary_container = findViewById(R.id.capture_button_secondary_container);
                    // The drawable is wrapped before tinting so DrawableCompat can apply the tint
                    // consistently across API levels.
                    Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.circle_white);
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(drawable, takePictureButtonBackgroundColor);

                    capture_button_secondary_container.setBackground(drawable);
                }

                int takePictureButtonIconColor = styleConfig.takePictureButtonIconColor;
                if (takePictureButtonIconColor != 0){
                    ImageView capture_button_secondary_icon = findViewById(R.id.capture_button_secondary_icon);
                    Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot);
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(drawable, takePictureButtonIconColor);

                    capture_button_secondary_icon.setImageDrawable(drawable);
                }



                int backgroundColor = styleConfig.backgroundColor;
                if (backgroundColor != 0) {
                    View lineRight = findViewById(R.id.lineRight);
                    lineRight.setBackgroundColor(backgroundColor);
                    // Alpha 128 of 255 draws the guide lines at about half opacity of the
                    // configured color.
                    lineRight.getBackground().setAlpha(128);

                    View lineLeft = findViewById(R.id.lineLeft);

                    lineLeft.setBackgroundColor(backgroundColor);
                    lineLeft.getBackground().setAlpha(128);

                    View lineTop = findViewById(R.id.lineTop);

                    lineTop.setBackgroundColor(backgroundColor);
                    lineTop.getBackground().setAlpha(128);

                    View lineBottom = findViewById(R.id.lineBottom);

                    lineBottom.setBackgroundColor(backgroundColor);
                    lineBottom.getBackground().setAlpha(128);
                }

                // Casting to long truncates fractional milliseconds, for example 0.0005 s becomes
                // 0 ms.
                final long timeoutMillis = (long) (timeoutSeconds * 1000);
                long tick = 1000;


                // Ticks every second until timeoutMillis elapses; its tick and finish behavior
                // lives in DocumentTimeoutTimer.
                sessionTimer = new DocumentTimeoutTimer(this, timeoutMillis, tick);

                sessionTimer.start();

            } else {
                throw new SdkException("Document type nao foi informado");
            }
        } else {
            throw new SdkException("Bundle nao foi informado");
        }
    }



    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void analyzeImage(ImageProxy imageProxy) {
        // Mantém sempre o último frame da câmera
        latestFrame = imageProxy;
        // The flag is cleared before decoding, so later frames are not captured again while this
        // one is processed; a frame without an Image still consumes the request.
        if (capturePending) {
            capturePending = false;
            Image image = imageProxy.getImage();
            if (image != null) {
                Bitmap bitmap = BitmapUtils.decodeImage(
                        image,
                        false,
                        this
                );

                // Encodes the bitmap together with the platform and release version read from the
                // intent extras.
                String base64 = BitmapUtils.toDataUri(bitmap, "", languageOrigin, releaseVersion);

                // Closes this screen, delivers the result to the session's document callback, then
                // finishes the activity registered in onCreate.
                finish();
                bioSession.document.onSuccessDocument(base64);
                bioSession.documentActivity.finish();
            }
        }

        // Reached on every call; CameraX delivers the next frame to the analyzer only after the
        // current ImageProxy is closed.
        imageProxy.close();
    }


    @Override
    public void onBackPressed() {
        // Cancelling first keeps the timeout from firing after the user has already left the
        // screen.
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }

        // bioSession is static and is read here, after a capture and in onCreate, which hands the
        // screen to it. It has to be assigned before this screen starts.
        bioSession.listener.onUserClosedCameraManually();
        finish();
    }

    /**
     * Used for the three outline images, tinting a wrapped copy of the resource with the given
     * color.
     */
    public final Drawable getTintedDrawable(int resourceId, int color) {
        Drawable drawable = AppCompatResources.getDrawable(this, resourceId);
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
