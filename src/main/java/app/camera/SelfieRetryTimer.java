/*
 * Countdown whose finish switches the selfie screen from smart framing to manual capture. It
 * cancels the inference timer, turns off enableSmartFrame, shows an enabled, opaque capture button
 * in front of the other views, removes the dim overlay and tells the listener.
 */
package app.camera;

import android.os.Build;
import android.os.CountDownTimer;

import androidx.annotation.RequiresApi;

import com.privora.acessobio_android.activities.SelfieXActivity;

public class SelfieRetryTimer extends CountDownTimer {
    public final SelfieXActivity activity;

    public SelfieRetryTimer(SelfieXActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onFinish() {
        activity.cancelInferenceTimer();
        activity.enableSmartFrame = false;
        // addCaptureButton comes first because the lines below dereference captureButton, which
        // the face listener otherwise treats as possibly null.
        activity.addCaptureButton();
        activity.captureButton.setAlpha(1.0f);
        activity.captureButton.setEnabled(true);
        activity.captureButton.bringToFront();
        activity.removeDimOverlay();
        SelfieXActivity.callbacks.listener.onSystemChangedTypeCameraTimeoutFaceInference();
    }
}
