package app.auth;

import app.bio.check.BiometricCheck;
import app.error.ApiError;

import android.content.Context;

import java.io.Serializable;

/**
 * Holds the context and the listener that receives authentication errors.
 */
public class AuthController implements Serializable {

    public Context context;
    public Owner listener;

    /**
     * The listener must be a BiometricCheck; the error is forwarded to its callback.
     */
    public void notifyError(ApiError error) {
        ((BiometricCheck) listener).callback.onError(error);
    }
}
