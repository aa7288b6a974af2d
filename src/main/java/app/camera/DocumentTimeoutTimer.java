/*
 * Countdown for the document session whose ticks do nothing. On finish it cancels and clears the
 * activity's sessionTimer, tells the session listener that the camera closed on timeout, then
 * finishes the activity.
 */
package app.camera;

import android.os.CountDownTimer;

import com.privora.acessobio_android.activities.DocumentXActivity;

public class DocumentTimeoutTimer extends CountDownTimer {
    public final DocumentXActivity activity;

    public DocumentTimeoutTimer(DocumentXActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (activity.sessionTimer != null) {
            activity.sessionTimer.cancel();
            activity.sessionTimer = null;
        }
        // The listener hears of the timeout before the activity is finished.
        DocumentXActivity.bioSession.listener.onSystemClosedCameraTimeoutSession();
        activity.finish();
    }
}
