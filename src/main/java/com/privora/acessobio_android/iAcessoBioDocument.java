/*
 * A single callback that carries the captured document as a JPEG data URI.
 */
package com.privora.acessobio_android;

/**
 * Receives the captured document as a base64 data URI.
 */
public interface iAcessoBioDocument {
    void onSuccessDocument(String base64);
}
