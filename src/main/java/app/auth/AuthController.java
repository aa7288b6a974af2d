package app.auth;

import app.check.UnicoCheck;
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
     * The listener must be a UnicoCheck; the error is forwarded to its callback.
     */
    public void notifyError(ApiError error) {
        ((UnicoCheck) listener).callback.onError(error);
    }
}
