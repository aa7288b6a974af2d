package app.auth;

import java.io.Serializable;

/**
 * Marker type; AuthController casts its listener to BiometricCheck before use.
 */
public interface Owner extends Serializable {

}
