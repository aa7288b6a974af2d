/*
 * Serializable callback pair: onSuccess with no data, and onError carrying an ApiError.
 */
package app.auth;

import app.error.ApiError;

import java.io.Serializable;

public interface AuthListener extends Serializable {
    void onSuccess();

    void onError(ApiError error);
}
