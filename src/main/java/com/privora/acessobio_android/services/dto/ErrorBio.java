/*
 * Serializable error record with a numeric code, the name of the failing method and a description;
 * the fields are set only in the constructor and read through getters.
 */
package com.privora.acessobio_android.services.dto;

import java.io.Serializable;

public class ErrorBio implements Serializable {

    private int code;
    private String method;
    private String description;

    public ErrorBio(int code, String method, String description) {
        this.code = code;
        this.method = method;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getMethod() {
        return method;
    }

    public String getDescription() {
        return description;
    }
}
