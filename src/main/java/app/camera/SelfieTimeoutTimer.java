/*
 * Session countdown for the selfie screen whose ticks do nothing. On finish it cancels and clears
 * the activity's sessionTimer, reports the timeout close to the listener in
 * SelfieXActivity.callbacks, and only then finishes the activity.
 */
package app.camera;

import android.os.Build;
import android.os.CountDownTimer;

import androidx.annotation.RequiresApi;

import com.privora.acessobio_android.activities.SelfieXActivity;

public class SelfieTimeoutTimer extends CountDownTimer {
    public final SelfieXActivity activity;

    public SelfieTimeoutTimer(SelfieXActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onFinish() {
        // sessionTimer is nulled after cancel, so later null checks treat the session timer as
        // gone.
        if (activity.sessionTimer != null) {
            activity.sessionTimer.cancel();
            activity.sessionTimer = null;
        }
        SelfieXActivity.callbacks.listener.onSystemClosedCameraTimeoutSession();
        activity.finish();
    }
}
