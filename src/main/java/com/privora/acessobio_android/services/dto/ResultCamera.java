/*
 * A serializable holder for one field, the selfie's data URI, which is set and read through its
 * accessors and stays null until set.
 */
package com.privora.acessobio_android.services.dto;

import java.io.Serializable;

/**
 * The captured selfie, as the base64 data URI that SelfieXActivity builds.
 */
public class ResultCamera implements Serializable {

    private String base64;

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}
