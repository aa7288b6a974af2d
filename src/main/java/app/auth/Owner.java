package app.auth;

import java.io.Serializable;

/**
 * Marker type; AuthController casts its listener to UnicoCheck before use.
 */
public interface Owner extends Serializable {

}
