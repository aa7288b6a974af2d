/*
 * Automatic-capture countdown that FaceAnalysisSuccessListener starts when a valid face is
 * tracked; its ticks do nothing. On finish it cancels the activity's stability timer, shows the
 * dim overlay and then processes the captured image.
 */
package app.camera;

import android.os.Build;
import android.os.CountDownTimer;

import androidx.annotation.RequiresApi;

import com.privora.acessobio_android.activities.SelfieXActivity;

public class SelfieCaptureTimer extends CountDownTimer {
    public final SelfieXActivity activity;

    public SelfieCaptureTimer(SelfieXActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onFinish() {
        activity.cancelStabilityTimer();
        SelfieXActivity.showDimOverlay(activity);
        activity.processCapturedImage();
    }
}
