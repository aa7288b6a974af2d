/*
 * A single-value enum whose name, NATIVE, BitmapUtils.toDataUri writes into the data URI.
 */
package camera.platform;

/**
 * The platform the host app is built on, sent with each capture.
 */
public enum SdkPlatform {
    NATIVE
}
